/*
 * Keeps one shared table of levels: a single world of 60 LevelData entries, each loading its map
 * file on the first getInstance() call. Levels are addressed by 1-based world and level numbers.
 * loadProgress() and saveProgress() move each level's stars, best score, lock and completion flags
 * to and from preferences under keys such as w1_star_5.
 */
package com.taltaro.marble.legend.level;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MarbleGame;

public final class LevelManager {

	private static LevelManager instance;
	private Array<Array<LevelData>> worlds;

	private LevelManager() {
		worlds = new Array<Array<LevelData>>();
		worlds.add(new Array<LevelData>());
		for (int i = 0; i < 60; i++) {
			worlds.get(0).add(new LevelData(1,i+1));
		}
	}

	public static LevelManager getInstance() {
		if (instance == null) {
			instance = new LevelManager();
			for (int w = 1; w <= instance.worlds.size; w++)
				for (int i = 1; i <= 60; i++) {
					LevelData ld = instance.getLevel(w, i);
					ld.load();
				}
		}
		// Runs on every call, so level 1 of world 1 is unlocked again even after loadProgress()
		// read it as locked.
		instance.getLevel(1, 1).setLocked(false);
		return instance;
	}

	private int levelCount(int world) {
		return worlds.get(world - 1).size;
	}

	public LevelData getLevel(int world, int level) {
		// Converts the 1-based numbers to list indices; world 1, level 60 is index 59.
		return worlds.get(world - 1).get(level - 1);
	}

	public boolean hasLevel(int world, int level) {
		return (level <= worlds.get(world - 1).size);
	}

	public void unlockLevel(int world, int level) {
		// The 1-based current level doubles as the 0-based index of the next one, so
		// unlockLevel(1, 5) unlocks level 6; for level 60 nothing changes.
		if (level < (worlds.get(world - 1).size)) {
			worlds.get(world - 1).get(level).setLocked(false);
		}
	}

	// returns the level that follows the given one
	public LevelData peekLevel(int world, int level) {
		// For level 60 the index 60 is past the end, so libGDX Array.get throws.
		return worlds.get(world - 1).get(level + 1 - 1);
	}

	public static void loadProgress() {
		Preferences prefs = MarbleGame.instance.getPreferences();
		for (int world = 1; world <= getInstance().worlds.size; world++)
			for (int level = 1; level <= getInstance().levelCount(world); level++) {
				LevelData ld = getInstance().getLevel(world, level);
				int stars = prefs.getInteger("w" + world + "_star_" + level, 0);
				int bs = prefs.getInteger("w" + world + "_bs_" + level, 0);
				boolean locked = prefs.getBoolean("w" + world + "_lock_" + level, true);
				boolean completed=prefs.getBoolean("w" + world + "_completed_" + level, false);
				// With no saved value, level 1 of world 1 starts unlocked while every other level
				// starts locked.
				if (world == 1 && level == 1)
					locked = prefs.getBoolean("w" + world + "_lock_" + level, false);
				ld.setBestScore(bs);
				ld.setLocked(locked);
				ld.setStars(stars);
				ld.setCompleted(completed);
			}
	}

	public static void saveProgress() {
		Preferences prefs = MarbleGame.instance.getPreferences();
		for (int world = 1; world <= getInstance().worlds.size; world++)
			for (int level = 1; level <= getInstance().levelCount(world); level++) {
				LevelData ld = getInstance().getLevel(world, level);
				prefs.putInteger("w" + world + "_star_" + level, ld.getStars());
				prefs.putInteger("w" + world + "_bs_" + level, ld.getBestScore());
				prefs.putBoolean("w" + world + "_lock_" + level, ld.isLocked());
				prefs.putBoolean("w" + world + "_completed_" + level, ld.isCompleted());
			}
		// The puts stay in memory until this flush writes them to storage.
		prefs.flush();
	}
}

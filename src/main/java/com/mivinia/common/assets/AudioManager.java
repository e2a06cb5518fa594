/*
 * Keeps one shared set of music tracks and sound effects, each keyed by the filename it was loaded
 * from, and plays them by that key while honouring two on/off switches. Play and stop calls look
 * the key up and swallow any exception, so an unknown key or a failed playback does nothing. One
 * music track at a time is current, and it loops. Each switch change is written to the game's
 * Preferences under MusicOn or SoundOn, and those preferences come from MarbleGame.instance, which
 * must exist before the first getInstance call.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.mivinia.common.MarbleGame;

import java.util.HashMap;
import java.util.Map;

public final class AudioManager {
	
	private static AudioManager instance;
	private boolean musicOn = true;
	private boolean soundOn = true;
	private Preferences preferences = MarbleGame.instance.getPreferences();
	private HashMap<String, Music> musics = new HashMap<String, Music>();
	private HashMap<String, Sound> sounds = new HashMap<String, Sound>();
	private Music currentMusic;

	private AudioManager() {}
	
	public static AudioManager getInstance() {
		// Creates the instance on first use. dispose clears it, so the next call builds a new
		// manager with empty maps and both switches on.
		if (AudioManager.instance == null) AudioManager.instance = new AudioManager();
		return AudioManager.instance;
	}
	
	public final void loadMusic(String ... filenames) {
		for (int i = 0; i < 1; i++) {
			this.musics.put(filenames[i], Gdx.audio.newMusic(TextureCache.resolveFile(filenames[i])));
		}
	}
	
	public final void loadSounds(String ... filenames) {
		for (int i = 0; i < 24; i++) {
			this.sounds.put(filenames[i], Gdx.audio.newSound(TextureCache.resolveFile(filenames[i])));
		}
	}

	public final void playSound(String id) {
		if (this.soundOn) {
			try {
				this.sounds.get(id).play();
			} catch (Exception e) {}
		}
	}
	
	public final void loopSound(String id) {
		if (this.soundOn) {
			try {
				this.sounds.get(id).loop();
			} catch (Exception e) {}
		}
	}
	
	public final void stopSound(String id) {
		try {
			this.sounds.get(id).stop();
		} catch (Exception e) {}
	}
	
	public final void playMusic(String id) {
		if (this.musicOn) {
			try {
				// The previous track is stopped before the new id is looked up, so an unknown id
				// leaves nothing playing and currentMusic null.
				if (this.currentMusic != null) this.currentMusic.stop();
				this.currentMusic = this.musics.get(id);
				this.currentMusic.play();
				this.currentMusic.setLooping(true);
			} catch (Exception e) {}
		}
	}
	
	public final void setMusicOn(boolean on) {
		this.musicOn = on;
		if (!on) {
			try {
				if (this.currentMusic != null) this.currentMusic.stop();
			} catch (Exception e) {}
		}
		else {
			// Turning music back on resumes the current track only if it is not already playing,
			// so repeated calls do not restart it.
			if (this.currentMusic != null && !this.currentMusic.isPlaying()) {
				this.currentMusic.play();
				this.currentMusic.setLooping(true);
			}
		}
		this.preferences.putBoolean("MusicOn", musicOn);
		this.preferences.flush();
	}
	
	public final void setSoundOn(boolean on) {
		this.soundOn = on;
		// Turning sound off also stops every loaded sound that is playing, including looping ones.
		if (!on) stopAllSounds();
		this.preferences.putBoolean("SoundOn", soundOn);
		this.preferences.flush();
	}
	
	public final void stopAllSounds() {
		try {
			for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
				entry.getValue().stop();
			}
		} catch (Exception e) {}
	}
	
	public final void dispose() {
		try {
			for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
				entry.getValue().dispose();
			}
			for (Map.Entry<String, Music> entry : this.musics.entrySet()) {
				entry.getValue().dispose();
			}
			AudioManager.instance = null;
		} catch (Exception e) {}
	}
	
	public final boolean isMusicOn() {
		return musicOn;
	}

	public final boolean isSoundOn() {
		return soundOn;
	}
	
	/**
	 * Only Sound instances are paused; music keeps playing.
	 */
	public final void pauseSounds() {
		try {
			for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
				entry.getValue().pause();
			}
		} catch (Exception e) {}
	}
	
	public final void resumeSounds() {
		try {
			for (Map.Entry<String, Sound> entry : this.sounds.entrySet()) {
				entry.getValue().resume();
			}
		} catch (Exception e) {}
	}

}

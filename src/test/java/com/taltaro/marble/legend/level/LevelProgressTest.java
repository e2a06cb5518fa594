/*
 * Checks world 1's level data and saved progress through LevelManager, running game-side code
 * inside GameHarness.run and reading results back with onGame and the saved Properties. The first
 * test walks levels 1 to 60, checking each level's numbers and start points, and that every track
 * board built for it has a long enough path. The second test writes level 7's progress, overwrites
 * it in memory, loads it back and checks both the fields and the saved keys. The third test plays
 * level 1 to a win, then checks the coin reward, the dialog text and that level 2 is unlocked.
 */
package com.taltaro.marble.legend.level;

import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.run;
import static com.taltaro.marble.legend.GameHarness.tap;
import static com.taltaro.marble.legend.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.Point;
import com.taltaro.marble.legend.GameHarness;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.board.TrackBoard;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.menu.LevelStage;

import java.util.Properties;

import org.junit.Test;

/** All 60 level files load into playable tracks; a win pays 20 coins a star; progress survives a save. */
public class LevelProgressTest {
    @Test
    public void allSixtyMapsBuildPlayableTracks() throws Exception {
        Play.start();
        run(() -> {
            for (int n = 1; n <= 60; n++) {
                LevelData d = LevelManager.getInstance().getLevel(1, n);
                String at = "level " + n;
                // Both ends of the ball count are inclusive, so 1 and 6 pass and 0 or 7 fail; num
                // and speed must be above zero.
                assertTrue(at, d.getNum() > 0 && d.getBallNum() >= 1 && d.getBallNum() <= 6 && d.getSpeed() > 0);
                assertTrue(at, d.getPos().length == 1 || d.getPos().length == 2);
                // The bounds are strict, so a start point exactly on an edge of the 1280 by 720
                // area, such as x 0 or y 720, fails.
                for (Point p : d.getPos()) assertTrue(at, p.x > 0 && p.x < 1280 && p.y > 0 && p.y < 720);
                LevelStage s = new LevelStage(d);
                for (TrackBoard b : Play.boards(s)) {
                    // The path needs more than 24 points for each pop plus 60; for example, popNum
                    // 30 needs more than 780.
                    assertTrue(at, Play.<Array<?>>get(b, "path").size > 24 * d.getPopNum() + 60);
                }
                // Disposing inside the loop means only one level's stage is alive at a time.
                s.dispose();
            }
        });
    }

    @Test
    public void progressIsSavedAndLoadedBack() throws Exception {
        Play.start();
        run(() -> {
            LevelManager m = LevelManager.getInstance();
            // On fresh progress, level 1 starts unlocked and level 60 locked.
            assertFalse(m.getLevel(1, 1).isLocked());
            assertTrue(m.getLevel(1, 60).isLocked());
            LevelData d = m.getLevel(1, 7);
            d.setStars(2);
            d.setBestScore(1234);
            d.setLocked(false);
            d.setCompleted(true);
            LevelManager.saveProgress();
            // The fields are reset to other values, so the checks after loadProgress pass only if
            // loading restored the saved ones.
            d.setStars(0);
            d.setBestScore(0);
            d.setLocked(true);
            d.setCompleted(false);
            LevelManager.loadProgress();
            assertEquals(2, d.getStars());
            assertEquals(1234, d.getBestScore());
            assertFalse(d.isLocked());
            assertTrue(d.isCompleted());
            // Unlocking level 7 by hand does not unlock level 8.
            assertTrue(m.getLevel(1, 8).isLocked());
        });
        // Saved keys have the form w1_<field>_<level>, for example w1_star_7.
        Properties saved = GameHarness.saved();
        assertEquals("2", saved.getProperty("w1_star_7"));
        assertEquals("1234", saved.getProperty("w1_bs_7"));
        assertEquals("false", saved.getProperty("w1_lock_7"));
    }

    @Test
    public void aWinPaysTwentyCoinsAStarAndSavesTheLevel() throws Exception {
        LevelStage s = Play.ready(1);
        int coins = Play.prefInt("coins");
        run(() -> {
            // A huge score and every shot spent come before the win, which the test later expects
            // to give 3 stars.
            s.score = 1000000;
            while (s.hasShotsLeft()) s.createBall();
        });
        // One meteorite is granted so its slot can be tapped; the test then waits on that tap for
        // the level to clear.
        Play.putInt("tools_meteorite", 1);
        tap(onGame(() -> s.getRoot().<Actor>findActor("ItemActor_meteorite")));
        waitFor("level cleared", 60, s::isAdVisible);
        // The ad shown on clearing must be closed before the win dialog is awaited.
        Play.closeAd(s);
        waitFor("win dialog", 10, () -> ResultDialog.instance.isVisible());
        // 3 stars at 20 coins a star gives 60 coins.
        assertEquals(coins + 60, Play.prefInt("coins"));
        assertEquals("X 60", onGame(() -> Play.get(Play.get(ResultDialog.instance, "scoreLabel"), "text")));
        assertEquals(3, Play.prefInt("w1_star_1"));
        assertTrue(onGame(() -> LevelManager.getInstance().getLevel(1, 1).getStars() == 3
                && !LevelManager.getInstance().getLevel(1, 2).isLocked()
                && !MarbleGame.instance.getPreferences().getBoolean("w1_lock_2", true)));
    }
}

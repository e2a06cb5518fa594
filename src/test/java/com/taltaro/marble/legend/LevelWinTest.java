/*
 * Wins level one and checks the result dialog against the saved state. The number of visible flash
 * actors must equal the level's star rating. The preferences must record those stars, the
 * completion, level 2 unlocked and level 3 still locked. The dialog's label must show the saved
 * coin total, and pressing play must load a new screen for level 2.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.MarbleGame;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelStage;

import java.util.Properties;

import org.junit.Test;

public class LevelWinTest {
    @Test
    public void winShowsStarsAndCoinsSavesUnlockAndNextOpensLevelTwo() throws Exception {
        LevelStage st = DesktopSteps.winLevelOne();
        int stars = GameHarness.onGame(() -> {
            int shown = 0;
            for (String flash : new String[] {"leftFlash", "centerFlash", "rightFlash"})
                if (((Actor) DesktopSteps.field(ResultDialog.instance, flash)).isVisible()) shown++;
            return shown;
        });
        assertEquals(st.level.getStars(), stars);
        Properties saved = GameHarness.saved();
        assertEquals("" + stars, saved.getProperty("w1_star_1"));
        assertEquals("true", saved.getProperty("w1_completed_1"));
        assertEquals("false", saved.getProperty("w1_lock_2"));
        assertEquals("true", saved.getProperty("w1_lock_3"));
        int coins = Integer.parseInt(saved.getProperty("coins"));
        // For a saved total of 40 coins the label text must read "X 40".
        assertEquals("X " + coins, DesktopSteps.field(DesktopSteps.field(ResultDialog.instance, "scoreLabel"), "text"));
        assertEquals(true, stars > 0 && coins > 0);

        // Kept so the wait can detect the screen switch by identity.
        GameScreen won = GameScreen.instance;
        DesktopSteps.press("playbtn");
        GameHarness.waitFor("the next level", 20, () -> MarbleGame.instance.getScreen() != won);
        assertEquals(2, ((LevelStage) DesktopSteps.stage()).level.getLevelNum());
    }
}

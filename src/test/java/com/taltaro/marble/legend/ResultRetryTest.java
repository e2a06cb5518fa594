/*
 * Retry after a win must replace the won GameScreen with a fresh screen for the same level: level
 * number 1, score 0 and the result dialog hidden.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivinia.common.MarbleGame;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelStage;

import org.junit.Test;

public class ResultRetryTest {
    @Test
    public void retryPlaysTheLevelAgain() throws Exception {
        DesktopSteps.winLevelOne();
        // Kept to detect the new screen by identity, since the level number stays 1 either way.
        GameScreen won = GameScreen.instance;
        DesktopSteps.press("retrybtn");
        GameHarness.waitFor("the level again", 20, () -> MarbleGame.instance.getScreen() != won);
        LevelStage again = (LevelStage) DesktopSteps.stage();
        assertEquals(1, again.level.getLevelNum());
        assertEquals(0, again.score);
        assertFalse(ResultDialog.instance.isVisible());
    }
}

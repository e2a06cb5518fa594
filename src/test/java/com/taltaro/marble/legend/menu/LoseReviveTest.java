/*
 * Takes level 1 to a loss with Play.lose and works through ReviveDialog and FailDialog in one
 * fixed sequence, each step reusing the stage left by the previous one. First it checks a free
 * revive after the countdown has started to fall. Next, a coin revive is refused at 1199 coins and
 * shows a "Need more coins!" tip, then goes through at 1300 and leaves 100, so it costs 1200. Then
 * closing the dialog leads to the fail dialog, where retry builds a new GameScreen. Finally,
 * letting the countdown run out also leads to the fail dialog, whose menu button returns to
 * LevelSelectScreen. The second test checks that level 2 offers a revive when one rail is empty
 * and the other runs out.
 */
package com.taltaro.marble.legend.menu;

import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.run;
import static com.taltaro.marble.legend.GameHarness.tap;
import static com.taltaro.marble.legend.GameHarness.waitFor;
import static com.taltaro.marble.legend.Play.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.taltaro.marble.legend.GameHarness;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.board.TrackBoard;
import com.taltaro.marble.legend.effects.FailDialog;
import com.taltaro.marble.legend.effects.FloatingText;
import com.taltaro.marble.legend.effects.ReviveDialog;

import org.junit.Test;

/** Losing offers a revive (video or 1200 coins), else the fail dialog. */
public class LoseReviveTest {
    /**
     * A revive counts only when the dialog is hidden, input is back and the first player board
     * holds marbles again.
     */
    private static void revivedBy(LevelStage s, String buttonId) throws Exception {
        tap(button(ReviveDialog.instance, buttonId));
        waitFor("marbles back", 40, () -> !ReviveDialog.instance.isVisible() && s.inputEnabled
                && Play.marbles(s.players[0]) > 0);
    }

    /**
     * The tip is found by scanning the dialog's children for a FloatingText whose text matches
     * exactly.
     */
    private static boolean tipShown(String text) {
        for (Actor a : ReviveDialog.instance.getChildren()) {
            if (a instanceof FloatingText && text.equals(Play.get(a, "text"))) return true;
        }
        return false;
    }

    @Test
    public void reviveByVideoOrCoinsElseFailDialogWithRetryAndMenu() throws Exception {
        LevelStage s = Play.ready(1);
        Play.lose(s);
        float first = onGame(() -> Play.<Float>get(ReviveDialog.instance, "countdown"));
        // The countdown must fall below its first reading within 3 seconds, which shows it is
        // running.
        waitFor("countdown", 3, () -> Play.<Float>get(ReviveDialog.instance, "countdown") < first);
        revivedBy(s, "mianfeifuhuo");

        Play.lose(s);
        // 1199 coins is one short of the 1200 price.
        Play.putInt("coins", 1199);
        tap(button(ReviveDialog.instance, "jinbifuhuo"));
        assertEquals(1199, Play.prefInt("coins"));
        assertTrue(onGame(() -> ReviveDialog.instance.isVisible() && tipShown("Need more coins!")));
        Play.putInt("coins", 1300);
        revivedBy(s, "jinbifuhuo");
        // 1300 minus the 1200 price leaves 100.
        assertEquals(100, Play.prefInt("coins"));

        Play.lose(s);
        tap(button(ReviveDialog.instance, "close"));
        // The fail dialog is awaited only after the ad that follows the close is dismissed.
        Play.closeAd(s);
        waitFor("fail dialog", 5, () -> FailDialog.instance.isVisible());
        GameScreen lost = GameScreen.instance;
        tap(button(FailDialog.instance, "retrybtn"));
        // Retry swaps in a new GameScreen instance instead of reusing the lost one.
        assertNotSame(lost, GameHarness.screen());
        assertTrue(GameHarness.screen() instanceof GameScreen);

        LevelStage again = GameScreen.instance.stage;
        waitFor("retried level ready", 40, () -> again.inputEnabled && again.cannon.isReady());
        Play.lose(again);
        // Nothing is tapped here: the dialog has to hide on its own when the countdown ends.
        waitFor("time-out", 60, () -> !ReviveDialog.instance.isVisible());
        Play.closeAd(again);
        waitFor("fail dialog after time-out", 5, () -> FailDialog.instance.isVisible());
        tap(button(FailDialog.instance, "menubtn"));
        GameHarness.waitForScreen(LevelSelectScreen.class, 5);
    }

    @Test
    public void twoRailLevelOffersTheReviveWhenOneRailIsEmptyAsTheOtherRunsOut() throws Exception {
        LevelStage s = Play.ready(2);
        TrackBoard[] boards = Play.boards(s);
        run(() -> {
            while (s.hasShotsLeft()) s.createBall();
            Play.clear(boards[1]);
        });
        waitFor("input back", 5, () -> s.inputEnabled);
        run(() -> {
            // Capped at 20000 steps, so the loop ends even if input never turns off.
            for (int i = 0; i < 20000 && s.inputEnabled; i++) boards[0].advanceMarbles();
        });
        // releaseCount 1 shows the empty rail was counted while the first rail still held more
        // than two marbles.
        waitFor("the empty rail counted", 5, () -> Play.<Integer>get(s, "releaseCount") == 1
                && Play.marbles(boards[0]) > 2);
        run(s::beginShot); // as a marble that lands in the running chain does
        waitFor("revive offer", 10, () -> ReviveDialog.instance.isVisible());
        revivedBy(s, "mianfeifuhuo");
        // The revive leaves the emptied second rail empty.
        assertEquals(0, (int) onGame(() -> Play.marbles(boards[1])));
    }
}

/*
 * Plays world 1's levels 2 to 5 through the harness and checks what sets each apart. Level 2
 * builds two boards and the others one, and only level 5 has a GateActor. On level 3 the cannon
 * moves to the tap, and on level 4 it shoots from the tap's x at rotation -90. A shot counts as
 * fired when the static LevelStage.targetScore rises. The second test uses up level 2's shots and
 * clears both rails to check that the level ends only after the first rail takes the last marble.
 */
package com.taltaro.marble.legend.menu;

import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.run;
import static com.taltaro.marble.legend.GameHarness.tap;
import static com.taltaro.marble.legend.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltaro.marble.legend.GameHarness;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.board.TrackBoard;
import com.taltaro.marble.legend.effects.GateActor;
import com.taltaro.marble.legend.effects.ResultDialog;

import org.junit.Test;

/** The two-rail, two-position, drop-shooter and gated levels load and play. */
public class LevelKindsTest {
    /**
     * The cannon's centre x is its position plus its origin, read on the game thread.
     */
    private static float cannonX(LevelStage s) throws Exception {
        return onGame(() -> s.cannon.getX() + s.cannon.getOriginX());
    }

    @Test
    public void levelsTwoToFiveBuildRollInAndShoot() throws Exception {
        for (int n = 2; n <= 5; n++) {
            LevelStage s = Play.ready(n);
            TrackBoard[] boards = Play.boards(s);
            assertEquals("boards of level " + n, n == 2 ? 2 : 1, boards.length);
            for (TrackBoard b : boards) assertTrue(onGame(() -> Play.marbles(b) > 0));
            assertEquals("gate of level " + n, n == 5, onGame(() -> GameHarness.find(s, GateActor.class) != null));
            if (n == 3) {
                // Level 3's cannon starts at x 440, within 1.
                assertEquals(440, cannonX(s), 1);
                tap(840, 360);
                // The wait also needs input to be back, so the move is finished before the shot
                // tap.
                waitFor("cannon moved", 20, () -> Math.abs(s.cannon.getX() + s.cannon.getOriginX() - 840) < 1
                        && s.inputEnabled);
            }
            // targetScore is static and read before the tap; a rise after it shows a shot went
            // off.
            int target = onGame(() -> LevelStage.targetScore);
            // Level 4 is tapped at x 300 so the check below can see that the cannon went to that
            // x.
            tap(n == 4 ? 300 : 640, 100);
            assertTrue("shot fired on level " + n, onGame(() -> LevelStage.targetScore) > target);
            if (n == 4) {
                assertEquals(300, cannonX(s), 1);
                assertEquals(-90, onGame(() -> s.cannon.getRotation()), 0);
            }
        }
    }

    @Test
    public void twoRailLevelEndsWhenTheFirstRailTakesTheLastMarbleAfterTheSecondEmptied() throws Exception {
        LevelStage s = Play.ready(2);
        TrackBoard[] boards = Play.boards(s);
        run(() -> {
            while (Play.<Integer>get(s, "shotsLeft") > 1) s.createBall();
            Play.clear(boards[1]);
            Play.clear(boards[0]);
        });
        // Success means no shots are left and the first rail holds exactly one marble.
        waitFor("the first rail took the last marble", 30, () -> !s.hasShotsLeft() && Play.marbles(boards[0]) == 1);
        assertEquals(0, (int) onGame(() -> Play.marbles(boards[1])));
        run(() -> Play.clear(boards[0]));
        waitFor("level cleared", 60, s::isAdVisible);
        Play.closeAd(s);
        waitFor("win dialog", 10, () -> ResultDialog.instance.isVisible());
    }
}

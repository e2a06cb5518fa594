/*
 * Tests the match rules on level 1's first board with chains built by hand. The stage is paused,
 * and ItemMarbles are placed 24 track indexes apart from index 200, each added to both the board's
 * list and the stage. Shots are handed to snapMarbleToTrack at a chosen index. The fields s and b
 * are set by chain, or directly in the last test, and are then shared by place, shoot and colours.
 * Colour strings list the board's marbles in order as one digit per ballNumber.
 */
package com.taltaro.marble.legend.board;

import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.run;
import static com.taltaro.marble.legend.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.effects.ReviveDialog;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.menu.LevelStage;

import org.junit.Test;

/** The track's rules on level 1's first straight: matches, combos, gap closing, the losing end. */
public class TrackRulesTest {
    private LevelStage s;
    private TrackBoard b;

    /** A paused level 1 (no marbles roll in) holding the given chain from track index 200 on. */
    private ItemMarble[] chain(int... colours) throws Exception {
        s = Play.level(1);
        return onGame(() -> {
            // Paused before placing, so no marbles roll in to disturb the hand-built chain.
            s.pause(true);
            b = Play.boards(s)[0];
            return place(200, colours);
        });
    }

    private ItemMarble[] place(int from, int... colours) {
        ItemMarble[] out = new ItemMarble[colours.length];
        for (int i = 0; i < colours.length; i++) {
            out[i] = new ItemMarble(colours[i]);
            // For colours 0,1,1,2 from 200, the marbles sit at 200, 224, 248 and 272.
            out[i].placeOnTrack(from + 24 * i, b.path);
            b.marbles.add(out[i]);
            s.addBeforePlayer(out[i]);
        }
        return out;
    }

    /** A shot of that colour flying up into the chain at a track index, as the stage hands it over. */
    private void shoot(int colour, int at) throws Exception {
        ItemMarble shot = onGame(() -> {
            ItemMarble m = new ItemMarble(colour);
            // Path entries hold x at 0 and y at 1; the shot's centre is set on that point.
            m.setPosition(b.path.get(at).get(0), b.path.get(at).get(1), Align.center);
            s.addActor(m);
            // The shot must both snap and be listed as still moving toward its slot.
            assertTrue(b.snapMarbleToTrack(m, 90) && b.movingTargets.containsKey(m));
            return m;
        });
        waitFor("shot landed", 10, () -> !b.movingTargets.containsKey(shot));
    }

    private static int gap(ItemMarble back, ItemMarble front) {
        return front.getIndex() - back.getIndex();
    }

    private String colours() {
        StringBuilder c = new StringBuilder();
        for (ItemMarble m : b.marbles) c.append(m.getBallNumber());
        return c.toString();
    }

    @Test
    public void aPairStaysAndThreeOfAColourVanish() throws Exception {
        chain(0, 1, 1, 2);
        // A 0 at 212 lands between the 0 at 200 and the 1 at 224; two 0s are not a match, so they
        // stay.
        shoot(0, 212);
        waitFor("pair kept", 10, () -> "00112".equals(colours()));
        // A 1 at 284, between the second 1 and the 2, makes three 1s; removing them leaves 002 and
        // scores 60.
        shoot(1, 284);
        waitFor("three removed", 10, () -> "002".equals(colours()));
        assertEquals(60, s.score);
    }

    @Test
    public void aChainReactionCountsACombo() throws Exception {
        // A 0 at 260 between the 0s at 248 and 272 makes three 0s. When those go, the two 1s at
        // 200 and 224 meet the 1 at 296 and also make three. That counts as one combo event with
        // best combo 2, and the score is 60 plus 2 times 60.
        chain(1, 1, 0, 0, 1);
        shoot(0, 260);
        waitFor("both runs removed", 20, () -> b.marbles.size == 0);
        assertEquals(1, b.getComboEvents());
        assertEquals(2, b.getBestCombo());
        assertEquals(60 + 2 * 60, s.score);
    }

    @Test
    public void aGapClosesOnlyWhereTheColoursMeet() throws Exception {
        ItemMarble[] m = chain(0, 1, 0, 0, 1, 2, 3, 3, 4);
        // The 3 at 356 completes the 3s at 344 and 368. Their removal leaves a gap between the 2
        // at 320 and the 4 at 392, whose colours differ.
        shoot(3, 356);
        // The 0 at 260 completes the 0s at 248 and 272. The 1 at 224 and the 1 at 296 then face
        // each other across the gap, so it closes to 24, but two 1s make no combo.
        shoot(0, 260);
        waitFor("matching gap closed", 20, () -> gap(m[1], m[4]) == 24 && gap(m[4], m[5]) == 24);
        assertEquals("01124", onGame(this::colours));
        assertTrue(onGame(() -> gap(m[5], m[8]) > 25));
        assertEquals(0, b.getComboEvents());
    }

    @Test
    public void theHeadReachingTheEndStartsTheLosingRun() throws Exception {
        s = Play.ready(1);
        run(() -> {
            while (s.hasShotsLeft()) s.createBall();
            b = Play.boards(s)[0];
            for (ItemMarble m : b.marbles) m.remove();
            b.marbles.clear();
            // Three marbles are placed at path.size - 77, - 53 and - 29, the head being the last.
            place(b.path.size - 29 - 48, 0, 1, 2);
            b.advanceMarbles();
            assertTrue("lost a step early", s.inputEnabled);
            b.advanceMarbles();
            assertFalse(s.inputEnabled);
        });
        waitFor("revive offer", 20, () -> ReviveDialog.instance.isVisible());
        // The losing run leaves the board empty.
        assertEquals(0, Play.marbles(b));
    }
}

/*
 * Drives level one on the desktop platform through four steps. A tap below the cannon fires, and a
 * tap on the cannon swaps its two loaded marbles. Aimed shots then repeat until the stage's score
 * becomes positive, and finally the pause dialog's resume and main-menu buttons are checked. The
 * helpers read the cannon's ItemMarble children in child order, so index 0 is taken as the loaded
 * marble and index 1 as the next. target chooses aim points from the chain that DesktopSteps.chain
 * returns.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.effects.PauseDialog;
import com.taltaro.marble.legend.item.ItemSlot;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.menu.LevelStage;

import org.junit.Test;

public class LevelPlayTest {
    @Test
    public void rollAimFireSwapMatchAndPause() throws Exception {
        GameHarness.start(new DesktopPlatform());
        LevelStage st = DesktopSteps.openLevelOne();
        ItemSlot cannon = st.cannon;

        // A tap below the cannon turns it there and fires its marble.
        ItemMarble loaded = props(cannon).first();
        GameHarness.tap(640, 40);
        assertNotSame(cannon, loaded.getParent());
        // The tap at x 640, y 40 must leave the cannon turned to 90 degrees, within 5 degrees
        // either way.
        assertEquals(90, GameHarness.onGame(cannon::getRotation), 5);

        // A tap on the cannon swaps the loaded marble with the next one.
        int[] loadedNext = colours(cannon);
        // A swap of two marbles of one colour would look unchanged, so up to 20 more shots are
        // fired until the loaded and next colours differ; the loop stops after 20 even if they
        // still match.
        for (int i = 0; i < 20 && loadedNext[0] == loadedNext[1]; i++) {
            GameHarness.tap(640, 40);
            loadedNext = colours(cannon);
        }
        GameHarness.tap(cannon);
        // For loaded colour 3 and next colour 5 the swap is expected to give {5, 3}.
        assertArrayEquals(new int[] {loadedNext[1], loadedNext[0]}, colours(cannon));

        // Shots at two marbles of the loaded colour make three, which vanish and score.
        Array<ItemMarble> before = null;
        // Wall-clock deadline of 60 seconds for the scoring loop.
        long end = System.currentTimeMillis() + 60000;
        while (GameHarness.onGame(() -> st.score) == 0 && System.currentTimeMillis() < end) {
            ItemMarble shot = props(cannon).first();
            // The chain is snapshotted before every shot, so when the score rises, before holds
            // the marbles that were on the track when the scoring shot was fired.
            before = GameHarness.onGame(() -> DesktopSteps.chain(st));
            float[] aim = GameHarness.onGame(() -> target(st, shot.getBallNumber()));
            // With no marble of the shot's colour on the track, tapping the cannon swaps in the
            // other marble instead of firing blindly.
            if (aim == null) GameHarness.tap(cannon);
            else GameHarness.tap(aim[0], aim[1]);
            // The shot counts as landed once it leaves the stage, its index moves off 0, or a
            // match has already scored.
            GameHarness.waitFor("the shot lands", 30, () -> shot.getParent() == null || shot.getIndex() != 0 || st.score > 0);
        }
        assertTrue("no match scored", st.score > 0);
        // before is reassigned in the loop, so a separate local is taken for the lambda to
        // capture.
        Array<ItemMarble> chain = before;
        GameHarness.waitFor("three of a colour vanish", 20, () -> {
            int gone = 0;
            for (ItemMarble m : chain) if (m.getParent() == null) gone++;
            // Two gone from the snapshot are enough: the third marble of the match is the shot
            // itself, which was not in the snapshot.
            return gone >= 2;
        });

        DesktopSteps.press("btnPause");
        DesktopSteps.waitPastAd("the pause dialog", 30, () -> DesktopSteps.shown(PauseDialog.instance));
        assertTrue(st.isPaused());
        DesktopSteps.press("playbtn");
        assertFalse(PauseDialog.instance.isVisible());
        assertFalse(st.isPaused());
        DesktopSteps.press("btnPause");
        DesktopSteps.waitPastAd("the pause dialog", 30, () -> DesktopSteps.shown(PauseDialog.instance));
        // The track texture is fetched by reflection while the level is still open, so its handle
        // can be checked after the screen has been left.
        Texture track = ((TextureRegion) DesktopSteps.field(GameScreen.instance, "pathRegion")).getTexture();
        DesktopSteps.press("mainbtn");
        GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        // libGDX resets a texture's GL handle to 0 when the texture is disposed, so 0 here shows
        // the screen released it.
        assertEquals("the level's track picture is released", 0, track.getTextureObjectHandle());
    }

    /**
     * Collects only the ItemMarble children, in child order, skipping any other actors on the
     * cannon.
     */
    private static Array<ItemMarble> props(ItemSlot cannon) throws Exception {
        return GameHarness.onGame(() -> {
            Array<ItemMarble> out = new Array<>();
            for (Actor a : cannon.getChildren()) if (a instanceof ItemMarble m) out.add(m);
            return out;
        });
    }

    /**
     * Returns the colours of the first two marbles; Array.get throws if the cannon holds fewer
     * than two.
     */
    private static int[] colours(ItemSlot cannon) throws Exception {
        Array<ItemMarble> p = props(cannon);
        return new int[] {p.get(0).getBallNumber(), p.get(1).getBallNumber()};
    }

    /** Centre of a marble of that colour next to another of it, else of any of it; null if none. */
    private static float[] target(LevelStage st, int colour) {
        // Prefers the second of two neighbouring marbles of the colour whose track indexes differ
        // by at most 25, otherwise the first marble of the colour. For example, with colours 2,4,4
        // at indexes 0,24,48 and colour 4, i=1 sets any, and i=2 finds the pair 24 apart and keeps
        // the marble at 48.
        Array<ItemMarble> chain = DesktopSteps.chain(st);
        ItemMarble any = null;
        for (int i = 0; i < chain.size; i++) {
            ItemMarble m = chain.get(i);
            if (m.getBallNumber() != colour) continue;
            if (any == null) any = m;
            if (i > 0 && chain.get(i - 1).getBallNumber() == colour && m.getIndex() - chain.get(i - 1).getIndex() <= 25) {
                any = m;
                break;
            }
        }
        // Alignment 1 is libGDX's Align.center, so the point returned is the marble's centre.
        return any == null ? null : new float[] {any.getX(1), any.getY(1)};
    }
}

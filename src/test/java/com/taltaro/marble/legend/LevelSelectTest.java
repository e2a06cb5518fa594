/*
 * Checks the level select map against seeded preferences. Before the main menu appears, level 1 is
 * saved as won with two stars, level 2 as unlocked, and the coins as 250. The map must then show
 * 60 levels with only the first two open, only level 1 starred, and a coin counter of 250. A
 * locked level's tap must keep the screen, and the TV reward must add 100 coins, save them and
 * hide its button. Both the back button and Escape must return to the same main menu object.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actors.IntegerLabel;
import com.taltaro.marble.legend.effects.StarRating;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.menu.MainMenuScreen;

import org.junit.Test;

public class LevelSelectTest {
    @Test
    public void levelsStarsCoinsRewardAndBack() throws Exception {
        GameHarness.start(new DesktopPlatform());
        // A player who won level 1 with two stars and holds 250 coins (saved before the menu loads it).
        GameHarness.run(() -> MarbleGame.instance.getPreferences().putInteger("w1_star_1", 2)
                .putBoolean("w1_lock_2", false).putInteger("coins", 250).flush());
        // The menu object is kept so later returns can be compared by identity.
        MainMenuScreen menu = GameHarness.waitForScreen(MainMenuScreen.class, 20);
        DesktopSteps.press("start");
        LevelSelectScreen select = GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        Stage stage = DesktopSteps.stage();

        GameHarness.run(() -> {
            Array<StarRating> stars = new Array<>();
            // StarRatings are gathered in tree order; the loop below pairs the i-th one with level
            // i.
            for (Actor a : GameHarness.all(stage.getRoot())) if (a instanceof StarRating r) stars.add(r);
            assertEquals(60, stars.size);
            for (int i = 1; i <= 60; i++) {
                Button level = stage.getRoot().findActor("" + i);
                // Level 1 is open as won, and level 2 through the saved w1_lock_2 of false.
                boolean open = i <= 2;
                assertSame("level " + i, DesktopSteps.region(open ? "levelon" : "leveloff"),
                        ((TextureRegionDrawable) level.getStyle().up).getRegion());
                assertEquals("level " + i + " number", open, DesktopSteps.shown(GameHarness.find(level, IntegerLabel.class)));
                // A hidden rating counts as 0 stars, so locked levels pass whatever their images
                // hold.
                assertEquals("level " + i + " stars", i == 1 ? 2 : 0, DesktopSteps.shown(stars.get(i - 1)) ? lit(stars.get(i - 1)) : 0);
            }
        });
        IntegerLabel coins = GameHarness.find((Group) stage.getRoot().findActor("coinsGroup"), IntegerLabel.class);
        assertEquals(250, DesktopSteps.field(coins, "value"));

        // Level 3 has no saved unlock, so tapping it must leave the select screen in place.
        GameHarness.tap(GameHarness.onGame(() -> stage.getRoot().findActor("3")));
        assertSame("a locked level does not open", select, GameHarness.screen());

        DesktopSteps.press("watchTvBtn");
        // 250 saved coins plus the reward gives 350.
        assertEquals(350, DesktopSteps.field(coins, "value"));
        assertEquals("the reward is saved at once", "350", GameHarness.saved().getProperty("coins"));
        assertNull("the TV button hides after the reward", DesktopSteps.button("watchTvBtn"));

        DesktopSteps.press("backBtn");
        assertSame(menu, GameHarness.waitForScreen(MainMenuScreen.class, 20));
        DesktopSteps.press("start");
        GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        GameHarness.key(Input.Keys.ESCAPE);
        assertSame("Escape goes back too", menu, GameHarness.waitForScreen(MainMenuScreen.class, 20));
    }

    /**
     * Counts child images whose region is the very star11 object; any other region counts as
     * unlit. Every child must be an Image with a TextureRegionDrawable, or the casts throw.
     */
    private static int lit(StarRating stars) {
        int n = 0;
        for (Actor a : stars.getChildren())
            if (((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == DesktopSteps.region("star11")) n++;
        return n;
    }
}

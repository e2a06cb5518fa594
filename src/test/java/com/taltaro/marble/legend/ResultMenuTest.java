/*
 * After winning level one, the result dialog's menu button must lead to level select with a star
 * rating shown, level 2 drawn as open and level 3 still locked.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.taltaro.marble.legend.effects.StarRating;
import com.taltaro.marble.legend.menu.LevelSelectScreen;

import org.junit.Test;

public class ResultMenuTest {
    @Test
    public void menuShowsTheWonLevelsStarsAndTheNextOpen() throws Exception {
        DesktopSteps.winLevelOne();
        DesktopSteps.press("menubtn");
        GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        Group map = DesktopSteps.stage().getRoot();
        GameHarness.run(() -> {
            assertTrue(DesktopSteps.shown(GameHarness.find(map, StarRating.class)));
            // Open and locked levels are told apart by the identity of the button's up region.
            for (int i = 2; i <= 3; i++)
                assertSame(DesktopSteps.region(i == 2 ? "levelon" : "leveloff"),
                        ((TextureRegionDrawable) ((Button) map.findActor("" + i)).getStyle().up).getRegion());
        });
    }
}

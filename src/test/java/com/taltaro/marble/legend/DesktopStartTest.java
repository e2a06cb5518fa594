/*
 * Starts the desktop game through GameHarness, recording every URL it connects to. The test checks
 * that the splash shows the expected logo region and fades it in, and then that the main menu
 * follows with actors on its stage. Finally it waits for the ad-config request, and fails if any
 * recorded URL starts with plain http.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mivinia.common.MarbleGame;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.taltaro.marble.legend.menu.MainMenuScreen;
import com.taltaro.marble.legend.menu.SplashScreen;

import java.util.List;

import org.junit.Test;

public class DesktopStartTest {
    @Test
    public void splashThenMainMenu() throws Exception {
        // Installed before the start, so requests made while the game boots are recorded too.
        List<String> requests = GameHarness.watchRequests();
        GameHarness.start(new DesktopPlatform());
        SplashScreen splash = (SplashScreen) GameHarness.screen();
        // The splash's stage is read reflectively from its field, and the first Image found depth
        // first is taken as the logo.
        Image logo = GameHarness.find((Stage) DesktopSteps.field(splash, "stage"), Image.class);
        assertSame(DesktopSteps.region("kuyou-logo.png"), ((TextureRegionDrawable) logo.getDrawable()).getRegion());
        GameHarness.waitFor("the logo faded in on the splash", 20,
                () -> logo.getColor().a == 1 && DesktopSteps.shown(logo) && MarbleGame.instance.getScreen() == splash);
        GameHarness.waitForScreen(MainMenuScreen.class, 20);
        assertTrue(DesktopSteps.stage().getActors().size > 0);
        // The start asks the ad server for its config, over https.
        GameHarness.waitForRequest(requests, "showad4.jsp?");
        // Every recorded URL is checked, not only the config request.
        assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.startsWith("http://")));
    }
}

package com.taltaro.marble.legend;

import static org.junit.Assert.assertTrue;

import com.taltaro.marble.legend.menu.MainMenuScreen;
import com.taltaro.marble.legend.menu.SplashScreen;

import org.junit.Test;

public class DesktopStartTest {
    @Test
    public void splashThenMainMenu() throws Exception {
        GameHarness.start(new DesktopPlatform());
        assertTrue(GameHarness.screen() instanceof SplashScreen);
        GameHarness.waitForScreen(MainMenuScreen.class, 10);
    }
}

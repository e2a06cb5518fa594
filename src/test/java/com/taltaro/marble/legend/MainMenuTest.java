/*
 * Runs the game on a Platform proxy that records each called method's name before forwarding the
 * call to a real DesktopPlatform. This lets the test see which platform calls a menu button makes.
 * It flips sound and music twice each, opens and cancels the exit dialog, and presses more. It
 * then visits level select and back, and finally exits and waits for the game thread to end.
 */
package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.mivinia.common.Platform;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.ExitDialog;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.menu.MainMenuScreen;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void playSoundMusicExitAndMore() throws Exception {
        // A copy-on-write list lets the proxy add names from whichever thread calls the platform
        // while the test thread reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        DesktopPlatform desktop = new DesktopPlatform();
        GameHarness.start((Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] {Platform.class},
                (proxy, method, args) -> {
                    asked.add(method.getName());
                    return method.invoke(desktop, args);
                }));
        MainMenuScreen menu = GameHarness.waitForScreen(MainMenuScreen.class, 20);

        // The icon shows what a tap switches to; each tap flips it and saves the choice.
        for (String what : new String[] {"Sound", "Music"}) {
            Button2 button = DesktopSteps.button("btn" + what);
            // For Sound the regions are soundoff and soundon, and the saved key is SoundOn.
            String off = what.toLowerCase() + "off", on = what.toLowerCase() + "on";
            assertSame(DesktopSteps.region(off), DesktopSteps.field(button, "region"));
            GameHarness.tap(button);
            assertSame(DesktopSteps.region(on), DesktopSteps.field(button, "region"));
            // One tap from the start saves false, so the setting starts on, and the icon shows
            // what a tap switches to.
            assertEquals("false", GameHarness.saved().getProperty(what + "On"));
            GameHarness.tap(button);
            assertSame(DesktopSteps.region(off), DesktopSteps.field(button, "region"));
            assertEquals("true", GameHarness.saved().getProperty(what + "On"));
        }

        GameHarness.key(Input.Keys.ESCAPE);
        ExitDialog exit = GameHarness.find(DesktopSteps.stage(), ExitDialog.class);
        assertTrue(DesktopSteps.shown(exit));
        DesktopSteps.press("cancel");
        assertFalse(exit.isVisible());
        assertSame(menu, GameHarness.screen());

        // Cleared so that only the calls caused by "more" are checked.
        asked.clear();
        DesktopSteps.press("more");
        assertTrue(asked.toString(), asked.contains("showMenu"));

        DesktopSteps.press("start");
        GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        DesktopSteps.press("backBtn");
        assertSame(menu, GameHarness.waitForScreen(MainMenuScreen.class, 20));

        // Exit ends the game loop: the window closes and the game thread finishes.
        GameHarness.key(Input.Keys.ESCAPE);
        // The thread named game is found before Exit, while it surely exists; get throws if no
        // such thread is running.
        Thread game = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("game")).findFirst().get();
        DesktopSteps.press("exit");
        // Waits up to 30 seconds before checking that the thread has ended.
        game.join(30000);
        assertFalse("the game is still running after Exit", game.isAlive());
    }
}

package com.taltaro.marble.legend;

import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.Button2;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.level.LevelData;
import com.taltaro.marble.legend.level.LevelManager;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.menu.LevelStage;
import com.taltaro.marble.legend.menu.MainMenuScreen;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What a player does and sees in the desktop game, shared by the desktop job tests. */
final class DesktopSteps {
    private DesktopSteps() {}

    /** The stage the current screen takes input through. */
    static Stage stage() throws Exception {
        // The current screen's stage must be the first processor of an InputMultiplexer. It is
        // read on the game thread.
        return GameHarness.onGame(() -> (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first());
    }

    static boolean shown(Actor a) {
        // An actor counts as shown only if it and every parent up to the root are visible.
        for (; a != null; a = a.getParent()) if (!a.isVisible()) return false;
        return true;
    }

    /** The Button2 with that id that is on screen now, or null. */
    static Button2 button(String id) throws Exception {
        Stage s = stage();
        // The search runs on the game thread, so the actor tree is not changed while it is walked.
        return GameHarness.onGame(() -> {
            for (Actor a : GameHarness.all(s.getRoot()))
                if (a instanceof Button2 && id.equals(((Button2) a).getId()) && shown(a)) return (Button2) a;
            return null;
        });
    }

    static void press(String id) throws Exception {
        Button2 b = button(id);
        assertNotNull("button " + id + " on screen", b);
        GameHarness.tap(b);
    }

    /** Waits for the condition, closing the house full-screen ad as a player would if one covers it. */
    static void waitPastAd(String what, float seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!GameHarness.onGame(condition)) {
            // The ad can appear at any moment, so each pass looks for its close button.
            if (button("adclose") != null) press("adclose");
            // The deadline is checked after the condition, so the condition is always tried at
            // least once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static Object field(Object o, String name) throws Exception {
        // Walks up the superclasses to reach inherited private fields. The loop ends by returning
        // or by rethrowing at the top class.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static TextureRegion region(String name) {
        return TextureCache.getInstance().getRegion(name);
    }

    /** From the main menu: Play, level 1, then waits until the marbles have rolled in and the cannon is ready. */
    static LevelStage openLevelOne() throws Exception {
        GameHarness.waitForScreen(MainMenuScreen.class, 20);
        press("start");
        GameHarness.waitForScreen(LevelSelectScreen.class, 20);
        Stage select = stage();
        GameHarness.tap(GameHarness.onGame(() -> select.getRoot().findActor("1")));
        GameScreen screen = GameHarness.waitForScreen(GameScreen.class, 20);
        LevelStage st = (LevelStage) stage();
        GameHarness.waitFor("marbles rolled in and the cannon ready", 60,
                () -> st.inputEnabled && st.cannon.isReady() && chain(st).size >= 10);
        return st;
    }

    /**
     * Wins level 1 as a player with a meteorite: the level is cut to the ten marbles that roll in
     * at its start, the meteorite clears them, and the result dialog's buttons show.
     */
    static LevelStage winLevelOne() throws Exception {
        GameHarness.start(new DesktopPlatform());
        GameHarness.waitForScreen(MainMenuScreen.class, 20);
        GameHarness.run(() -> {
            try {
                Field num = LevelData.class.getDeclaredField("num");
                num.setAccessible(true);
                // The marble count is set before the level opens, so only the opening ten roll in.
                num.setInt(LevelManager.getInstance().getLevel(1, 1), 10);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        LevelStage st = openLevelOne();
        GameHarness.waitFor("every marble rolled in", 30, () -> !st.hasShotsLeft());
        // Tapping the meteorite clears the whole chain and wins the level.
        GameHarness.tap(GameHarness.onGame(() -> st.getRoot().findActor("ItemActor_meteorite")));
        waitPastAd("the result dialog and its buttons", 90, () -> shown((Actor) field(ResultDialog.instance, "retryButton")));
        return st;
    }

    /** The marbles on the track, in track order. */
    static com.badlogic.gdx.utils.Array<ItemMarble> chain(LevelStage st) {
        com.badlogic.gdx.utils.Array<ItemMarble> out = new com.badlogic.gdx.utils.Array<>();
        for (Actor a : st.getRoot().getChildren())
            if (a instanceof ItemMarble m && m.isVisible() && !m.isUsed() && m.getIndex() >= 5) out.add(m);
        // Ascending index is track order.
        out.sort((a, b) -> a.getIndex() - b.getIndex());
        return out;
    }
}

/*
 * Provides helpers shared by the level tests. They start the game and wait once for the main menu,
 * open a level by setting a new GameScreen, wait for it to become playable, and read private
 * fields by reflection. The static atMenu flag records that the main menu was already seen, so
 * later calls skip that wait. Board helpers read the stage's players array and each board's
 * marbles, and the preference helpers go through the game's Preferences.
 */
package com.taltaro.marble.legend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.ui.Button2;
import com.taltaro.marble.legend.board.TrackBoard;
import com.taltaro.marble.legend.effects.ReviveDialog;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelStage;
import com.taltaro.marble.legend.menu.MainMenuScreen;

import java.lang.reflect.Field;

/** Steps shared by the level tests. */
public final class Play {
    /**
     * Static, so it stays true for every later test class in the same JVM.
     */
    private static boolean atMenu;

    private Play() {}

    public static void start() throws Exception {
        GameHarness.start(new DesktopPlatform());
        if (!atMenu) GameHarness.waitForScreen(MainMenuScreen.class, 15);
        atMenu = true;
    }

    public static LevelStage level(int level) throws Exception {
        start();
        return GameHarness.onGame(() -> {
            // Pending tasks on libGDX's shared Timer are cleared before the screen is replaced, so
            // none scheduled by the previous screen fire on the new one.
            Timer.instance().clear();
            // The first GameScreen argument is fixed at 1; the second is the level number.
            MarbleGame.instance.setScreen(new GameScreen(1, level));
            // The stage is taken as the first processor of the input multiplexer; the casts fail
            // if the screen sets input up another way.
            return (LevelStage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first();
        });
    }

    public static LevelStage ready(int level) throws Exception {
        LevelStage s = level(level);
        // Ready means the stage accepts input and the cannon reports itself ready.
        GameHarness.waitFor("level " + level + " ready", 40, () -> s.inputEnabled && s.cannon.isReady());
        return s;
    }

    public static TrackBoard[] boards(LevelStage s) {
        return get(s, "players");
    }

    public static int marbles(TrackBoard board) {
        return Play.<Array<?>>get(board, "marbles").size;
    }

    public static void lose(LevelStage s) throws Exception {
        GameHarness.run(() -> {
            // Each pass advances every board, for at most 20000 passes, stopping as soon as the
            // stage disables input.
            for (int i = 0; i < 20000 && s.inputEnabled; i++)
                for (TrackBoard b : boards(s)) b.advanceMarbles();
        });
        GameHarness.waitFor("revive offer", 10, () -> ReviveDialog.instance.isVisible());
    }

    /** Blows up the board's marbles one at a time, as the meteorite's bursts do. */
    public static void clear(TrackBoard b) {
        // At most 100 bursts, so a board whose first marble survives explodeAt cannot keep the
        // loop running.
        for (int i = 0; i < 100 && marbles(b) > 0; i++) {
            ItemMarble m = Play.<Array<ItemMarble>>get(b, "marbles").first();
            b.explodeAt(m.getX(Align.center), m.getY(Align.center));
        }
    }

    public static void closeAd(LevelStage s) throws Exception {
        GameHarness.waitFor("full ad", 10, s::isAdVisible);
        GameHarness.key(Input.Keys.ESCAPE);
    }

    public static Button2 button(Group group, String id) {
        for (Actor a : GameHarness.all(group))
            if (a instanceof Button2 && id.equals(((Button2) a).getId())) return (Button2) a;
        throw new AssertionError("no button " + id);
    }

    public static int prefInt(String key) throws Exception {
        // Missing keys read as 0.
        return GameHarness.onGame(() -> MarbleGame.instance.getPreferences().getInteger(key, 0));
    }

    public static void putInt(String key, int value) throws Exception {
        GameHarness.run(() -> MarbleGame.instance.getPreferences().putInteger(key, value).flush());
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        // Walks from the object's class up through its superclasses and reads the first field
        // declared with the name, so private fields of a parent are found too. The cast to T is
        // unchecked, so a wrong type fails only where the caller uses the value.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}

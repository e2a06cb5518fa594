package com.taltaro.marble.legend;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs MarbleGame in a real 1280x720 LWJGL3 window (Xvfb in CI), as DesktopLauncher does, with
 * the preferences in target/ so every test class starts from a clean save. Test steps run on the
 * game's thread through {@link #onGame}.
 */
public final class GameHarness {
    /**
     * Set once the game thread exists and never cleared, so later calls to start return at once.
     * This holds even if the first start timed out.
     */
    private static Thread thread;
    /**
     * One preferences folder per process id, so test JVMs forked in parallel never share a save.
     */
    private static final File PREFS = new File("target/prefs-" + ProcessHandle.current().pid());

    private GameHarness() {}

    /** Starts the game once per JVM (surefire forks one JVM per test class). */
    public static synchronized void start(final Platform platform) throws Exception {
        if (thread != null) return;
        // Runs before the application exists, so the game finds no saved preferences from an
        // earlier run.
        deleteTree(PREFS);
        final CountDownLatch created = new CountDownLatch(1);
        // The Lwjgl3Application constructor runs the game loop and returns only when the window
        // closes, so it needs its own thread.
        thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle("Marble Legend test");
            config.setWindowedMode(1280, 720);
            config.setPreferencesConfig(PREFS.getAbsolutePath(), Files.FileType.Absolute);
            MarbleGame game = new MarbleGame(platform);
            // The latch opens on the first call of this updatable, so start returns only once the
            // game loop is running.
            game.addUpdatable(dt -> created.countDown());
            new Lwjgl3Application(game, config);
        }, "game");
        // Daemon, so an open window does not keep the test JVM alive after the last test.
        thread.setDaemon(true);
        thread.start();
        // Sixty seconds leaves room for a slow display server to come up.
        if (!created.await(60, TimeUnit.SECONDS)) throw new AssertionError("the game did not start");
    }

    /** The "setting" preferences as flushed to disk. */
    public static Properties saved() throws Exception {
        Properties p = new Properties();
        // libGDX desktop preferences are a properties XML file named after the preferences, here
        // "setting". This throws if nothing has been flushed yet.
        try (InputStream in = new FileInputStream(new File(PREFS, "setting"))) {
            p.loadFromXML(in);
        }
        return p;
    }

    /** Runs the step on the game's thread between frames and returns its result. */
    public static <T> T onGame(final Callable<T> step) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // scene2d and the preferences are touched only from the render thread, so every step is
        // posted there rather than run on the test thread.
        Gdx.app.postRunnable(() -> {
            try {
                result.set(step.call());
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.countDown();
            }
        });
        // A step that never ends, or a loop that stopped rendering, fails here instead of hanging
        // the build.
        if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("the game thread is stuck");
        // Checked and runtime exceptions are rethrown as they are. Errors, such as a failed
        // assertion inside the step, are wrapped in an AssertionError that keeps the original as
        // its cause.
        if (error.get() instanceof Exception) throw (Exception) error.get();
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }

    public static void run(final Runnable step) throws Exception {
        onGame(() -> {
            step.run();
            return null;
        });
    }

    /** Waits, letting the game render, until the condition (checked on the game's thread) holds. */
    public static void waitFor(String what, float seconds, final Callable<Boolean> condition) throws Exception {
        // Seconds to milliseconds, e.g. 2.5f gives 2500.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // The condition is checked at least once, even with zero seconds. The 50 ms sleep between
        // checks lets frames render.
        while (!onGame(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static Screen screen() throws Exception {
        return onGame(() -> MarbleGame.instance.getScreen());
    }

    public static <S extends Screen> S waitForScreen(final Class<S> type, float seconds) throws Exception {
        waitFor(type.getSimpleName(), seconds, () -> type.isInstance(MarbleGame.instance.getScreen()));
        return type.cast(screen());
    }

    /** A tap as the window delivers it: touch down and up at a point of the 1280x720 stage (y up). */
    public static void tap(final float x, final float y) throws Exception {
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // The stage's y axis points up and the window's points down, so y = 40 becomes row
            // 680. This holds only while the stage fills a 720-high window.
            int sx = Math.round(x), sy = Math.round(720 - y);
            // Pointer 0 with button 0, the left button.
            input.touchDown(sx, sy, 0, 0);
            input.touchUp(sx, sy, 0, 0);
        });
    }

    /** Taps the centre of a visible actor. */
    public static void tap(final Actor actor) throws Exception {
        // Converted on the game thread, from the actor's own centre to stage coordinates.
        float[] c = onGame(() -> {
            com.badlogic.gdx.math.Vector2 v = actor.localToStageCoordinates(
                    new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            return new float[] {v.x, v.y};
        });
        tap(c[0], c[1]);
    }

    public static void key(final int keycode) throws Exception {
        run(() -> {
            // The processor is looked up again for keyUp, so keyUp goes to whichever processor is
            // current after keyDown.
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
    }

    /** The first actor of that type under the group, depth first. */
    public static <A extends Actor> A find(Group group, Class<A> type) {
        // The group itself is not checked. Each child is searched through before its next sibling,
        // and the result is null when nothing matches. Callers run this on the game thread.
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
            if (a instanceof Group) {
                A found = find((Group) a, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <A extends Actor> A find(Stage stage, Class<A> type) {
        return find(stage.getRoot(), type);
    }

    /** Records the URLs the app connects to (the ad server is called on threads of its own). */
    public static List<String> watchRequests() {
        // Synchronized because select is called on request threads while the test reads the list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Replaces the JVM-wide selector for the rest of the run, so a later call leaves earlier
        // lists unfed. NO_PROXY keeps each connection direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                seen.add(uri.toString());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return seen;
    }

    public static void waitForRequest(List<String> seen, String part) throws InterruptedException {
        // Polls for at most 100 x 50 ms = 5 s. The assertion message then lists every URL seen.
        for (int i = 0; i < 100 && seen.stream().noneMatch(s -> s.contains(part)); i++) Thread.sleep(50);
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.contains(part)));
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a missing path or a plain file, so this also deletes single
        // files and ignores missing ones.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /**
     * Every descendant in pre-order, without the group itself.
     */
    static Array<Actor> all(Group group) {
        Array<Actor> out = new Array<>();
        for (Actor a : group.getChildren()) {
            out.add(a);
            if (a instanceof Group) out.addAll(all((Group) a));
        }
        return out;
    }
}

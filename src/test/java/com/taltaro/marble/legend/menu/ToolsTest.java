/*
 * Checks level 1's tool slots and item marbles through the field s, which each test sets with
 * Play.ready. tapSlot grants one of the tool, finds the actor named ItemActor_<tool>, waits until
 * a hit test at its centre returns that slot, then taps it. use adds a wait for the effect and a
 * check that the count fell to 0. load also fires the loaded prop with a tap at (640, 100), which
 * empties the cannon for the next tool. The tests cover every tool, the magnet across a pause, the
 * chest's textures being released, a second tool refused on a loaded cannon, and item marbles
 * firing their effects when exploded.
 */
package com.taltaro.marble.legend.menu;

import static com.taltaro.marble.legend.GameHarness.find;
import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.run;
import static com.taltaro.marble.legend.GameHarness.tap;
import static com.taltaro.marble.legend.GameHarness.waitFor;
import static com.taltaro.marble.legend.Play.prefInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.effects.TreasureChest;
import com.taltaro.marble.legend.effects2.CloudActor;
import com.taltaro.marble.legend.item.ArrowActor;
import com.taltaro.marble.legend.item.BallActor;
import com.taltaro.marble.legend.item.BombActor;
import com.taltaro.marble.legend.item.LaserBallActor;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.marbles.ItemType;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Each tool slot and item marble takes its effect; a tool use spends one. */
public class ToolsTest {
    private LevelStage s;

    /** Taps the tool's slot (holding one) once nothing covers it. */
    private void tapSlot(String tool) throws Exception {
        Play.putInt("tools_" + tool, 1);
        Actor slot = onGame(() -> s.getRoot().findActor("ItemActor_" + tool));
        Vector2 c = onGame(() -> slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2)));
        // If the hit test returns another actor, something covers the slot and a tap would not
        // reach it.
        waitFor(tool + " slot free", 60, () -> s.hit(c.x, c.y, true) == slot);
        tap(slot);
    }

    private void use(String tool, Callable<Boolean> effect) throws Exception {
        tapSlot(tool);
        waitFor(tool + " effect", 20, effect);
        // One was granted and one used, so 0 must remain.
        assertEquals(tool + " spent", 0, prefInt("tools_" + tool));
    }

    private void load(String tool, Class<? extends Actor> prop) throws Exception {
        use(tool, () -> find(s.cannon, prop) != null && s.cannon.isReady());
        // Firing empties the cannon; a tool tapped onto a loaded cannon is not spent, as
        // aLoadedToolIsNotSpentOnAFullCannon checks.
        tap(640, 100);
    }

    @Test
    public void eachToolTakesEffectAndSpendsOne() throws Exception {
        s = Play.ready(1);
        load("bomb", BombActor.class);
        load("lightning", LaserBallActor.class);
        load("rainbowball", BallActor.class);
        load("arrow", ArrowActor.class);
        // A meteorite is seen as a CloudActor on the stage; slow, stop and back show as stage
        // flags.
        use("meteorite", () -> find(s, CloudActor.class) != null);
        use("slow", s::isSlowActive);
        use("stop", s::isFreezeActive);
        use("back", s::isMagnetActive);
    }

    @Test
    public void theMagnetKeepsItsPaceThroughAPause() throws Exception {
        s = Play.ready(1);
        use("back", s::isMagnetActive);
        run(() -> s.pause(true));
        // The magnet reports inactive while the game is paused.
        waitFor("the magnet waits out the pause", 10, () -> !s.isMagnetActive());
        run(s::resume);
        assertTrue(onGame(s::isMagnetActive));
        // After resume, the magnet task still runs every 30 ms, so the pause left its pace
        // unchanged.
        assertEquals(30L, (long) Play.get(Play.get(s, "magnetTask"), "intervalMillis"));
    }

    @Test
    public void aChestReleasesItsSparklesWhenItGoes() throws Exception {
        s = Play.ready(1);
        // A zero cooldown lets a chest appear within the 15-second wait.
        run(() -> s.bonusCooldown = 0);
        waitFor("a chest", 15, () -> s.bonus != null);
        TreasureChest chest = s.bonus;
        Texture idle = sparkles(chest, "sparkleEmitter"), burst = sparkles(chest, "openEmitter");
        run(chest::open);
        waitFor("the chest is gone", 20, chest::isOpened);
        // libGDX sets a texture's handle to 0 when it is disposed, so 0 shows both sparkle
        // textures were released.
        assertEquals(0, idle.getTextureObjectHandle());
        assertEquals(0, burst.getTextureObjectHandle());
    }

    private static Texture sparkles(TreasureChest chest, String emitter) {
        // The texture of the first sprite of the ParticleEmitter inside the named chest effect.
        return Play.<ParticleEmitter>get(Play.get(chest, emitter), "emitter").getSprites().first().getTexture();
    }

    @Test
    public void aLoadedToolIsNotSpentOnAFullCannon() throws Exception {
        s = Play.ready(1);
        use("bomb", () -> find(s.cannon, BombActor.class) != null && s.cannon.isReady());
        tapSlot("lightning");
        // The lightning is still at 1, so it was not spent while the bomb was loaded.
        assertEquals("lightning used on a loaded bomb", 1, prefInt("tools_lightning"));
    }

    @Test
    public void itemMarblesFireTheirEffectsWhenDestroyed() throws Exception {
        s = Play.ready(1);
        run(() -> {
            Array<ItemMarble> chain = Play.get(Play.boards(s)[0], "marbles");
            ItemType[] types = {ItemType.BACK, ItemType.STOP, ItemType.SLOWLYSPEED};
            // i 0 marks the last marble BACK, the one before it STOP and the third from the end
            // SLOWLYSPEED.
            for (int i = 0; i < 3; i++) chain.get(chain.size - 1 - i).setItemType(types[i]);
            ItemMarble middle = chain.get(chain.size - 2);
            // In libGDX, alignment 1 is Align.center, so the explosion hits the middle marble's
            // centre and can reach both neighbours.
            Play.boards(s)[0].explodeAt(middle.getX(1), middle.getY(1));
        });
        // No wait comes first, so all three effects must already be on when run returns.
        assertTrue(onGame(() -> s.isMagnetActive() && s.isFreezeActive() && s.isSlowActive()));
    }
}

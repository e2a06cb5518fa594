/*
 * Actor that wraps a ParticleEmitter. Each act() moves the emitter to the actor position and
 * advances it by delta, and draw() renders it straight to the batch without the actor's colour or
 * parentAlpha.
 */
package com.mivinia.common.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class ParticleActor extends Actor {
    private ParticleEmitter emitter;

    public ParticleActor(ParticleEmitter emitter) {
        this.emitter = emitter;
        // The fixed 12x12 bounds do not follow how far particles spread.
        setSize(12, 12);
    }

    public final void startEmitter() {
        emitter.start();
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        emitter.setPosition(getX(), getY());
        emitter.update(delta);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        emitter.draw(batch);
    }
}

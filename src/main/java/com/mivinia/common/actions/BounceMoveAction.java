/*
 * Scene2d action that moves an actor linearly in x toward the target, while y follows a per-update
 * velocity that falls linearly with progress, so the path is an arc. end() snaps the actor to the
 * exact target.
 */
package com.mivinia.common.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class BounceMoveAction extends TemporalAction {
    private float currentY;
    private float targetX;
    private float targetY;
    private float damping = 1;
    // duration expressed in frames at 60 fps
    private float totalFrames;

    private float startX;
    private float startY;

    private float initialVelocity;
    private float velocity;

    private int alignment = Align.bottomLeft;

    @Override
    protected void update(float percent) {
        target.setPosition(
                this.startX + (this.targetX - this.startX) * percent,
                this.currentY,
                this.alignment
        );
        // Velocity falls by damping * totalFrames over the run. With duration 1 and damping 6,
        // totalFrames is 60 and damping is 0.6, so for equal start and target y it goes from 18 to
        // -18.
        this.velocity = this.initialVelocity - this.damping * this.totalFrames * percent;
        // Y advances once per update call rather than by elapsed time, so the arc height depends
        // on the frame rate.
        this.currentY += this.velocity;
    }

    @Override
    protected void begin() {
        this.currentY = this.target.getY();

        this.startX = this.target.getX(this.alignment);
        this.startY = this.target.getY(this.alignment);
        // upward speed chosen so the arc lands at targetY when the action ends
        this.initialVelocity = this.damping * ((this.totalFrames / 2) + ((this.targetY - this.startY) / (this.damping * this.totalFrames)));
    }

    @Override
    protected void end() {
        this.target.setPosition(this.targetX, this.targetY, this.alignment);
    }

    public final void setTarget(float x, float y) {
        this.targetX = x;
        this.targetY = y;
    }

    @Override
    public void setDuration(float duration) {
        super.setDuration(duration);
        // Converts seconds into frames at 60 fps, for example 1 second becomes 60 frames.
        this.totalFrames = duration * 60;
    }

    @Override
    public void reset() {
        super.reset();
        // The action is pooled, so alignment goes back to its default before reuse.
        this.alignment = Align.bottomLeft;
    }

    public final void setDamping(float damping) {
        // The value is stored divided by ten, so 6 becomes 0.6.
        this.damping = damping / 10;
    }
}

/*
 * Actor that splits one cached texture region into a grid of equal frames and plays them as a
 * libGDX Animation. It advances its own clock in draw() and chooses the current frame from that
 * clock.
 */
package com.mivinia.common.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class AnimatedSprite extends Actor {
    private Animation<TextureRegion> animation;
    private float stateTime = 0;
    private boolean paused = false;
    private TextureRegion[] frames;

    public AnimatedSprite(String name, float speed, int frameWidth, int frameHeight) {
        TextureRegion[][] cells = TextureCache.getInstance().getRegion(name).split(frameWidth, frameHeight);
        // The frame count assumes every row has as many cells as the first row.
        this.frames = new TextureRegion[cells.length * cells[0].length];

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // Row-major flattening: in a 3-column sheet, cell [1][2] goes to index 1 * 3 + 2 =
                // 5.
                int index = i * cells[0].length + j;
                this.frames[index] = cells[i][j];
            }
        }

        animation = new Animation<>(speed, this.frames);
        // The actor takes the size of a single frame.
        setSize(this.frames[0].getRegionWidth(), this.frames[0].getRegionHeight());
        setOrigin(Align.center);
    }

    public final void setPlayMode(Animation.PlayMode mode) {
        animation.setPlayMode(mode);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Time advances with the global frame delta during draw, not act, so the animation only
        // moves while the actor is drawn.
        stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion frame = animation.getKeyFrame(stateTime);
        // Draws with origin, scale and rotation, so rotate or scale actions pivot around the
        // centre origin set in the constructor.
        batch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}

/*
 * Loops a 45×45-tile glow at one and a half times size until activate is called. After that, draw
 * skips the glow entirely and only the super.draw call keeps running. Nothing in this class sets
 * the flag back to false.
 */
package com.taltaro.marble.legend.item;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.marbles.MarbleGroup;
import com.mivinia.common.assets.TextureCache;

public final class LaserBallActor extends MarbleGroup {

    private float stateTime = 0f;

    /**
     * Once true, the glow is no longer painted and its clock stops advancing.
     */
    private boolean activated = false;

    private TextureRegion[] frames;
    private Animation<TextureRegion> animation;

    public LaserBallActor() {
        frames = TextureCache.getInstance().getRegion("laserball-texiao").split(45, 45)[0];

        // 创建动画帧
        animation = new Animation<TextureRegion>(0.06f, frames);
        animation.setPlayMode(PlayMode.LOOP);

        // 45 × 1.5 = 67.5 on each side, so the centred origin sits at (33.75, 33.75).
        setSize(frames[0].getRegionWidth() * 1.5f, frames[0].getRegionHeight() * 1.5f);
        setOrigin(Align.center);
    }

    public final void activate() {
        activated = true;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The check comes after super.draw, so that call is made whether or not the glow shows.
        if (activated) {
            return;
        }

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();
        batch.draw(
            animation.getKeyFrame(stateTime),
            getX(), 
            getY(), 
            getOriginX(), 
            getOriginY(), 
            getWidth(), 
            getHeight(), 
            getScaleX(), 
            getScaleY(), 
            getRotation());
    }

}

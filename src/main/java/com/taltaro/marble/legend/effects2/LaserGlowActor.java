/*
 * Loops a four-frame beam glow taken from the first column of a sheet cut into 700×160 tiles. The
 * glow is drawn stretched to one and a half times its width, with the actor's scale and rotation
 * applied about its centre. It never removes itself.
 */
package com.taltaro.marble.legend.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class LaserGlowActor extends Actor {
    /**
     * 动画持续时间
     */
    private float stateTime = 0f;

    /**
     * Fixed at four entries, one from each of the first four rows, so the sheet needs at least
     * four 160-pixel rows.
     */
    private TextureRegion[] frames = new TextureRegion[4];
    private Animation<TextureRegion> animation;

    public LaserGlowActor() {
        TextureRegion[][] tiles = TextureCache.getInstance().getRegion("jiguangzhu-texiao").split(700, 160);
        frames[0] = tiles[0][0];
        frames[1] = tiles[1][0];
        frames[2] = tiles[2][0];
        frames[3] = tiles[3][0];

        // 创建动画帧
        animation = new Animation<TextureRegion>(0.06f, frames);
        animation.setPlayMode(PlayMode.LOOP);

        // Width becomes 700 × 1.5 = 1050 while height stays 160, and each frame is stretched to
        // fill that box when drawn.
        setSize(frames[0].getRegionWidth() * 1.5f, frames[0].getRegionHeight());
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Time advances only while drawing. With LOOP the frame index wraps, so frame 0 returns
        // after 4 × 0.06 = 0.24 s.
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

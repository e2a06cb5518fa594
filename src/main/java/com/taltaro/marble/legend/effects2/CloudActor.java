/*
 * Loops the first row of a sheet cut into 400×130 tiles at 0.06 s per frame and draws it with the
 * actor's scale and rotation. It never removes itself, so its owner decides how long it stays.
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

public final class CloudActor extends Actor {
    /**
     * 动画持续时间
     */
    private float stateTime = 0f;

    private TextureRegion[] frames;
    private Animation<TextureRegion> animation;

    public CloudActor() {
        frames = TextureCache.getInstance().getRegion("yunshi-xuliezhen").split(400, 130)[0];
        animation = new Animation<TextureRegion>(0.06f, frames);
        animation.setPlayMode(PlayMode.LOOP);

        // Size must be set before setOrigin(Align.center), because the origin is half the current
        // width and height; this order makes scale and rotation pivot on the middle.
        setSize(frames[0].getRegionWidth(), frames[0].getRegionHeight());
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The clock only advances while draw is called, so a hidden cloud resumes from the frame
        // where it stopped.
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

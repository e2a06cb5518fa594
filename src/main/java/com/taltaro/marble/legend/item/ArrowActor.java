/*
 * Loops the first row of a 180×79-tile arrow sheet at 80% size, drawn with the actor's position,
 * origin, scale and rotation. The super.draw call runs before the arrow frame is painted, so
 * anything it draws sits beneath the arrow.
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

public final class ArrowActor extends MarbleGroup {
    private float stateTime = 0f;

    private TextureRegion[] frames;

    private Animation<TextureRegion> animation;

    public ArrowActor() {

    	frames = TextureCache.getInstance().getRegion("arrows").split(180, 79)[0];

        // 创建动画帧
        animation = new Animation<TextureRegion>(0.06f, frames);
        animation.setPlayMode(PlayMode.LOOP);
        
        // 180 × 0.8 = 144 by 79 × 0.8 = 63.2. Sizing before setOrigin(Align.center) puts the pivot
        // at (72, 31.6).
        setSize(frames[0].getRegionWidth() * 0.8f, frames[0].getRegionHeight() * 0.8f);
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The clock only advances here, so the loop pauses while the actor is not drawn.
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

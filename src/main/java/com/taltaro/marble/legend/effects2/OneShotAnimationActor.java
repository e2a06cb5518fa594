/*
 * Plays the first row of a sheet cut into 100×100 tiles once, at 80% size, then removes the actor
 * after the last frame. The draw call uses only position and size, so scale and rotation set on
 * the actor do not change the image.
 */
package com.taltaro.marble.legend.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

/**
 * 单次播放
 */
public final class OneShotAnimationActor extends Actor {
    /**
     * 动画持续时间
     */
    private float stateTime = 0f;
    /**
     * 动画是否结束
     */
    private boolean finished = true;
    
    private TextureRegion[] frames;

    private Animation<TextureRegion> animation;

    public OneShotAnimationActor() {

        frames = TextureCache.getInstance().getRegion("dilei-xiaodilei").split(100, 100)[0];

        // 创建动画帧
        animation = new Animation<TextureRegion>(0.06f, frames);
        // 100 × 0.8 gives an 80×80 box. The centred origin set next is not used by this class's
        // draw call.
        setSize(frames[0].getRegionWidth() * 0.8f, frames[0].getRegionHeight() * 0.8f);
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();
        batch.draw(
            animation.getKeyFrame(stateTime), 
            getX(), 
            getY(), 
            getWidth(), 
            getHeight());

        // Ends when the clock reaches frame count × 0.06 s. remove() detaches the actor from its
        // parent, so it is not drawn again.
        finished = animation.isAnimationFinished(stateTime);
        if (finished) {
            remove();
        }
    }

}

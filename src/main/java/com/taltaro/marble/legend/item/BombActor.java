/*
 * Loops the first row of a sheet cut into 48×48 tiles at full size, 0.06 s per frame. Each frame
 * is drawn with the actor's position, scale and rotation about its centre. It keeps looping until
 * something else removes it.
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

public final class BombActor extends MarbleGroup {
    private float stateTime = 0f;

    private TextureRegion[] frames;
    private Animation<TextureRegion> animation;

    public BombActor() {
        frames = TextureCache.getInstance().getRegion("zhadan-xuliezhen").split(48, 48)[0];
        animation = new Animation<TextureRegion>(0.06f, frames);
        animation.setPlayMode(PlayMode.LOOP);

        // Size comes from the first tile, so the box is 48×48, and setOrigin(Align.center) then
        // places the pivot at (24, 24).
        setSize(frames[0].getRegionWidth(), frames[0].getRegionHeight());
        setOrigin(Align.center);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // super.draw runs first, so anything it paints ends up beneath the bomb frame.
        super.draw(batch, parentAlpha);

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

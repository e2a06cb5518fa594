/*
 * Plays a single pass of one row of the "ballbomb" sheet, centred on the actor's position, and
 * takes the actor off the stage once the last frame has shown. The constructor cuts the sheet into
 * 88-pixel tiles and picks the row. Each draw then advances the clock, paints the current frame
 * and checks whether the animation has ended.
 */
package com.taltaro.marble.legend.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.assets.TextureCache;

public final class BallBombActor extends Actor {
    /**
     * 动画持续时间
     */
    private float stateTime = 0f;
    /**
     * 动画是否结束
     */
    private boolean finished = true;

    private float offsetX = 0;
    private float offsetY = 0;

    private TextureRegion[][] tiles;

    private Animation<TextureRegion> animation;

    /**
     * The ball number picks the sheet row, so it must be below the number of 88-pixel rows or
     * the lookup throws.
     */
    public BallBombActor(int ballNumber) {
        tiles = TextureCache.getInstance().getRegion("ballbomb").split(88, 88);
        animation = new Animation<TextureRegion>(0.06f, tiles[ballNumber]);
        // Half the tile size in whole pixels (88 / 2 = 44), so draw can shift the frame and make
        // getX and getY mark its centre instead of its lower-left corner.
        offsetX = tiles[ballNumber][0].getRegionWidth() / 2;
        offsetY = tiles[ballNumber][0].getRegionHeight() / 2;

    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion frame = animation.getKeyFrame(stateTime);
        batch.draw(frame, getX() - offsetX, getY() - offsetY, frame.getRegionWidth(), frame.getRegionHeight());

        // In the default play mode the animation ends once the clock reaches frame count × 0.06 s,
        // for example 0.6 s for a ten-tile row.
        finished = animation.isAnimationFinished(stateTime);
        if (finished) {
            remove();
        }
    }
}

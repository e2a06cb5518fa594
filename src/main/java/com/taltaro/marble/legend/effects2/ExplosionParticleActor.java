/*
 * Plays a one-time blast sprite together with a particle effect at the actor's position, then
 * removes itself and disposes of the effect. The sprite runs once through three rows of 294×290
 * tiles. The particles carry on after the sprite and get up to one more second to finish. Cleanup
 * happens only inside draw, so an actor that is never drawn is never removed.
 */
package com.taltaro.marble.legend.effects2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.GameUtils;
import com.mivinia.common.assets.TextureCache;

public final class ExplosionParticleActor extends Actor {
    /**
     * 动画持续时间
     */
    private float stateTime = 0f;
    /**
     * 动画是否结束
     */
    private boolean finished = true;

    private float offsetX = 0f;
    private float offsetY = 0f;

    /**
     * Grace period in seconds after the sprite ends, counted down only once the sprite is
     * finished.
     */
    private float remainingTime = 1f;

    private ParticleEffect particles;

    private TextureRegion[] frames;

    private Animation<TextureRegion> animation;

    public ExplosionParticleActor() {

        TextureRegion[][] tiles = TextureCache.getInstance().getRegion("baopo-texiao").split(294, 290);
        // The first three sheet rows go to GameUtils.concat in row order to build one frame list.
        this.frames = GameUtils.concat(tiles[0], tiles[1]);
        this.frames = GameUtils.concat(this.frames, tiles[2]);

        // 创建动画帧
        animation = new Animation<TextureRegion>(0.06f, this.frames);
        offsetX = this.frames[0].getRegionWidth() / 2;
        offsetY = this.frames[0].getRegionHeight() / 2;

        particles = new ParticleEffect();
        particles.load(
            TextureCache.resolveFile("particles/baopao-lizi"), 
            TextureCache.resolveFile("particles")
            );

        particles.start();
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        stateTime += Gdx.graphics.getDeltaTime();
        // The flag starts true, so the very first draw paints no sprite frame. From then on it
        // follows the animation's end state.
        if (!finished) {
            TextureRegion frame = animation.getKeyFrame(stateTime);
            batch.draw(frame, getX() - offsetX, getY() - offsetY, frame.getRegionWidth(), frame.getRegionHeight());

        }

        particles.setPosition(getX(), getY());
        particles.draw(batch, Gdx.graphics.getDeltaTime());

        finished = animation.isAnimationFinished(stateTime);

        if (finished) {
            remainingTime = remainingTime - Gdx.graphics.getDeltaTime();
            // Removal comes when the effect reports completion or the grace period runs out,
            // whichever is first; at a steady 60 fps the timeout falls about 60 frames after the
            // sprite ends.
            if (particles.isComplete() || remainingTime <= 0) {
                remove();
                particles.dispose();
            }
        }
    }
}

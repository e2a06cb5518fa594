/*
 * Draws one marble with its shadow, either as a still texture or as a 10-frame roll animation.
 * direction selects the mode: 1 plays forward, -1 plays backward, 0 pauses and 2 shows the still
 * texture. The animation advances in draw() using the frame time from Gdx, so it only moves while
 * the ball is drawn. Each frame step comes every 0.08s.
 */
package com.taltaro.marble.legend.marbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

public final class MarbleBall extends Actor {
    private TextureCache assets = TextureCache.getInstance();
    private TextureRegion ballTexture;

    private TextureRegion shadow;
    private int number;
    private TextureRegion[] frames;
    private int direction = 1;
    private float frameTimer = 0.0f;
    private int frameIndex = 0;

    public MarbleBall(int number) {
        this.number = number;
        setNumber(this.number);
        setSize(48, 48);
        setOrigin(Align.center);
        shadow = this.assets.getRegion("touying");
    }

    public int getNumber() {
        return number;
    }

    /**
     * Only numbers up to 5 load textures. A larger number keeps the previous textures, or leaves
     * them null if set from the constructor.
     */
    public void setNumber(int number) {
        this.number = number;
        if (this.number <= 5) {
            this.ballTexture = this.assets.getRegion("ball" + this.number);
            // Takes the first row of 45×45 tiles; draw() assumes that row has at least 10 frames.
            this.frames = this.assets.getRegion("nball" + number).split(45, 45)[0];
        }
    }

    public void pauseAnim() {
        this.direction = 0;
    }

    public void playForward() {
        this.direction = 1;
    }

    public void playReverse() {
        this.direction = -1;
    }

    public void showStatic() {
        this.direction = 2;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        TextureRegion frame;
        if (this.direction == 2) {
            frame = this.ballTexture;
        } else {
            this.frameTimer += Gdx.graphics.getDeltaTime();
            if (this.frameTimer >= 0.08f) {
                this.frameTimer = 0;
                this.frameIndex += this.direction;
                // Wraps forward from 10 to 0 and backward from -1 to 9. When paused, the index
                // does not change while the timer keeps resetting.
                if (this.frameIndex >= 10 && (this.direction == 1)) {
                    this.frameIndex = 0;
                }
                if (this.frameIndex < 0 && (this.direction == -1)) {
                    this.frameIndex = 9;
                }
            }
            frame = this.frames[this.frameIndex];
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // 阴影绘制
        batch.draw(shadow,
                getX() - 13,
                getY() - 13,
                40, 40,
                shadow.getRegionWidth(), shadow.getRegionHeight(),
                getScaleX(), getScaleY(), getRotation());
        batch.draw(frame,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}

/*
 * A text label actor drawn with one shared bitmap font, optionally over a fixed background image.
 * With a background, the actor's size comes from the image and the text is centered inside it.
 * Without one, the size follows the measured text. showTip builds the background variant, centers
 * it on the screen, and fades and removes it on its own, so callers need not keep a reference.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.AdConfig;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.TextureCache;

public final class FloatingText extends Actor {
    private BitmapFont font;
    private String text = "";
    private GlyphLayout layout;
    private boolean withBackground = false;
    private TextureRegion background;

    public FloatingText(boolean withBackground) {
        this.withBackground = withBackground;
        font = FontCache.getInstance().getFont("fnt/tongyongziti.fnt");
        layout = new GlyphLayout();
        text = "";
        if (withBackground) {
            background = TextureCache.getInstance().getRegion("tishidi");
            setSize(background.getRegionWidth(), background.getRegionHeight());
        }
    }

    /**
     * Re-measures the text into the cached layout so draw() can center it without measuring every
     * frame. The background variant keeps its image size even if the text is wider.
     */
    public void setText(String text) {
        this.text = text;
        layout.setText(font, text);
        if (!this.withBackground) {
            setSize(layout.width, layout.height);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if (withBackground) {
            batch.draw(background,
                    getX(), getY(),
                    getWidth(), getHeight());
        }
        font.setColor(color);
        font.draw(batch, text,
                getX() + (getWidth() - layout.width) / 2,
                getY() + getHeight() / 2 + layout.height / 2);
    }

    /**
     * 在屏幕中央显示一个提示信息，1秒后开始淡出并移除
     */
    public static void showTip(String text, Group parent) {
        // The background variant sets its size in the constructor, so the Align.center positioning
        // below already uses the final width and height.
        FloatingText tip = new FloatingText(true);
        tip.setText(text);
        tip.setPosition(AdConfig.width / 2, AdConfig.height / 2, Align.center);
        parent.addActor(tip);
        // The tip stays fully visible for 1 second, fades out over the next second, and detaches
        // itself at about 2 seconds.
        tip.addAction(Actions.delay(1, Actions.sequence(
                Actions.alpha(0, 1),
                Actions.removeActor())));
    }
}

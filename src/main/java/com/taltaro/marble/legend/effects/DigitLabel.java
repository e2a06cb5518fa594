/*
 * Draws a whole number as a row of digit images, one texture region per decimal digit, placed left
 * to right from the actor's position. The digits are tinted by the actor's color and the parent
 * alpha. setValue only stores the number, and draw reads it again every frame.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.assets.TextureCache;

/**
 * Display the digit character, for large size.
 */
public final class DigitLabel extends Actor {

    private TextureRegion[] digits = new TextureRegion[10];

    private int value = 0;

    private boolean ready = false;

    public DigitLabel(String prefix) {
        for (int i = 0 ; i < 10 ; i ++ ) {
            // Index i holds the region named by the prefix followed by i, so the array covers the
            // digits 0 to 9.
            digits[i] = TextureCache.getInstance().getRegion(prefix + i);
        }
    }
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);


        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        float startX = getX();
        float startY = getY();

        // probe width
        String text = value + "";
        float totalWidth = 0;
        for (int i = 0 ; i < text.length() ; i ++ ) {
            // Each character must be a digit from 0 to 9, so value must not be negative, because
            // parseInt throws on a minus sign.
            int digit = Integer.parseInt(text.charAt(i) + "");
            totalWidth += digits[digit].getRegionWidth();
        }
        // Display digital
        float nextX = startX;
        for (int i = 0 ; i < text.length() ; i ++ ) {
            int digit = Integer.parseInt(text.charAt(i) + "");
            batch.draw(digits[digit], nextX, startY,digits[digit].getRegionWidth(), digits[digit].getRegionHeight());
            // Digits sit side by side with no gap. For example, 42 drawn with 30-pixel-wide
            // regions puts the 4 at x and the 2 at x + 30.
            nextX += digits[digit].getRegionWidth();
        }

    }


}

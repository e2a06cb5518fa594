/*
 * Actor that draws a float value with one image per character, looked up as name+0 to name+9 plus
 * name+10 for the decimal point. An optional prefix image goes first. Each draw measures the total
 * scaled width, shifts left by half of it when centered, and then draws left to right.
 */
package com.mivinia.common.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.assets.TextureCache;

public final class DecimalLabel extends Actor {
    private TextureRegion prefix;
    private TextureRegion[] digits;
    private float value = 0;
    private boolean centered = false;

    public DecimalLabel(String name, TextureRegion prefix) {
        this.prefix = prefix;
        // Eleven glyphs: ten digits, then the point at index 10.
        this.digits = new TextureRegion[11];

        for (int i = 0; i < 11; i++)
            digits[i] = TextureCache.getInstance().getRegion(name + i);
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();
        // Uses Java float-to-string conversion, so 2.5 gives "2.5" (indices 2, 10, 5) and 3 gives
        // "3.0". The value must print with only digits and a point, so negative values and values
        // shown in exponent form cannot be drawn.
        String text = value + "";
        float width = 0;

        for (int i = 0; i < text.length(); i++) {
            int index = digitIndex(text.charAt(i) + "");
            width += digits[index].getRegionWidth() * getScaleX();
        }

        if (prefix != null) {
            float pw = prefix.getRegionWidth() * getScaleX();
            width += pw;

            // Centering includes the prefix width, so the whole string centres on getX().
            if (centered) x -= width / 2;

            batch.draw(prefix, x, y, pw, prefix.getRegionHeight() * getScaleX());
            x += pw;
        } else if (centered) x -= width / 2;

        for (int i = 0; i < text.length(); i++) {
            int index = digitIndex(text.charAt(i) + "");
            TextureRegion region = digits[index];

            float sx = region.getRegionWidth() * getScaleX();
            float sy = region.getRegionHeight() * getScaleY();

            batch.draw(region, x, y, sx, sy);

            // Each glyph's scaled width sets where the next glyph starts.
            x += region.getRegionWidth() * getScaleX();
        }
    }

    // the decimal point is stored after the ten digit glyphs
    private static int digitIndex(String token) {
        return (".".equals(token)) ? 10 : Integer.parseInt(token);
    }
}

/*
 * Actor that draws an int with digit images, either sliced from one strip of ten equal cells or
 * looked up as name+0 to name+9, with an optional prefix image. setValue() resizes the actor to
 * the scaled width of the prefix and digits and to the digit height. draw() measures the width
 * again for centering, then draws left to right.
 */
package com.mivinia.common.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.common.assets.TextureCache;

public final class IntegerLabel extends Actor {
    private TextureRegion prefix;
    private TextureRegion[] digits;
    private int value = 0;
    private boolean centered = false;

    public IntegerLabel(TextureRegion texture, TextureRegion prefix) {
        this.prefix = prefix;
        // The strip is cut into ten columns, and row 0 holds digits 0 to 9. For example, a
        // 200-pixel strip gives 20-pixel cells.
        this.digits = texture.split(texture.getRegionWidth() / 10, texture.getRegionHeight())[0];
    }

    public IntegerLabel(String name, TextureRegion prefix) {
        this.prefix = prefix;
        this.digits = new TextureRegion[10];

        for (int i = 0; i < 10; i++)
            digits[i] = TextureCache.getInstance().getRegion(name + i);
    }

    public IntegerLabel(String name) {
        this(name, null);
    }

    public final void setValue(int value) {
        this.value = value;
        // Math.abs drops the sign, so -42 is drawn as "42".
        String text = Math.abs(value) + "";

        float width = 0;
        float height = 0;

        for (int i = 0; i < text.length(); i++) {
            TextureRegion region = digits[Integer.parseInt(text.charAt(i) + "")];
            width += region.getRegionWidth() * getScaleX();
            // Height comes from the last digit, so it assumes all glyphs have the same height.
            height = region.getRegionHeight() * getScaleY();
        }

        if (prefix != null) {
            float pw = prefix.getRegionWidth() * getScaleX();
            width += pw;
        }

        // Size uses the scale at the time of the call, so a later scale change takes effect only
        // on the next setValue().
        setSize(width, height);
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
        String text = Math.abs(value) + "";
        float width = 0;

        for (int i = 0; i < text.length(); i++) {
            TextureRegion region = digits[Integer.parseInt(text.charAt(i) + "")];
            width += region.getRegionWidth() * getScaleX();
        }

        if (prefix != null) {
            float pw = prefix.getRegionWidth() * getScaleX();
            width += pw;

            // With 20-pixel digits, a 30-pixel prefix, scale 1 and value 42, the width is 70, so
            // drawing starts at getX() - 35.
            if (centered) x -= width / 2;

            batch.draw(prefix, x, y, prefix.getRegionWidth() * getScaleX(), prefix.getRegionHeight() * getScaleY());
            x += prefix.getRegionWidth() * getScaleX();
        } else if (centered) x -= width / 2;

        for (int i = 0; i < text.length(); i++) {
            TextureRegion region = digits[Integer.parseInt(text.charAt(i) + "")];
            batch.draw(region, x, y, region.getRegionWidth() * getScaleX(), region.getRegionHeight() * getScaleY());
            x += region.getRegionWidth() * getScaleX();
        }
    }
}

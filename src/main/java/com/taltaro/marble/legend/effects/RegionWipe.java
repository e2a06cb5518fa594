/*
 * Draws a slice of one texture region that starts at the region's left edge, with its width set as
 * a percentage of the region. The constructor copies the region's texture and pixel bounds and
 * starts at full width. setRange sets the target percentage. Each draw then works out the source
 * rectangle from that percentage and draws it at the actor's position, tinted by the actor's color
 * and the parent alpha.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a horizontally clipped part of a texture region.
 * 
 * @see #setRange
 */
public final class RegionWipe extends Actor {

    private Texture texture;

    private int regionX, regionY, regionWidth, regionHeight;
    private int drawWidth, drawHeight;

    private int clipWidth, clipHeight;
    private float scaleX, scaleY;
    private int progress, originPercent, targetPercent, endPercent;

    public RegionWipe(TextureRegion region) {
        // Get texture and regions
        this.texture = region.getTexture();

        this.regionX = region.getRegionX();
        this.regionY = region.getRegionY();
        this.regionWidth = region.getRegionWidth();
        this.regionHeight = region.getRegionHeight();

        // Start from full display
        drawWidth = regionWidth;
        drawHeight = regionHeight;

        // Initialize
        this.originPercent = 0;
        this.progress = originPercent;
        this.targetPercent = 100;
        this.endPercent = 100;

        this.clipWidth = regionWidth;
        this.clipHeight = regionHeight;

        // Both scales come out as 1 because the clip size equals the region size at this point, so
        // the drawn size matches the source slice.
        this.scaleX = clipWidth / (float) regionWidth;
        this.scaleY = clipHeight / (float) regionHeight;
    }

    public void setRange(int origin, int target) {
        // Only the target is applied; drawing always starts at the left edge
        this.progress = 0;
        this.targetPercent = target;

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        // Map cut pixel
        drawWidth = (int) (Math.abs(progress - targetPercent) / 100f * regionWidth);
        drawHeight = (int) (Math.abs(0 - endPercent) / 100f * regionHeight);

        // Cutting point
        int srcX = regionX + (int) (progress / 100f * regionX);
        int srcY = regionY + (int) (0f * regionY);

        // Display size
        clipWidth = (int) (scaleX * drawWidth);
        clipHeight = (int) (scaleY * drawHeight);

        // Draws with origin 0,0, scale 1 and no rotation. The source rectangle is given in texture
        // pixels, so only the chosen slice is sampled.
        batch.draw(this.texture, getX(), getY(), 0, 0, clipWidth, clipHeight,
                1, 1, 0, srcX, srcY, drawWidth, drawHeight, false, false);
    }
}

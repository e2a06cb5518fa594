/*
 * Draws the world picture chosen by the world number in up to two separate places, each with its
 * own rotation. setPrimary and setSecondary set those places. Until one is set, its coordinates
 * stay at -1, -1 and draw skips it. The actor's size comes from the region, and the centered
 * origin makes each copy turn about its middle.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

/**
 * Showing world stage information.
 */
public final class WorldBadge extends Actor {
	private TextureCache assets = TextureCache.getInstance();
	private TextureRegion worldRegion;
	private TextureRegion scoreDigit0;
	private TextureRegion scoreDigit1;
	private float primaryAngle = 0;
    /**
     * A value of -1 in both coordinates marks an unset position, so a copy placed exactly at -1,
     * -1 is not drawn.
     */
    private float primaryX = -1;
    private float primaryY = -1;
    private float secondaryAngle = 0;
    private float secondaryX = -1;
    private float secondaryY = -1;

	public WorldBadge(int world) {
		worldRegion = assets.getRegion("worldst" + world);
		setSize(worldRegion.getRegionWidth(), worldRegion.getRegionHeight());
		setOrigin(Align.center);

		scoreDigit0 = assets.getRegion("scorenum0");
		scoreDigit1 = assets.getRegion("scorenum1");
	}

	/**
	 * Set the position and rotation of the first badge.
	 */
	public void setPrimary(float x, float y, float angle) {
		// The coordinates give the copy's center in the batch's space, not relative to the actor's
		// own position.
		primaryX = x;
		primaryY = y;
		primaryAngle = angle;
	}

	/**
	 * Set the position and rotation of the second badge.
	 */
	public void setSecondary(float x, float y, float angle) {
		secondaryX = x;
        secondaryY = y;
        secondaryAngle = angle;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        // Shifting by half the size puts the copy's center on the given point. The scale is 1 and
        // the angle is in degrees.
        if(!(primaryX == -1 && primaryY == -1)) {
            // Drawn only once a position is set
            batch.draw(worldRegion, primaryX - getWidth() / 2, primaryY - getHeight()
                            / 2, getOriginX(), getOriginY(), getWidth(), getHeight(),
                    1, 1, primaryAngle);
        }
        // The second copy follows the same rule, using its own position and angle.
        if(!(secondaryX == -1 && secondaryY == -1)) {
            // Drawn only once a position is set
            batch.draw(worldRegion, secondaryX - getWidth() / 2, secondaryY - getHeight()
                            / 2, getOriginX(), getOriginY(), getWidth(), getHeight(),
                    1, 1, secondaryAngle);
        }
	}
}

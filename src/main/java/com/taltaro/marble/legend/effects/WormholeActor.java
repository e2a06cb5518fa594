package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.TextureCache;

/**
 * Hole at the end of each rail, where the marbles disappear; drawn like WorldBadge at the starts.
 */
public final class WormholeActor extends Actor {
	private TextureRegion holeRegion;
	private float startAngle = 0;
	/**
	 * When x and y are both -1 the hole is unset and draw skips it, so a hole placed exactly at
	 * (-1, -1) is not drawn.
	 */
	private float startX = -1;
	private float startY = -1;
	private float endAngle = 0;
	private float endX = -1;
	private float endY = -1;

	public WormholeActor(int world) {
		holeRegion = TextureCache.getInstance().getRegion("worldend" + world);
		setSize(holeRegion.getRegionWidth(), holeRegion.getRegionHeight());
		// The holes in draw rotate about this centre origin.
		setOrigin(Align.center);
	}

	/**
	 * Set the position and rotation of the hole at the first rail's end.
	 */
	public void setStart(float x, float y, float angle) {
		startX = x;
		startY = y;
		startAngle = angle;
	}

	/**
	 * Set the position and rotation of the hole at the second rail's end.
	 */
	public void setEnd(float x, float y, float angle) {
		endX = x;
		endY = y;
		endAngle = angle;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		Color c = getColor();
		// The actor's tint and fade apply to both holes, and parentAlpha adds the group's fade.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

		// Each hole is drawn only once a position is set
		if(!(startX == -1 && startY == -1)) {
			// The x and y given are the hole's centre. Half the size is taken off to get the
			// corner.
			batch.draw(holeRegion, startX - getWidth() / 2, startY - getHeight() / 2, getOriginX(), getOriginY(),
					getWidth(), getHeight(), 1, 1, startAngle);
		}
		if(!(endX == -1 && endY == -1)) {
			batch.draw(holeRegion, endX - getWidth() / 2, endY - getHeight() / 2, getOriginX(), getOriginY(),
					getWidth(), getHeight(), 1, 1, endAngle);
		}
	}
}

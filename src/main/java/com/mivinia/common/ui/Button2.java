/*
 * Clickable actor that draws one texture region with its own size, color, scale and rotation, and
 * carries a string id for click handlers. The path constructors fetch the region from
 * TextureCache.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.listener.TouchTintListener;
import com.mivinia.common.assets.TextureCache;

public final class Button2 extends Group implements Named {
	
	private TextureRegion region;
	private String name;
	private String clickSound;

	public Button2(String path, String name) {
		this(TextureCache.getInstance().getRegion(path), name);
	}

	public Button2(TextureRegion region, String name) {
		this(region, name, null);
	}

	public Button2(String path, String name, String clickSound) {
		this(TextureCache.getInstance().getRegion(path), name, clickSound);
	}

	public Button2(TextureRegion region, String name, String clickSound) {
		this.name = name;
		this.clickSound = clickSound;
		setRegion(region);
	}

	/**
	 * The region must not be null, because its size is read here. The origin is recentered so
	 * scale and rotation pivot around the middle.
	 */
	public final void setRegion(TextureRegion region) {
		this.region = region;
		setSize(this.region.getRegionWidth(), this.region.getRegionHeight());
		setOrigin(Align.center);
	}

	@Override
	public final String getId() {
		return name;
	}

	public final void setClickListener(ItemClickListener listener) {
		// Clearing first makes each call replace the previous click handler instead of adding a
		// second one.
		this.clearListeners();
		this.addListener(new TouchTintListener(this, listener, clickSound));
	}
	
	@Override
	public final void draw(Batch batch, float parentAlpha) {
		final Color color = getColor();
		// Alpha is multiplied by parentAlpha, so fading a parent fades the button too. Children
		// are drawn after the region, on top of it.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		super.draw(batch, parentAlpha);
	}
}

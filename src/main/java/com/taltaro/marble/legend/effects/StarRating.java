package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.mivinia.common.assets.TextureCache;

/**
 * Row of three small stars under a level button; the first n are lit, the rest show the empty
 * slot. Uses the result dialog's star images at 0.3 size.
 */
public final class StarRating extends Group
{
	/**
	 * Always exactly three slots; setStars only swaps drawables and never adds or removes one.
	 */
	private Image[] stars = new Image[3];
	private TextureRegionDrawable lit, unlit;
	
	public StarRating()
	{
		TextureCache assets = TextureCache.getInstance();
		lit = new TextureRegionDrawable(assets.getRegion("star11"));
		unlit = new TextureRegionDrawable(assets.getRegion("star10"));
		
		// Both drawables get these bounds, sized from the empty star at 0.3 scale.
		float w = unlit.getMinWidth() * 0.3f, h = unlit.getMinHeight() * 0.3f;
		for(int i = 0; i < stars.length; i++)
		{
			stars[i] = new Image(unlit);
			// Stars sit side by side from x = 0. With w = 20 they start at 0, 20 and 40, and the
			// group is 60 wide.
			stars[i].setBounds(i * w, 0, w, h);
			addActor(stars[i]);
		}
		setSize(stars.length * w, h);
	}
	
	/**
	 * A count of 0 or less lights none, and 3 or more lights all three.
	 */
	public final void setStars(int count)
	{
		for(int i = 0; i < stars.length; i++)
			stars[i].setDrawable(i < count ? lit : unlit);
	}
}

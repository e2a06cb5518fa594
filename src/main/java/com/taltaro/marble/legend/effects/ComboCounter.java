package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.assets.TextureCache;

/**
 * Combo popup: the "combo" word followed by the count in the floating score digits. A group, so
 * the caller's scale and fade apply to the whole label around its centre.
 */
public final class ComboCounter extends Group
{
	public ComboCounter(int combo)
	{
		TextureCache assets = TextureCache.getInstance();
		IntegerLabel label = new IntegerLabel(assets.getRegion("fnum"), assets.getRegion("combo"));
		label.setValue(combo);
		addActor(label);
		
		// The group takes the label's size so that the centred origin is the label's middle;
		// otherwise scaling would pivot at a corner.
		setSize(label.getWidth(), label.getHeight());
		setOrigin(Align.center);
	}
}

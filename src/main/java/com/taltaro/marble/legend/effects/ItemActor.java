/*
 * Shows one shop item as a scaled icon with a count badge, reading the count from preferences
 * under "tools_" plus the item id (0 when absent). refreshCount must be called after that stored
 * count changes, because nothing else re-reads it. setColor passes a tint on to every child, so a
 * touch-tint listener tints the whole actor.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.listener.TouchTintListener;
import com.mivinia.common.ui.Named;

public final class ItemActor extends Group implements Named
{
	public ShopItem item;
	private Image icon;
	private Image lowCountBg, fullCountBg;
	private IntegerLabel countLabel;
	
	private Preferences prefs = MarbleGame.instance.getPreferences();
	
	public ItemActor(ShopItem item)
	{
		this.item = item;
		setName("ItemActor_" + item.itemId);
		
		icon = GameUtils.newImage(item.iconName);
		icon.setOrigin(Align.bottomLeft);
		// Centering at half the icon's own size puts its bottom-left corner at the group origin,
		// so the 0.7 scale about that corner keeps the icon inside the group bounds set below.
		icon.setPosition(icon.getWidth()/2, icon.getHeight()/2, Align.center);
		icon.setScale(0.7f);
		addActor(icon);
		icon.setTouchable(Touchable.disabled);
		
		lowCountBg = GameUtils.newImage("daojushuliang-di");
		lowCountBg.setPosition(76, 14, Align.center);	
		addActor(lowCountBg);
		lowCountBg.setTouchable(Touchable.disabled);
		
		fullCountBg = GameUtils.newImage("daojushuliang-di2");
		fullCountBg.setScaleX(1.1f);
		fullCountBg.setPosition(76, 14, Align.center);	
		addActor(fullCountBg);
		fullCountBg.setTouchable(Touchable.disabled);
		// Must run after both backgrounds exist, because it toggles their visibility.
		updateCountBackground();
		
		countLabel = new IntegerLabel("d-");
		countLabel.setScale(0.7f);
		countLabel.setPosition(76, 6);
		countLabel.setValue(prefs.getInteger("tools_" + item.itemId, 0));
		countLabel.setCentered(true);
		addActor(countLabel);
		countLabel.setTouchable(Touchable.disabled);
		
		// Matches the icon's 0.7 scale, so hit tests and the centered origin cover only the
		// visible icon.
		setSize(icon.getWidth() * 0.7f, icon.getHeight() * 0.7f);
		setOrigin(Align.center);
	}
	
	public final void setClickListener(ItemClickListener listener)
	{
		// Clearing first keeps exactly one tint/click listener, even if this is called more than
		// once.
		clearListeners();
		addListener(new TouchTintListener(this, listener));
	}
	
	private void updateCountBackground()
	{
		// Counts of 10 or more show the full background and fewer show the low one; for example, 9
		// gives low and 10 gives full.
		if(prefs.getInteger("tools_" + item.itemId, 0) >= 10)
		{
			fullCountBg.setVisible(true);
			lowCountBg.setVisible(false);
		}else{
			fullCountBg.setVisible(false);
			lowCountBg.setVisible(true);
		}
	}
	
	public final void refreshCount()
	{
		countLabel.setValue(prefs.getInteger("tools_" + item.itemId, 0));
		updateCountBackground();
	}

	@Override
	public final void setColor(Color c)
	{
		super.setColor(c);
		icon.setColor(c);
		lowCountBg.setColor(c);
		fullCountBg.setColor(c);
		countLabel.setColor(c);
	}

	@Override
	public final String getId() {
		return "ItemActor";
	}
	
}

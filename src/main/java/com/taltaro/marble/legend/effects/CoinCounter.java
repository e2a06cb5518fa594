package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.assets.AudioManager;

/**
 * Coin icon followed by the saved coin total. When built to open the shop, a tap shows the shop on
 * its coin page. The size is fixed at construction from the total read then.
 */
public final class CoinCounter extends Group
{
	private Image coin;
	private IntegerLabel coinLabel;
	/**
	 * Preferences are captured at construction, so MarbleGame.instance must exist before any
	 * CoinCounter is made.
	 */
	private Preferences prefs = MarbleGame.instance.getPreferences();
	
	public CoinCounter(final ShopScreen shop, boolean opensShop)
	{
		coin = GameUtils.newImage("jinbi-xianshi");
		coin.setPosition(0, 0);
		addActor(coin);
		
		coinLabel = new IntegerLabel("Z-");
		addActor(coinLabel);
		// The label must hold its value and position before the group size is taken from its right
		// edge.
		refreshCoins();
		
		// The width is fixed here, so a later total with more digits extends past the group bounds
		// and its click area.
		setSize(coinLabel.getRight(), coin.getHeight());
		setOrigin(Align.center);
		
		if(opensShop)
		{
			addListener(new ClickListener() { public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().playSound(SoundEffects.button);
				shop.refreshMode(true);
			} });
		}
	}
	
	/**
	 * Call after the stored total changes, because the label does not watch preferences.
	 */
	public final void refreshCoins()
	{
		coinLabel.setValue(prefs.getInteger("coins", 0));
		// The label sits 10 units right of the coin, vertically centred on it.
		coinLabel.setPosition(coin.getRight() + 10, coin.getY(Align.center) - coinLabel.getHeight()/2);
	}
	
	/**
	 * Centre of the coin icon in the given ancestor's coordinates, where flying coins land.
	 */
	public final Vector2 coinCenterIn(Actor ascendant)
	{
		// The point starts as the centre in the coin's own coordinates. ascendant must be an
		// ancestor of the coin.
		return coin.localToAscendantCoordinates(ascendant, new Vector2(coin.getWidth()/2, coin.getHeight()/2));
	}
}

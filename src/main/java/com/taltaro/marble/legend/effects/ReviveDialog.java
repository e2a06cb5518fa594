/*
 * Revive offer with a countdown, a free revive gated on MarbleGame.checkFlag, a coin revive that
 * costs 1200 coins, and a close button. show resets the state and adds a per-frame action that
 * counts down from 6 and exits the level when time runs out. The revived flag ends that action,
 * and adPending or a visible shop pauses it. Each way out of the dialog hides it and calls either
 * GameScreen.reviveBall or exitLevel.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.callback.ValueCallback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;
import com.mivinia.common.ui.PanelGroup;

public final class ReviveDialog extends PanelGroup implements ItemClickListener
{
	private TextureCache assets = TextureCache.getInstance();
	private TextureRegion background;
	IntegerLabel countdownLabel;
	private Button2 freeReviveButton, coinReviveButton, closeButton;
	private CoinCounter coinCounter;
	
	
	/**
	 * Seconds left; show resets it to 6 every time.
	 */
	float countdown = 6;
	private Preferences prefs = MarbleGame.instance.getPreferences();
	ShopScreen shop;
	/**
	 * Set once the player revives or closes the dialog; it makes the countdown action finish
	 * without exiting the level.
	 */
	boolean revived = false;
	/**
	 * True while the revive flag check is outstanding; the countdown does not advance during that
	 * time.
	 */
	boolean adPending = false;
	
	int levelId;
	
	public static ReviveDialog instance;
	public ReviveDialog(ShopScreen shop)
	{
		this.shop = shop;
		
		background = assets.getRegion("shadowbg");
		
		final Image panel = new Image(assets.getRegion("jiesuan-di"));
		panel.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2+80, Align.center);
		addActor(panel);
		
		Image reviveTitle = new Image(assets.getRegion("revivetitle"));
		reviveTitle.setPosition(AdConfig.screenWidth/2, panel.getTop()-110, Align.top);
		addActor(reviveTitle);
		
		Image clockImage = GameUtils.newImage("fuhuotime");
		clockImage.setScale(0.6f);
		clockImage.setPosition(AdConfig.screenWidth/2, panel.getTop()-50, Align.bottom);
		addActor(clockImage);
		clockImage.addAction(Actions.forever(Actions.rotateBy(10, 0.2f)));
		
		countdownLabel = new IntegerLabel("Z-");
		countdownLabel.setCentered(true);
		countdownLabel.setScale(2);
		countdownLabel.setPosition(clockImage.getX(Align.center), clockImage.getY(Align.center)-30);
		addActor(countdownLabel);
		
		freeReviveButton = new Button2(assets.getRegion("mianfeifuhuo"), "mianfeifuhuo");
		freeReviveButton.setSize(freeReviveButton.getWidth()*0.9f, freeReviveButton.getHeight()*0.9f);
		freeReviveButton.setPosition(AdConfig.screenWidth/2-15, panel.getY()+60, Align.bottomRight);
		freeReviveButton.setClickListener(this);
		addActor(freeReviveButton);
		
		coinReviveButton = new Button2(assets.getRegion("jinbifuhuo"), "jinbifuhuo");
		coinReviveButton.setSize(coinReviveButton.getWidth()*0.9f, coinReviveButton.getHeight()*0.9f);
		coinReviveButton.setPosition(AdConfig.screenWidth/2+15, panel.getY()+60, Align.bottomLeft);
		coinReviveButton.setClickListener(this);
		addActor(coinReviveButton);
		
		closeButton = new Button2(assets.getRegion("guanbi-anniu"), "close", SoundEffects.button);
		closeButton.setClickListener(this);
		closeButton.setPosition(panel.getX(Align.right), panel.getY(Align.top)+20, Align.topRight);
		addActor(closeButton);
		
		coinCounter = new CoinCounter(shop, true);
		coinCounter.setPosition(AdConfig.screenWidth/2, freeReviveButton.getTop()+40, Align.bottom);
		addActor(coinCounter);
		
		instance = this;
		// Shifts the whole dialog 100 px down after the layout above.
		moveBy(0, -100);
	}
	
	public final void setLevelId(int id)
	{
		levelId = id;
	}
	
	
	@Override
	public final void show()
	{
		super.show();
		
		MarbleGame.instance.showBanner(); //auto show banner
		// When online, both buttons sit 10 px either side of center; when offline, the free button
		// is hidden and the coin button is centered alone. Both buttons keep their current y.
		if(MarbleGame.instance.isOnline())
		{
			freeReviveButton.setVisible(true);
			freeReviveButton.setPosition(AdConfig.screenWidth/2-10, freeReviveButton.getY(), Align.bottomRight);
			coinReviveButton.setPosition(AdConfig.screenWidth/2+10, freeReviveButton.getY(), Align.bottomLeft);
		}else{
			freeReviveButton.setVisible(false);
			coinReviveButton.setPosition(AdConfig.screenWidth/2, freeReviveButton.getY(), Align.bottom);
		}
		
		revived = false;
		adPending = false;
		countdown = 6;
		// The action returns true to remove itself. The label shows the truncated value, so a
		// countdown of 5.4 shows 5. Once more than 5 s have been counted, the value drops below 1,
		// the dialog hides and the level exits, so 0 is never shown.
		addAction(new Action() { public boolean act(float delta) {
			//count down only while the shop is hidden and no ad is pending; done once revived or timed out
			if(revived)
				return true;
			if(!shop.isVisible() && !adPending)
			{
				countdown -= delta;
				if(countdown < 1)
				{
					hide();
					GameScreen.instance.exitLevel();
					return true;
				}else{
					countdownLabel.setValue((int)countdown);
				}
				return false;
			}else{
				return false;
			}
		} });
	}
	
	@Override
	public final void hide()
	{
		super.hide();
		
		MarbleGame.instance.showBanner(); //auto show banner
	}
	
	@Override
	protected final void drawContent(Batch batch, float parentAlpha)
	{
		super.drawContent(batch, parentAlpha);
		
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(background, 0, 0, AdConfig.screenWidth, AdConfig.screenHeight);
	}
	
	@Override
	public final void onClick(Named clicked) {
		if(freeReviveButton== clicked)		
		{
			final ReviveDialog dialog = this;
			// Pauses the countdown until the callback arrives, so the timer cannot exit the level
			// while the flag check is running.
			adPending = true;
			MarbleGame.instance.checkFlag("revive", new ValueCallback() { public void call(Object object) {
				// The callback value is cast to Boolean. On false the dialog stays open, and the
				// countdown resumes once adPending is cleared below.
				boolean enable = (Boolean)object;
				if(enable)
				{
					dialog.hide();
					GameScreen.instance.reviveBall();
					revived = true;
					MarbleGame.instance.logEvent("reviveLevelAd" + levelId);
				}
				adPending = false;
			} });
		}
		else if(coinReviveButton == clicked)
		{
			// A revive needs at least 1200 coins; 1199 shows the tip and changes nothing, while
			// 1500 leaves 300 after the flush.
			if(prefs.getInteger("coins", 0) < 1200)
			{
				FloatingText.showTip("Need more coins!", this);
			}else{
				prefs.putInteger("coins", prefs.getInteger("coins", 0)-1200).flush();
				hide();
				revived = true;
				GameScreen.instance.reviveBall();
				// Refreshed after the write so the counter shows the reduced balance.
				coinCounter.refreshCoins();
				
				MarbleGame.instance.logEvent("reviveLevelCoin" + levelId);
			}
		}
		else if(closeButton == clicked)
		{
			// Setting revived stops the countdown action, so it cannot call exitLevel a second
			// time.
			revived = true;
			hide();
			GameScreen.instance.exitLevel();
		}
	}
}

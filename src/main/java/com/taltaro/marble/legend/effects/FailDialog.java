/*
 * Lost-level dialog that lays out its panel, title and two buttons around the screen centre using
 * the AdConfig sizes, and stores itself in instance. show() keeps the dialog hidden until
 * GameScreen's full-ad step named "FailDialog" runs its callback; that callback reveals the dialog
 * and requests an interstitial. hide() brings the banner back. Each button hides the dialog before
 * going to level select or restarting the level.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;
import com.mivinia.common.ui.PanelGroup;

/**
 * Lost-level panel with menu and retry buttons; the static instance points at the most recently
 * built dialog.
 */
public final class FailDialog extends PanelGroup implements ItemClickListener
{
	private TextureCache assets = TextureCache.getInstance();
	private TextureRegion background;
	private Button2 retryButton, menuButton;
	
	/**
	 * Every new dialog replaces the previous value of this field.
	 */
	public static FailDialog instance;
	public FailDialog()
	{
		background = assets.getRegion("shadowbg");
		
		Image panel = new Image(assets.getRegion("jiesuan-di"));
		// The panel is centred 80 units above the middle of the screen.
		panel.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2+80, Align.center);
		addActor(panel);
		
		Image failTitle = new Image(assets.getRegion("failtitle"));
		failTitle.setPosition(AdConfig.screenWidth/2, panel.getTop()-110, Align.top);
		addActor(failTitle);
		
		retryButton = new Button2(assets.getRegion("retrybtn"), "retrybtn", SoundEffects.button);
		retryButton.setClickListener(this);
		// The two buttons sit 150 units above the panel's bottom edge, with a gap of 60 units
		// split evenly about the centre: retry's left edge is 30 to the right and menu's right
		// edge is 30 to the left.
		retryButton.setPosition(AdConfig.screenWidth/2+30, panel.getY()+150, Align.left);
		addActor(retryButton);
		
		menuButton = new Button2(assets.getRegion("menubtn"), "menubtn", SoundEffects.button);
		menuButton.setClickListener(this);
		menuButton.setPosition(AdConfig.screenWidth/2-30, panel.getY()+150, Align.right);
		addActor(menuButton);
		
		instance = this;
	}
	
	/**
	 * Stays hidden until GameScreen runs the "FailDialog" callback, as the other dialogs do.
	 */
	@Override
	public final void show()
	{
		super.show();
		
		final FailDialog dialog = this;
		// Hidden after super.show(), so only the callback below makes the dialog visible.
		setVisible(false);
		
		GameScreen.instance.showFullAd(new Callback() { public void call() {
			dialog.setVisible(true);
			MarbleGame.instance.showInterstitial();
		} }, "FailDialog");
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
		// The shade is stretched over the whole AdConfig screen and tinted with the dialog's
		// colour and alpha.
		batch.draw(background, 0, 0, AdConfig.screenWidth, AdConfig.screenHeight);
	}
	
	@Override
	public final void onClick(Named clicked) {
		if(menuButton == clicked)
		{
			// hide() runs before the screen changes, so the banner is shown again on the way out.
			hide();
			MarbleGame.instance.setScreen(new LevelSelectScreen());
		}
		
		if(retryButton == clicked)
		{
			hide();
			GameScreen.instance.restartLevel();
		}
	}
}

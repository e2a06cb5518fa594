/*
 * Pause overlay with a dimmed full-screen background, a panel and title, play and menu buttons,
 * and an animated label. show keeps the group invisible until GameScreen.showFullAd calls back;
 * the callback then reveals it, starts the label animation and requests an interstitial. hide
 * re-shows the banner. The constructor stores itself in the static instance, so the most recently
 * built dialog is the one other code reaches.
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
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.AnimatedTitle;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;
import com.mivinia.common.ui.PanelGroup;

public final class PauseDialog extends PanelGroup implements ItemClickListener
{
	private TextureCache assets = TextureCache.getInstance();
	private TextureRegion background;
	private Button2 playButton, menuButton;
	private AnimatedTitle pauseLabel;
	
	public static PauseDialog instance;
	public PauseDialog()
	{
		background = assets.getRegion("shadowbg");
		
		Image panel = new Image(assets.getRegion("jiesuan-di"));
		panel.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2+80, Align.center);
		addActor(panel);
		
		Image pauseTitle = new Image(assets.getRegion("pausetitle"));
		pauseTitle.setPosition(AdConfig.screenWidth/2, panel.getTop()-110, Align.top);
		addActor(pauseTitle);
		
		playButton = new Button2(assets.getRegion("nextbtn"), "playbtn", SoundEffects.button);
		playButton.setClickListener(this);
		// Play sits 30 px right of center and is left-aligned, mirroring the menu button 30 px
		// left of center and right-aligned, which leaves a 60 px gap between them.
		playButton.setPosition(AdConfig.screenWidth/2+30, panel.getY()+150, Align.left);
		addActor(playButton);
		
		menuButton = new Button2(assets.getRegion("menubtn"), "mainbtn", SoundEffects.button);
		menuButton.setClickListener(this);
		menuButton.setPosition(AdConfig.screenWidth/2-30, panel.getY()+150, Align.right);
		addActor(menuButton);
		
		pauseLabel = new AnimatedTitle(2, "pause", 50);
		pauseLabel.setPosition(AdConfig.screenWidth/2, panel.getY()-80, Align.center);
		addActor(pauseLabel);
		
		instance = this;
	}
	
	@Override
	public final void show()
	{
		super.show();
		
		final PauseDialog dialog = this;
		//hide all texts
		setVisible(false);
		
		// The callback runs later, so it reaches the dialog through the captured final reference,
		// and it null-checks the label before playing it.
		GameScreen.instance.showFullAd(new Callback() { public void call() {
			dialog.setVisible(true);
			
			if(dialog.pauseLabel != null)
				dialog.pauseLabel.play();	
			MarbleGame.instance.showInterstitial();
				//default interstitial ad
		} }, "PauseDialog");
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
		// The background takes the group's tint and alpha multiplied by parentAlpha, so fading the
		// panel also fades the dimming; it is stretched to the full screen size.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(background, 0, 0, AdConfig.screenWidth, AdConfig.screenHeight);
	}
	
	@Override
	public final void onClick(Named clicked) {
		// Play only resumes sounds and resets the ball through GameScreen; this branch does not
		// call hide.
		if(playButton== clicked)		
		{
			AudioManager.getInstance().resumeSounds();
			GameScreen.instance.resetBall();
		}
		
		if(menuButton == clicked)	
		{
			// Hides first, which re-shows the banner, then stops every sound before replacing the
			// screen with a new LevelSelectScreen.
			hide();
			AudioManager.getInstance().stopAllSounds();
			MarbleGame.instance.setScreen(new LevelSelectScreen());
		}
	}
}

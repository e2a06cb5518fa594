/*
 * Level-complete dialog that reveals up to three earned stars one after another, then shows the
 * retry, menu and next buttons. showWinResult hides the whole group, resets the flash images and
 * hides the buttons and score, then waits for GameScreen.showFullAd to call back before making the
 * dialog visible. The star count comes from the LevelData passed to setLevel, which must be set
 * before that callback runs; the int argument only sets the score text. Each button hides the
 * dialog and then hands control to GameScreen or to a new LevelSelectScreen.
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.level.LevelData;
import com.taltaro.marble.legend.menu.GameScreen;
import com.taltaro.marble.legend.menu.LevelSelectScreen;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.AnimatedTitle;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;
import com.mivinia.common.ui.PanelGroup;

public final class ResultDialog extends PanelGroup implements ItemClickListener
{
	private TextureCache assets = TextureCache.getInstance();
	private TextureRegion background;
	Image centerStar;
	private Image leftStar;
	Image rightStar;
	private FloatingText scoreLabel;
	private Button2 retryButton, menuButton, nextButton;
	private AnimatedTitle gamePassLabel;
	private Image leftFlash;
	Image centerFlash, rightFlash;
	LevelData level;
	
	public static ResultDialog instance;
	public ResultDialog()
	{
		MarbleGame.instance.getPreferences();
		background = assets.getRegion("shadowbg");
		// A full-screen size with a centered origin makes any scaling or rotation of the dialog
		// pivot around the middle of the screen.
		setSize(AdConfig.screenWidth, AdConfig.screenHeight);
		setOrigin(Align.center);
		
		Image halo = new Image(assets.getRegion("shengli-guanghuan"));
		halo.setOrigin(Align.center);
		halo.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2+200, Align.center);
		addActor(halo);
		// Rotating 30 degrees every 0.5 s gives a steady 60 degrees per second, repeating forever.
		halo.addAction(Actions.forever(Actions.rotateBy(30, 0.5f)));
		
		Image panel = new Image(assets.getRegion("jiesuan-di"));
		panel.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2+80, Align.center);
		addActor(panel);
		
		Image completeTitle = new Image(assets.getRegion("completetitle"));
		completeTitle.setPosition(AdConfig.screenWidth/2, panel.getTop()+40, Align.top);
		addActor(completeTitle);
		
		centerStar = new Image(assets.getRegion("star10"));
		centerStar.setPosition(AdConfig.screenWidth/2, completeTitle.getY()-80, Align.center);
		addActor(centerStar);
		
		leftStar = new Image(assets.getRegion("star10"));
		// The left and right stars are placed 60 px outside the center star's edges and 15 px
		// below its middle.
		leftStar.setPosition(centerStar.getX()-60, centerStar.getY(Align.center)-15, Align.center);
		addActor(leftStar);
		
		rightStar = new Image(assets.getRegion("star10"));
		rightStar.setPosition(centerStar.getX()+centerStar.getWidth()+60, centerStar.getY(Align.center)-15, Align.center);
		addActor(rightStar);
		
		Image coinIcon = GameUtils.newImage("jinbi-xianshi");
		coinIcon.setPosition(AdConfig.screenWidth/2-60, panel.getY(Align.center)-25, Align.center);
		addActor(coinIcon);
		
		scoreLabel = new FloatingText(false);
		// Placeholder text; showWinResult replaces it before the label becomes visible.
		scoreLabel.setText("X " + 999);
		scoreLabel.setPosition(AdConfig.screenWidth/2-20, panel.getY(Align.center)-37);
		addActor(scoreLabel);
		
		retryButton = new Button2(assets.getRegion("retrybtn"), "retrybtn", SoundEffects.button);
		retryButton.setClickListener(this);
		retryButton.setPosition(AdConfig.screenWidth/2, panel.getY()+120, Align.center);
		addActor(retryButton);
		
		menuButton = new Button2(assets.getRegion("menubtn"), "menubtn", SoundEffects.button);
		menuButton.setClickListener(this);
		// Menu's center is 70 px left of retry's left edge, and next's center is 70 px right of
		// retry's right edge; both share retry's vertical center.
		menuButton.setPosition(retryButton.getX()-70, retryButton.getY(Align.center), Align.center);
		addActor(menuButton);
		
		nextButton = new Button2(assets.getRegion("nextbtn"), "playbtn", SoundEffects.button);
		nextButton.setClickListener(this);
		nextButton.setPosition(retryButton.getX()+retryButton.getWidth()+70, retryButton.getY(Align.center), Align.center);
		addActor(nextButton);
		
		gamePassLabel = new AnimatedTitle(2, "gamepass", 50);
		gamePassLabel.setPosition(AdConfig.screenWidth/2, panel.getY()-80, Align.center);
		addActor(gamePassLabel);
		
		// The three flashes start stacked at screen center, and each one flies to its matching
		// star during the reveal.
		leftFlash = new Image(assets.getRegion("star11"));
		leftFlash.setOrigin(Align.center);
		leftFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		addActor(leftFlash);
		
		centerFlash = new Image(assets.getRegion("star11"));
		centerFlash.setOrigin(Align.center);
		centerFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		addActor(centerFlash);
		
		rightFlash = new Image(assets.getRegion("star11"));
		rightFlash.setOrigin(Align.center);
		rightFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		addActor(rightFlash);
		
		instance = this;
	}
	
	public final void showWinResult(int stars)
	{
		super.show();
		
		final ResultDialog dialog = this;
		//hide all texts
		setVisible(false);
		
		// This reset is needed on every show, because the previous reveal moved each flash onto
		// its star.
		leftFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		centerFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		rightFlash.setPosition(AdConfig.screenWidth/2, AdConfig.screenHeight/2, Align.center);
		leftFlash.setVisible(false);
		centerFlash.setVisible(false);
		rightFlash.setVisible(false);
		nextButton.setVisible(false);
		menuButton.setVisible(false);
		retryButton.setVisible(false);
		scoreLabel.setVisible(false);
		
		// The score text uses the argument, not level.getStars(); for example, showWinResult(3)
		// shows "X 3".
		scoreLabel.setText("X " + stars);
		
		GameScreen.instance.showFullAd(new Callback() { public void call() {
			dialog.setVisible(true);
			if(dialog.gamePassLabel != null)
				dialog.gamePassLabel.play();	
			MarbleGame.instance.showInterstitial();
			
			
			// Zero or fewer stars skip the animation and show the buttons at once.
			if(dialog.level.getStars() <= 0)
			{
				showButtons();
			}else{
				AudioManager.getInstance().playSound(SoundEffects.star);
				
				// Each flash appears, grows to 3x over 0.3 s with pow5 easing, holds for 0.2 s,
				// then shrinks to 1x while moving onto its star in 0.2 s, about 0.7 s per star.
				// Its final run step decides whether to chain the next flash. With 2 stars, for
				// example, the left and center flashes play for about 1.4 s, and the buttons
				// appear when the center one ends.
				leftFlash.addAction(Actions.sequence(
						Actions.visible(true),
						Actions.scaleTo(3, 3, 0.3f, Interpolation.pow5),
						Actions.delay(0.2f),
						Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(leftStar.getX(), leftStar.getY(), 0.2f)),
						Actions.run(new Runnable() { public void run() {
							// One star ends the chain here.
							if(dialog.level.getStars() < 2)
							{
								showButtons();
							}else{
								AudioManager.getInstance().playSound(SoundEffects.star);
								
								centerFlash.addAction(Actions.sequence(
										Actions.visible(true),
										Actions.scaleTo(3, 3, 0.3f, Interpolation.pow5),
										Actions.delay(0.2f),
										Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(centerStar.getX(), centerStar.getY(), 0.2f)),
										Actions.run(new Runnable() { public void run() {
											// Two stars end the chain here; three go on to the
											// right flash.
											if(dialog.level.getStars() < 3)
											{
												showButtons();
											}else{
												AudioManager.getInstance().playSound(SoundEffects.star);
												
												rightFlash.addAction(Actions.sequence(
														Actions.visible(true),
														Actions.scaleTo(3, 3, 0.3f, Interpolation.pow5),
														Actions.delay(0.2f),
														Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(rightStar.getX(), rightStar.getY(), 0.2f)),
														Actions.run(new Runnable() { public void run() {
															showButtons();
														} })
														));
											}
										} })
										));
							}
							}})
						));
			}
		} }, "WinDialog");
	}
	
	/**
	 * Every reveal path ends here, so the buttons and score stay hidden until the star animation
	 * finishes or is skipped.
	 */
	final void showButtons()
	{
		nextButton.setVisible(true);
		menuButton.setVisible(true);
		retryButton.setVisible(true);
		scoreLabel.setVisible(true);
	}
	
	public final void setLevel(LevelData level)
	{
		this.level = level;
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
		// Each branch hides first, which re-shows the banner. Next and retry then return to
		// GameScreen, while menu replaces the screen.
		if(nextButton== clicked)		
		{
			hide();
			GameScreen.instance.nextLevel();
		}
		
		if(menuButton == clicked)
		{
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

/*
 * Builds the title screen: on construction it loads level progress, restores sound and music
 * settings, loads audio, lays out the background, title, play, sound and music buttons and an
 * animated actor, and may show a full-screen home ad. show() routes input to the stage, refreshes
 * the audio icons and shows an ad if the home ad is not already up. Clicks arrive through onClick,
 * which opens level select or the more menu, or toggles sound and music.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.AnimatedActor;
import com.mivinia.common.ui.BaseScreen;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.GameStage;
import com.mivinia.common.ui.Named;
import com.taltaro.marble.legend.level.LevelManager;
import com.taltaro.marble.legend.sound.BgmSounds;
import com.taltaro.marble.legend.sound.SoundEffects;

public final class MainMenuScreen extends BaseScreen implements ItemClickListener {
	private TextureCache atlas = TextureCache.getInstance();
	private Preferences prefs = MarbleGame.instance.getPreferences();
	private GameStage stage;
	public static MainMenuScreen instance;

	private TextureRegion soundOnRegion, soundOffRegion;
	private TextureRegion musicOnRegion, musicOffRegion;

	private Button2 playButton, soundButton, musicButton;

	private AnimatedActor mainWidget;

	public MainMenuScreen() {
		// The first getInstance() call builds the level table and loads every map file, so
		// progress can then be read into it.
		LevelManager.getInstance();
		LevelManager.loadProgress();
		// Both settings default to on when no preference has been saved.
		AudioManager.getInstance().setSoundOn(prefs.getBoolean("SoundOn", true));
		AudioManager.getInstance().setMusicOn(prefs.getBoolean("MusicOn", true));
		AudioManager.getInstance().loadMusic(BgmSounds.bgMusic);
		AudioManager.getInstance().loadSounds(SoundEffects.arrow, SoundEffects.back, SoundEffects.bomb, SoundEffects.button, SoundEffects.caiQiu, SoundEffects.change, SoundEffects.combo1, SoundEffects.combo2, SoundEffects.combo3, SoundEffects.combo4, SoundEffects.combo5, SoundEffects.doorOpening, SoundEffects.gameOver, SoundEffects.gamePass, SoundEffects.lighting, SoundEffects.rolling, SoundEffects.star, SoundEffects.stoneClose, SoundEffects.path, SoundEffects.prop, SoundEffects.rewardCoin, SoundEffects.shoot, SoundEffects.slow, SoundEffects.luck);
		stage = new GameStage();
		stage.setupExitDialog(true, null, new Callback() {

			@Override
			public void call() {
				MarbleGame.instance.showAd();
			}
		});
		AudioManager.getInstance().playMusic(BgmSounds.bgMusic);

		soundOnRegion = atlas.getRegion("soundon");
		soundOffRegion = atlas.getRegion("soundoff");
		musicOnRegion = atlas.getRegion("musicon");
		musicOffRegion = atlas.getRegion("musicoff");

		Image background = GameUtils.newImage("mainbg");
		background.setPosition(AdConfig.screenWidth / 2, AdConfig.screenHeight / 2, Align.center);
		stage.addActor(background);

		Image title = new Image(atlas.getRegion("maintitle"));
		title.setPosition(AdConfig.screenWidth / 2, stage.getHeight(), Align.top);
		stage.addActor(title);

		playButton = new Button2(atlas.getRegion("playbtn"), "start", SoundEffects.button);
		playButton.setClickListener(this);
		playButton.setPosition((stage.getWidth() - playButton.getWidth()) / 2f, 180f);
		stage.addActor(playButton);

		if (!GameUtils.isIOS()) {
			Button2 moreButton = new Button2("images/more-XC.png", "more", SoundEffects.button);
			moreButton.setClickListener(this);
			moreButton.setPosition(0f, stage.getHeight(), Align.topLeft);
			stage.addActor(moreButton);
		}

		if (MarbleGame.instance.isBuyer()) {
			// For buyers the play button sits 40 lower, at y 140 instead of 180.
			playButton.moveBy(0f, -40f);
		}

		// The icon shows the state a tap will switch to: while sound is on, the button shows the
		// off image. show() and onClick keep the same rule.
		if (AudioManager.getInstance().isSoundOn()) {
			soundButton = new Button2(soundOffRegion, "btnSound", SoundEffects.button);
		} else {
			soundButton = new Button2(soundOnRegion, "btnSound", SoundEffects.button);
		}
		soundButton.setClickListener(this);
		soundButton.setPosition(1180f, 630f);
		stage.addActor(soundButton);

		if (AudioManager.getInstance().isMusicOn()) {
			musicButton = new Button2(musicOffRegion, "btnMusic", SoundEffects.button);
		} else {
			musicButton = new Button2(musicOnRegion, "btnMusic", SoundEffects.button);
		}
		musicButton.setClickListener(this);
		musicButton.setPosition(1080f, 630f);
		stage.addActor(musicButton);

		mainWidget = new AnimatedActor(1, "main", 40);
		mainWidget.setPosition(1140f, 100f);
		stage.addActor(mainWidget);

		// One-time gift: the first run sets tools_meteorite to 1 and records the flag, so later
		// runs skip this; each put is flushed at once.
		if (!prefs.getBoolean("giveToolsMeteorite", false)) {
			prefs.putInteger("tools_meteorite", 1).flush();
			prefs.putBoolean("giveToolsMeteorite", true).flush();
		}

		if (!MarbleGame.instance.isBuyer() && AdLoader2.isHomeFullAdEnabled()) {
			Gdx.app.log("fullAd", "adCount:" + prefs.getInteger("adCount", 0));
			if (prefs.getInteger("adCount", 0) > 0) // 第一次不显示
			{
				stage.showAdNow(new Callback() {
					@Override
					public void call() {
						// This callback plays the animated actor and shows the regular ad, the
						// same pair that show() runs when no home ad is visible.
						updateWidget();
						MarbleGame.instance.showAd();
					}
				}, "Home");
			}
			// The counter grows on every qualifying construction whether or not the ad was shown:
			// the first run stores 1 without an ad, and the second shows it and stores 2.
			prefs.putInteger("adCount", prefs.getInteger("adCount", 0) + 1).flush();
		}
		instance = this;
	}

	private void updateWidget() {
		if (mainWidget != null) {
			mainWidget.play();
		}
	}

	@Override
	public void show() {
		super.show();

		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(stage);

		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchBackKey(true);
		MarbleGame.instance.showBanner();
		// If the home ad is visible, the showAdNow callback does this work instead.
		if (!stage.isAdVisible()) {
			updateWidget();
			MarbleGame.instance.showAd();
		}
		// Icons are re-read from AudioManager on every show so they match its current state.
		if (AudioManager.getInstance().isSoundOn()) {
			soundButton.setRegion(soundOffRegion);
		} else {
			soundButton.setRegion(soundOnRegion);
		}
		if (AudioManager.getInstance().isMusicOn()) {
			musicButton.setRegion(musicOffRegion);
		} else {
			musicButton.setRegion(musicOnRegion);
		}
		MarbleGame.instance.syncProgress();
	}

	@Override
	public void resize(int width, int height) {
		// The true flag recenters the camera on the new viewport.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void render(float dt) {

		super.render(dt);
		stage.act();
		stage.draw();
	}

	@Override
	public void onClick(Named who) {
		// Buttons with ids are matched by id and the audio buttons by reference; the checks are
		// separate ifs, so each click is tested against all four.
		if ("start".equals(who.getId())) {
			// A new level select screen is created on each click.
			MarbleGame.instance.setScreen(new LevelSelectScreen());
		}

		if ("more".equals(who.getId())) {
			MarbleGame.instance.goToMenu();
		}

		if (who == soundButton) {
			if (AudioManager.getInstance().isSoundOn()) {
				AudioManager.getInstance().setSoundOn(false);
				soundButton.setRegion(soundOnRegion);
			} else {
				AudioManager.getInstance().setSoundOn(true);
				soundButton.setRegion(soundOffRegion);
			}
		}
		if (who == musicButton) {
			if (AudioManager.getInstance().isMusicOn()) {
				AudioManager.getInstance().setMusicOn(false);
				musicButton.setRegion(musicOnRegion);
			} else {
				AudioManager.getInstance().setMusicOn(true);
				musicButton.setRegion(musicOffRegion);
			}
		}
	}
}

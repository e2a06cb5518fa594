/*
 * Shows a centered logo on a white background, fades it in when shown, holds it, then replaces
 * itself with the main menu.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.AdConfig;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.BaseScreen;
import com.mivinia.common.ui.GameStage;

public final class SplashScreen extends BaseScreen {

	private Stage stage;
	private Image logoImage;
	public SplashScreen() {
		stage = new GameStage();
		logoImage = new Image(TextureCache.getInstance().getRegion("kuyou-logo.png"));
		// Placed 30 units above the screen center.
		logoImage.setPosition(AdConfig.screenWidth / 2, AdConfig.screenHeight / 2 + 30, Align.center);
		stage.addActor(logoImage);
	}

	@Override
	public void show() {
		super.show();
		MarbleGame.instance.showBanner();
		// Alpha starts at 0 so fadeIn goes from fully transparent; the sequence then takes 0.5 s
		// to fade, holds 1.5 s, and switches to MainMenuScreen about 2 s after show().
		logoImage.getColor().a=0;
		logoImage.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(1.5f), new Action() {
			@Override
			public boolean act(float dt) {
				MarbleGame.instance.setScreen(new MainMenuScreen());
				// Returning true marks the action finished, so it runs once.
				return true;
			}
		}));
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void render(float dt) {
		// Clears to opaque white each frame before drawing the stage.
		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act();
		stage.draw();
	}
}

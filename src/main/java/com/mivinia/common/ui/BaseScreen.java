package com.mivinia.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;

/**
 * Screen the menus and the game extend; render clears to black before the subclass draws.
 */
public abstract class BaseScreen extends ScreenAdapter {

	@Override
	public void render(float delta) {
		// Subclasses must call super.render before drawing, or the previous frame's colour buffer
		// stays.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
}

/*
 * Base class for overlay panels. A panel starts hidden, moves itself to the top of its parent's
 * children when shown, and draws a drawContent hook beneath its children.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class PanelGroup extends Group {
	
	public PanelGroup() {
		setZIndex(Integer.MAX_VALUE);
		// This call dispatches to subclass hide overrides, which run before the subclass fields
		// are assigned.
		hide();
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		drawContent(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}
	
	protected void drawContent (Batch batch, float parentAlpha) {
		
	}
	
	// While shown, swallows touches that miss every child so input does not reach actors behind it.
	@Override
	public Actor hit (float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		if (hit != null || !isVisible()) return hit;
		// The fallback has no bounds check, so a visible panel claims touches even outside its own
		// area.
		return this;
	}
	
	protected void show() {
		setZIndex(Integer.MAX_VALUE);
		setVisible(true);
	}
	
	protected void hide() {
		setVisible(false);
	}

}

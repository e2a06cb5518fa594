/*
 * Gives touch feedback by tinting the touched actor and all its descendants gray, and plays an
 * optional sound. On release it restores white and calls the click callback only if the release
 * point still hits the target.
 */
package com.mivinia.common.listener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.ui.Named;

public final class TouchTintListener extends InputListener {
	
	private Named item;
	private ItemClickListener callback;
	private String soundId;

	public TouchTintListener(Named item, ItemClickListener callback) {
		this(item, callback, null);
	}

	public TouchTintListener(Named item, ItemClickListener callback, String soundId) {
		this.item = item;
		this.callback = callback;
		this.soundId = soundId;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		setTint(event.getTarget(), Color.GRAY);
		
		// A null or empty sound id plays nothing.
		if (soundId != null && soundId.length() > 0) {
			AudioManager.getInstance().playSound(soundId);
		}
		
		// Returning true claims the touch, so scene2d also sends the matching touchUp to this
		// listener.
		return true;
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (event.getTarget().hit(x, y, true) != null) {
			if (callback != null) {
				callback.onClick(item);
			}
		}
		
		// The tint is restored whether or not the click fired, so dragging off the button and
		// releasing still clears the gray.
		setTint(event.getTarget(), Color.WHITE);
	}

	private void setTint(Actor target, Color color) {
		target.setColor(color);
		if (target instanceof Group) {
			for (Actor actor : ((Group)target).getChildren()) {
				setTint(actor, color);
			}
		}
	}

}

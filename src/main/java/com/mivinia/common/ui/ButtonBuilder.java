package com.mivinia.common.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * Chained setup of one actor for a GameStage; the chain ends by adding the actor somewhere.
 */
public final class ButtonBuilder<T extends Actor> {

	private final GameStage stage;
	/**
	 * setActor must come before any chained call, or that call throws NullPointerException.
	 */
	private T actor;

	public ButtonBuilder(GameStage stage) {
		this.stage = stage;
	}

	public final void setActor(T actor) {
		this.actor = actor;
	}

	public final ButtonBuilder<T> name(String name) {
		actor.setName(name);
		return this;
	}

	public final ButtonBuilder<T> origin(int align) {
		actor.setOrigin(align);
		return this;
	}

	public final ButtonBuilder<T> x(float x) {
		actor.setX(x);
		return this;
	}

	public final ButtonBuilder<T> position(float x, float y) {
		actor.setPosition(x, y);
		return this;
	}

	/** The Align point of the actor goes to (x, y). */
	public final ButtonBuilder<T> position(float x, float y, int align) {
		actor.setPosition(x, y, align);
		return this;
	}

	public final ButtonBuilder<T> size(float width, float height) {
		actor.setSize(width, height);
		return this;
	}

	public final ButtonBuilder<T> visible(boolean visible) {
		actor.setVisible(visible);
		return this;
	}

	public final ButtonBuilder<T> untouchable() {
		actor.setTouchable(Touchable.disabled);
		return this;
	}

	/** Tints the actor with the colour while it is pressed. */
	public final ButtonBuilder<T> pressedColor(final Color color) {
		// touchDown returns true so this listener also receives the matching touchUp. On release
		// the actor always goes back to white, whatever tint it had before.
		actor.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				actor.setColor(color);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				actor.setColor(Color.WHITE);
			}
		});
		return this;
	}

	/** Places the actor at the same Align point of the stage and adds it to the stage. */
	public final T align(int align) {
		// Left and bottom map to 0, right and top to the stage size, and anything else to the
		// middle. With Align.topRight, the actor's top-right corner lands on the stage's
		// top-right.
		float x = Align.isLeft(align) ? 0 : Align.isRight(align) ? stage.getWidth() : stage.getWidth() / 2;
		float y = Align.isBottom(align) ? 0 : Align.isTop(align) ? stage.getHeight() : stage.getHeight() / 2;
		actor.setPosition(x, y, align);
		return addToStage();
	}

	/** Adds the actor to the stage; the one caller animates the actor there. */
	public final T build() {
		return addToStage();
	}

	/**
	 * Every terminal call adds the same actor. Calling a second one re-parents it, because
	 * Group.addActor removes the actor from its previous parent.
	 */
	public final T addToStage() {
		stage.addActor(actor);
		return actor;
	}

	public final T addTo(Group group) {
		group.addActor(actor);
		return actor;
	}
}

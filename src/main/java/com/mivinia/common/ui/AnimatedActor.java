/*
 * Plays a sequence of frames taken from TextureCache. The constructor collects the regions name1,
 * name2 and so on, and sizes the actor to the first one. play() resets the clock, and act()
 * advances it until the given number of passes is over. While playing, draw() picks a looping
 * frame; otherwise it shows the final frame.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.assets.TextureCache;

/**
 * Frame animation from the regions name1, name2, ... (up to the first missing one). play() runs
 * it the given number of times; at rest it shows the last frame.
 */
public class AnimatedActor extends Actor {
	private Animation<TextureRegion> animation;
	private int loops;
	private float stateTime;
	private boolean playing = false;

	public AnimatedActor(int loops, String name, int frameMillis) {
		Array<TextureRegion> frames = new Array<>();
		// Collection stops at the first null region, so name1 must exist; with no frames,
		// frames.first() below fails.
		for (TextureRegion r; (r = TextureCache.getInstance().getRegion(name + (frames.size + 1))) != null;) {
			frames.add(r);
		}
		this.loops = loops;
		// frameMillis is turned into seconds. For example, 100 ms becomes 0.1 s a frame, so five
		// frames make one pass of 0.5 s.
		animation = new Animation<>(frameMillis / 1000f, frames.toArray(TextureRegion.class));
		setSize(frames.first().getRegionWidth(), frames.first().getRegionHeight());
		setOrigin(Align.center);
	}

	public final void play() {
		stateTime = 0;
		playing = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		stateTime += delta;
		// Once playing is false it stays false until play(). With loops 2 and a 0.5 s pass,
		// playing ends when stateTime reaches 1.0 s.
		playing = playing && stateTime < loops * animation.getAnimationDuration();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		TextureRegion frame = playing ? animation.getKeyFrame(stateTime, true) : animation.getKeyFrames()[animation.getKeyFrames().length - 1];
		batch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}

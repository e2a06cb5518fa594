package com.mivinia.common.ui;

/**
 * Dialog title animation, played each time its dialog shows.
 */
public final class AnimatedTitle extends AnimatedActor {

	/**
	 * Behaviour is the same as AnimatedActor; this subclass only gives the title its own type.
	 */
	public AnimatedTitle(int loops, String name, int frameMillis) {
		super(loops, name, frameMillis);
	}
}

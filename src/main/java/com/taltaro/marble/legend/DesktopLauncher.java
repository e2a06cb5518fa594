package com.taltaro.marble.legend;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.mivinia.common.MarbleGame;

/**
 * Desktop start: runs the game in a 1280×720 LWJGL3 window with the desktop platform.
 */
public final class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Marble Legend");
		// This matches the 1280x720 size in AdConfig; change both together to keep the landscape
		// aspect.
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new MarbleGame(new DesktopPlatform()), config);
	}
}

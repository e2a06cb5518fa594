/*
 * Loads bitmap fonts on first request by resolving the key as a file path, and keeps each font for
 * reuse until dispose frees them all and drops the singleton.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashMap;
import java.util.Map;

public final class FontCache {
	
	private static FontCache instance;
	private HashMap<String, BitmapFont> fonts;

	private FontCache() {
		this.fonts = new HashMap<String, BitmapFont>();
	}
	
	public static FontCache getInstance() {
		if (FontCache.instance == null) FontCache.instance = new FontCache();
		return FontCache.instance;
	}
	
	public final BitmapFont getFont(String key) {
		BitmapFont font = null;
		if (this.fonts.containsKey(key)) {
			font = this.fonts.get(key);
		}
		else {
			// The false flag leaves the font unflipped, which suits scene2d's y-up coordinates.
			font = new BitmapFont(TextureCache.resolveFile(key), false);
			this.fonts.put(key, font);
		}
		return font;
	}
	
	public final void dispose() {
		try {
			for (Map.Entry<String, BitmapFont> entry : this.fonts.entrySet()) {
				entry.getValue().dispose();
			}
			FontCache.instance = null;
		} catch (Exception e) {
		}
	}
	
}

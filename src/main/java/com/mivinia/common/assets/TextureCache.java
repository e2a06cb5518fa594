/*
 * Turns image keys into texture regions and caches each result. A key is tried first as a region
 * name in an atlas loaded on first need, then as the path of a standalone image file. resolveFile
 * is static and the other asset classes also use it to locate files. reset drops the singleton, so
 * the next getInstance starts with an empty cache and loads the atlas again.
 */
package com.mivinia.common.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;

public final class TextureCache {
	
	private static TextureCache instance = null;
	private HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
	private TextureAtlas atlas;
	
	private TextureCache() {}
	
	private TextureAtlas loadAtlas() {
		// A failed load leaves atlas null, so each later cache miss tries the atlas again before
		// falling back to files.
		if (atlas == null) {
			try {
				atlas = new TextureAtlas(resolveFile("images/game.atlas"));
				Texture t = atlas.getTextures().iterator().next();
				// Nearest filtering keeps pixels sharp when scaled. It is set here on the first
				// atlas page texture only.
				t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			} catch (Exception e) {
				atlas = null;
			}
		}
		return atlas;
	}
	
	public static TextureCache getInstance() {
		if (TextureCache.instance == null) TextureCache.instance = new TextureCache();
		return TextureCache.instance;
	}
	
	public final TextureRegion getRegion(String key) {
		TextureRegion region = null;
		if (this.regions.containsKey(key)) {
			region = this.regions.get(key);
		} else {
			TextureAtlas at = loadAtlas();
			if (at != null) {
				region = at.findRegion(key);
				if (region != null) {
					regions.put(key, region);
					return region;
				}
			}
			FileHandle file = resolveFile(key);
			// If neither the atlas nor a file has the key, null is returned and nothing is cached,
			// so a later call tries again.
			if (file != null && file.exists()) {
				Texture texture = new Texture(file);
				region = new TextureRegion(texture);
				regions.put(key, region);
			}
		}
		return region;
	}

	public static FileHandle resolveFile(String filename) {
		FileHandle file;
		switch (Gdx.app.getType()) {
		case Desktop:
			// On desktop, files under the local "resource" folder override the bundled ones.
			String wd = Gdx.files.getLocalStoragePath();
			file = new FileHandle(wd + "/resource/" + filename);
			if (!file.exists()) {
				file = Gdx.files.internal(filename);
			}
			break;
		default:
			file = Gdx.files.internal(filename);
		}
		return file;
	}
	
	public static void reset() {
		instance = null;
	}
}

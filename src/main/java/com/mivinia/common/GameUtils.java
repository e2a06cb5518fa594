package com.mivinia.common;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.StreamUtils;
import com.mivinia.common.assets.TextureCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Static helpers: images, text parsing, HTTP, the track curve sampler and the score rules.
 */
public final class GameUtils {
	/** Table points per curve when measuring its length. */
	private static final int SEGMENTS = 200;
	/**
	 * This is shared scratch state for setupCurve and curveSample. Only one curve is set up at a
	 * time, and calls from two threads must not interleave.
	 */
	private static final Vector2 p0 = new Vector2(), p1 = new Vector2(), p2 = new Vector2(), tmp = new Vector2();
	/** Arc length from the curve start at each table point. */
	private static final FloatArray lengths = new FloatArray();
	private static int step;
	/**
	 * The 1x1 white texture is created on the first newRect and shared by every rect, so the image
	 * colour alone gives the fill colour. Nothing here disposes it.
	 */
	private static Texture white;

	private GameUtils() {}

	/** Image of a TextureCache region with its origin centred. */
	public static Image newImage(String key) {
		Image image = new Image(TextureCache.getInstance().getRegion(key));
		image.setOrigin(Align.center);
		return image;
	}

	/** Solid rectangle of the given size and colour. */
	public static Image newRect(float width, float height, Color color) {
		if (white == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			white = new Texture(pixmap);
			pixmap.dispose();
		}
		Image image = new Image(white);
		image.setSize(width, height);
		image.setColor(color);
		return image;
	}

	/** Body of an HTTP GET, or null when the request fails. */
	public static String httpGet(String url, String charset) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return StreamUtils.copyStreamToString(in, 1024, charset);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure gives null, including a 4xx or 5xx status, because getInputStream throws
			// for those.
			return null;
		}
	}

	/** Splits on the literal separator; trailing empty parts are dropped, as String.split does. */
	public static String[] split(String text, String separator) {
		// Pattern.quote makes characters such as '|' or '.' literal, so split("a|b", "|") gives
		// ["a", "b"].
		return text.split(Pattern.quote(separator));
	}

	/**
	 * Null text and unparsable text both give the default. Surrounding whitespace is trimmed
	 * first.
	 */
	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float parseFloat(String text, float defaultValue) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** "true" or "false" in any case; anything else gives the default. */
	public static boolean parseBoolean(String text, boolean defaultValue) {
		String value = text == null ? "" : text.trim().toLowerCase();
		// Only an exact "false" (any case) overrides a true default, so parseBoolean("yes", true)
		// gives true.
		return value.equals("true") || (!value.equals("false") && defaultValue);
	}

	/** True when running on iOS. */
	public static boolean isIOS() {
		return Gdx.app.getType() == ApplicationType.iOS;
	}

	/**
	 * Sets up the quadratic curve from anchor to tail pulled towards guide, to be sampled every
	 * `spacing` units of arc length, and returns how many samples curveSample gives (1..count).
	 */
	public static int setupCurve(Point anchor, Point guide, Point tail, int spacing) {
		p0.set(anchor.x, anchor.y);
		p1.set(guide.x, guide.y);
		p2.set(tail.x, tail.y);
		step = spacing;
		lengths.clear();
		lengths.add(0);
		Vector2 last = new Vector2(p0);
		// This builds the table of cumulative chord lengths at 201 evenly spaced t values.
		// lengths.get(k) is the length up to t = k / 200, and the last entry is the total.
		for (int k = 1; k <= SEGMENTS; k++) {
			Bezier.quadratic(tmp, k / (float) SEGMENTS, p0, p1, p2, new Vector2());
			lengths.add(lengths.peek() + last.dst(tmp));
			last.set(tmp);
		}
		// The count is truncated: a curve 95 units long with spacing 10 gives 9 samples. spacing
		// must be positive.
		return (int) (lengths.peek() / step);
	}

	/**
	 * Sample i (from 1) of the curve set up last: [x, y, angle in degrees of the direction of
	 * travel, counter-clockwise from +x], i * step along the curve; null past its end.
	 */
	public static Array<Float> curveSample(float i) {
		float s = i * step;
		// Because s must be above 0, i = 0 and negative i give null. The last valid sample may
		// fall anywhere up to the curve end.
		if (s <= 0 || s > lengths.peek()) {
			return null;
		}
		int k = 1;
		// This finds the first table point at or past s. The scan stops by index 200 because s
		// never exceeds the last entry.
		while (lengths.get(k) < s) {
			k++;
		}
		// t is interpolated linearly inside the segment. With k = 10 and s 30% of the way through
		// that segment, t = (9 + 0.3) / 200 = 0.0465.
		float t = (k - 1 + (s - lengths.get(k - 1)) / (lengths.get(k) - lengths.get(k - 1))) / SEGMENTS;
		Vector2 at = Bezier.quadratic(new Vector2(), t, p0, p1, p2, new Vector2());
		Vector2 dir = Bezier.quadratic_derivative(new Vector2(), t, p0, p1, p2, new Vector2());
		Array<Float> sample = new Array<>(3);
		sample.add(at.x);
		sample.add(at.y);
		// angleDeg returns 0..360, counter-clockwise from +x. The derivative points in the
		// direction from anchor towards tail.
		sample.add(dir.angleDeg());
		return sample;
	}

	/** The point (x, y) rotated counter-clockwise by deg degrees about (cx, cy). */
	public static Vector2 rotateAround(float x, float y, float cx, float cy, float deg) {
		return new Vector2(x, y).rotateAroundDeg(new Vector2(cx, cy), deg);
	}

	/** Points one shot adds to the level target: 30 at world 1 level 1, one more per level, 20 more per world. */
	public static int pointsPerShot(int world, int level) {
		// World 2, level 3 gives 30 + 20 + 2 = 52.
		return 30 + (world - 1) * 20 + (level - 1);
	}

	/** Coins for winning a level with the given stars: 20 a star. */
	public static int winCoins(int stars) {
		// The star count is not clamped. For example, 3 stars give 60.
		return stars * 20;
	}

	/** The first frames followed by the second. */
	public static TextureRegion[] concat(TextureRegion[] first, TextureRegion[] second) {
		TextureRegion[] joined = new TextureRegion[first.length + second.length];
		System.arraycopy(first, 0, joined, 0, first.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}
}

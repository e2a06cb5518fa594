package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.mivinia.common.assets.TextureCache;

/**
 * Obstacle image placed over the track from a layout file. Each range is a span of track indexes
 * with a flag: non-zero (the default) where the track runs under the image, so marbles there are
 * drawn behind it and cannot be hit; zero where the track runs over it, so marbles are drawn in
 * front.
 */
public final class GateActor extends Image
{
	/** Triples of first index, last index and under flag. */
	private IntArray ranges = new IntArray();
	private Vector2 probe = new Vector2();
	
	public GateActor(String name)
	{
		super(TextureCache.getInstance().getRegion(name));
		setName(name);
		setOrigin(Align.center);
	}
	
	public final void addRange(int first, int last, int under)
	{
		// Nothing checks that first <= last; a reversed range matches no index.
		ranges.add(first, last, under);
	}
	
	/** True inside a range where the track runs under the gate. */
	public final boolean isInEntry(int index)
	{
		return inRange(index, true);
	}
	
	/** True inside a range where the track runs over the gate. */
	public final boolean isInExit(int index)
	{
		return inRange(index, false);
	}
	
	private boolean inRange(int index, boolean under)
	{
		for(int i = 0; i < ranges.size; i += 3)
		{
			// Ranges may overlap, and any matching triple wins. With (10,40,1) and (30,50,0),
			// index 35 counts as both entry and exit.
			if(index >= ranges.get(i) && index <= ranges.get(i+1) && (ranges.get(i+2) != 0) == under)
				return true;
		}
		return false;
	}
	
	/**
	 * Whether any track point lies on the gate's rotated image; a gate that misses its track has
	 * nothing to cover.
	 */
	public final boolean crossesBounds(Array<Array<Float>> path)
	{
		for(int i = 0; i < path.size; i++)
		{
			// The loop stops at the first covered point.
			if(covers(path.get(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * Logs each track index where the track enters or leaves the gate's image, the numbers the
	 * layout file's ranges are written from.
	 */
	public final void logEdgeCrossings(Array<Array<Float>> path)
	{
		// The scan starts outside, so a track that begins on the gate logs "enter 0".
		boolean inside = false;
		for(int i = 0; i < path.size; i++)
		{
			if(covers(path.get(i)) != inside)
			{
				inside = !inside;
				Gdx.app.log("GateActor", getName() + (inside ? " enter " : " exit ") + i);
			}
		}
	}
	
	/** The gate must already be placed in the track's coordinate space (the stage root). */
	private boolean covers(Array<Float> point)
	{
		// parentToLocalCoordinates undoes position, scale and rotation, so the test below is
		// against the unrotated image rectangle.
		parentToLocalCoordinates(probe.set(point.get(0), point.get(1)));
		// The bounds are half-open: a point exactly on the right or top edge counts as outside.
		return probe.x >= 0 && probe.x < getWidth() && probe.y >= 0 && probe.y < getHeight();
	}
}

package com.mivinia.common;

/**
 * Integer x, y pair; level files fill it from {"x":..,"y":..}.
 */
public final class Point {
	/**
	 * Fields are public and mutable. toString prints "(3,4)" with no spaces.
	 */
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}

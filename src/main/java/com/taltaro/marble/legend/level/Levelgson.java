/*
 * Mirrors a level JSON file for Gson; field names must match the keys, and the initial values
 * stand when a key is missing.
 */
package com.taltaro.marble.legend.level;

import com.mivinia.common.Point;

public class Levelgson {
	public int popNum = 5;
	public int speed = 50;
	public int num = 50;
	public int shootType=0;
	public Point pos[];
	public Point rail1[];
	public Point rail2[];
	public int ballNum;
	@Override
	public String toString() {
		return "Levelgson:"+this.popNum+","+this.speed+","+this.num+","+this.pos+","+this.shootType+","+this.ballNum+","+this.rail1+","+this.rail2;
	}
	
}

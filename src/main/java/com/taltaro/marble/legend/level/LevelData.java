/*
 * Holds one level's layout and the player's progress on it. load() reads the level's JSON file
 * through Gson into a Levelgson, copies its fields here and flips the rail y values. LevelManager
 * fills the progress fields (stars, best score, lock, completion) from preferences and writes them
 * back.
 */
package com.taltaro.marble.legend.level;

import com.google.gson.Gson;
import com.mivinia.common.AdConfig;
import com.mivinia.common.Point;
import com.mivinia.common.assets.TextureCache;

public final class LevelData {
	private int world = 1;
	private int levelNum = 1;
	private int popNum = 5;
	private int speed = 50;
	private int num = 100;
	private int ballNum=4;
	private int shootType=0;
	private Point[] points;
	private Point[] rail1Points;
	private Point[] rail2Points;
	private int stars = 0;
	private boolean locked = false;
	private int bestScore = 0;
	private int maxStars = 0;
	private boolean completed = true;
	public LevelData(int world, int levelNum){
		this.world = 1;
		this.levelNum =levelNum;
	}
	
	public final void load(){
		Gson gson = new Gson();
		// The file number is (world-1)*20+levelNum, so world 1 with levelNum 3 reads
		// maps/level3.json; the whole file is read as one string.
		String json = TextureCache.resolveFile("maps/level"+((world-1)*20+levelNum)+".json").readString();
		// Keys missing from the JSON keep Levelgson's initial values, not this class's: an absent
		// num gives 50 rather than 100, and an absent ballNum gives 0.
		Levelgson levelgson = gson.fromJson(json, Levelgson.class);
		this.speed=levelgson.speed;
		this.num=levelgson.num;
		this.popNum=levelgson.popNum;
		this.points=levelgson.pos;
		this.rail1Points=levelgson.rail1;
		this.rail2Points=levelgson.rail2;
		this.ballNum=levelgson.ballNum;
		this.shootType=levelgson.shootType;
		// flip rail y coordinates within the 720-high screen
		if(this.rail1Points!=null){
			for(int i=0; i<rail1Points.length; i++){
				rail1Points[i].y = AdConfig.height-rail1Points[i].y;
			}
		}
		if(this.rail2Points!=null){
			for(int i=0; i<rail2Points.length; i++){
				rail2Points[i].y = AdConfig.height-rail2Points[i].y;
			}
		}
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getWorld(){
		return this.world;
	}
	public int getBallNum(){
		return this.ballNum;
	}
	public int getShootType(){
		return this.shootType;
	}
	/**
	 * Keeps only the highest value passed; a lower or equal one leaves it unchanged, and
	 * updateBestScore follows the same rule.
	 */
	public void updateMaxStars(int stars) {
		if (stars > maxStars)
			maxStars = stars;
	}

	public void updateBestScore(int score) {
		if (score > bestScore)
			bestScore = score;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getBestScore() {
		return bestScore;
	}

	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
	
	public int getPopNum(){
		return this.popNum;
	}
	
	/**
	 * Stored in thousandths: a speed of 50 returns 0.05f.
	 */
	public float getSpeed(){
		return this.speed/1000f;
	}
	
	public int getLevelNum(){
		return levelNum;
	}
	
	public int getNum(){
		return this.num;
	}
	public Point[] getPos(){
		return this.points;
	}
	public Point[] getRail1(){
		return this.rail1Points;
	}
	public Point[] getRail2(){
		return this.rail2Points;
	}
	
};

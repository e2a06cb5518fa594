/*
 * Holds the asset paths of the game's sound effects as static strings; ItemSlot plays change when
 * two marbles swap numbers.
 */
package com.taltaro.marble.legend.sound;

/**
 * The fields are public and not final, so assigning one changes the path seen by every later
 * lookup.
 */
public final class SoundEffects {
	public static String gameOver = "sound/gameover.mp3";
	public static String gamePass = "sound/gamepass.mp3";
	public static String combo1 = "sound/combo1.mp3";
	public static String combo2 = "sound/combo2.mp3";
	public static String combo3 = "sound/combo3.mp3";
	public static String combo4 = "sound/combo4.mp3";
	public static String combo5 = "sound/combo5.mp3";
	public static String shoot = "sound/shoot.mp3";
	public static String change = "sound/change.mp3";
	public static String rolling = "sound/rolling.mp3";
	public static String star = "sound/star.mp3";
	public static String button = "sound/button.mp3";
	public static String back = "sound/back.mp3";
	public static String bomb = "sound/bomb.mp3";
	public static String caiQiu = "sound/caiqiu.mp3";
	public static String lighting = "sound/lighting.mp3";
	public static String path = "sound/path.mp3";
	public static String prop = "sound/prop.mp3";
	public static String slow = "sound/slow.mp3";
	public static String luck = "sound/yunshi.mp3";
	public static String doorOpening = "sound/dooropening.mp3";
	public static String stoneClose = "sound/stoneclose.mp3";
	public static String rewardCoin = "sound/rewardcoin.mp3";
	public static String arrow = "sound/arrow.mp3";

}

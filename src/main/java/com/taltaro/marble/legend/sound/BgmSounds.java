/*
 * Holds the asset path of the background music track.
 */
package com.taltaro.marble.legend.sound;

public final class BgmSounds {
    public static String bgMusic = "sound/bg.mp3"; 
}

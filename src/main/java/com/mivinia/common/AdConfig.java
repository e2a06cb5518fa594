package com.mivinia.common;

/**
 * Layout and ad settings: one virtual 1280x720 landscape size and the default house-ad lists.
 */
public final class AdConfig
{
  public static int width = 1280;
  public static int height = 720;
  /**
   * WIDTH, screenWidth and screenHeight copy width and height once, at class load. Changing width
   * or height later does not update them.
   */
  public static int WIDTH = width;
  public static int screenWidth = width;
  public static int screenHeight = height;
  /** Keeps the virtual aspect on other screen shapes (GameStage letterboxes the root). */
  public static boolean fitScreen = true;
  /** 0 landscape, 1 portrait. */
  public static int orientation = 0;
  /** Part of full-ad file names; raising it makes older cached files stale. */
  public static int version = 1;

  public static String iconAdDefault = "";
  public static String fullAdDefault = "";
  public static String bannerAdDefault = "";
  public static String nativeAdDefault = "";
}

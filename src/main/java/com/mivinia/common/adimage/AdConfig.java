package com.mivinia.common.adimage;

public final class AdConfig
{
  public static String iconAdDefault = "";
  public static String fullAdDefault = "";
  public static String bannerAdDefault = "";
  public static String nativeAdDefault = "";
}

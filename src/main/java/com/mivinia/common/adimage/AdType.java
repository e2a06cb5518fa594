/*
 * The four ad kinds AdLoader2 passes to the image cache and downloader.
 */
package com.mivinia.common.adimage;

public enum AdType
{
  fullAd, 
  iconAd, bannerAd, 
  nativeAd;
}

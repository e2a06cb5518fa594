/*
 * Keeps the four house-ad name lists (icon, full, banner, native) and fills them from two sources.
 * loadDefaultConfig reads the bundled adConfig.txt defaults and any lists saved in preferences,
 * then has the listed images copied; loadConfigFromServer fetches the same four lists plus
 * key:value settings on a background thread and has new or uncached images downloaded. Both paths
 * go through one loader per ad kind, and each loader saves its list text to preferences, so the
 * next loadDefaultConfig starts from the last fetched list. The settings stored by the server
 * fetch are what isHomeFullAdEnabled, isInGameFullAdEnabled and getIosAppId read back.
 */
package com.mivinia.common.adimage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.mivinia.common.AdConfig;
import com.mivinia.common.AppInfo;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.assets.TextureCache;

import java.util.HashMap;

public final class AdLoader2
{
  /**
   * Each of these four arrays holds ad names in the order of their list lines; it stays null until
   * a load of that kind succeeds, and a failed load leaves the previous array in place.
   */
  public static String[] iconAds = null;
  public static String[] fullAds = null;
  public static String[] bannerAds = null;
  public static String[] nativeAds = null;

  private static boolean configLoaded = false;

  /**
   * True only when the stored showHomeFullAd setting is exactly "true" and the game reports a
   * reward ready; a missing setting counts as "true", and a server line showHomeFullAd:false turns
   * the check off.
   */
  public static boolean isHomeFullAdEnabled()
  {
    return "true".equals(MarbleGame.instance.getPreferences().getString("showHomeFullAd", "true")) && MarbleGame.instance.isRewardReady();
  }

  /**
   * Same rule as the home check, keyed on showInGameFullAd.
   */
  public static boolean isInGameFullAdEnabled()
  {
    return "true".equals(MarbleGame.instance.getPreferences().getString("showInGameFullAd", "true")) && MarbleGame.instance.isRewardReady();
  }

  /**
   * On iOS returns the setting named adId plus "_iosappid", or a fixed fallback when none was
   * stored; on every other platform returns an empty string.
   */
  public static String getIosAppId(String adId)
  {
    return Gdx.app.getType() == Application.ApplicationType.iOS ? MarbleGame.instance.getPreferences().getString(adId + "_iosappid", "xxxxxxx") : "";
  }

  public static void log(String tag, String message) {
    Gdx.app.log(tag, message);
  }

  public static void logError(String tag, String message, Throwable t) {
    Gdx.app.error(tag, message, t);
  }

  /**
   * Returns at once; the lists and preferences change later, from the new thread.
   */
  public static void loadConfigFromServer()
  {
    new Thread() {
      @Override
      public final void run() {
        try {
          Preferences preferences = MarbleGame.instance.getPreferences();
          String response = GameUtils.httpGet("https://ads.example/showad4.jsp?plat=" + AppInfo.platform + "&imei=" + AppInfo.imei + "&fx=" + AppInfo.fx + "&is_buy=" + false, "UTF-8");

          // Sections: icon, full, banner and native ad lists, then key:value settings
          String[] adConfigTxts = GameUtils.split(response, "****");

          // Each section sits in its own try, so a short response or a bad section skips only that
          // part and the other sections still load.
          try {
            // Settings come from the fifth section, one key:value per line; for example
            // showHomeFullAd:false is stored as the string "false" under showHomeFullAd, and only
            // the first two parts of a split line are used.
            String config = adConfigTxts[4].replace("\r", "");
            String[] adsConfigs = GameUtils.split(config, "\n");

            for(int i = 0; i < adsConfigs.length; i++) {
              String[] adConfig = GameUtils.split(adsConfigs[i], ":");
              preferences.putString(adConfig[0], adConfig[1]);
              AdLoader2.log("AdLoader - loadConifg - ", adConfig[0] + " " + adConfig[1]);
            }

            // One flush after the loop persists all settings stored above; an exception on any
            // line ends the loop before this flush.
            preferences.flush();
          }
          catch (Exception e)
          {
          }

          try
          {
            String iconAdTxt = adConfigTxts[0].replace("\r", "");

            String[] loadedIconAds = AdLoader2.loadIconAds(iconAdTxt, true);
            // A null result means the loader failed, so the old list is kept rather than cleared.
            if (loadedIconAds != null) {
              AdLoader2.iconAds = loadedIconAds;
            }
          }
          catch (Exception e)
          {
          }

          try
          {
            String fullAdTxt = adConfigTxts[1].replace("\r", "");

            String[] loadedFullAds = AdLoader2.loadFullAds(fullAdTxt, true);
            if (loadedFullAds != null) {
              AdLoader2.fullAds = loadedFullAds;
            }
          }
          catch (Exception e)
          {
          }

          try
          {
            String bannerAdTxt = adConfigTxts[2].replace("\r", "");
            String[] loadedBannerAds = AdLoader2.loadBannerAds(bannerAdTxt, true);
            if (loadedBannerAds != null) {
              AdLoader2.bannerAds = loadedBannerAds;
            }

          }
          catch (Exception e)
          {
          }

          try
          {
            String nativeAdTxt = adConfigTxts[3].replace("\r", "");
            String[] loadedNativeAds = AdLoader2.loadNativeAds(nativeAdTxt, true);
            if (loadedNativeAds != null)
              AdLoader2.nativeAds = loadedNativeAds;
          }
          catch (Exception e)
          {
          }
        } catch (Exception e) { AdLoader2.logError("AdLoader-loadConifg", "", e); }
      }
    }
    .start();
  }

  /**
   * Runs on the calling thread; if the bundled file cannot be read, the error is logged and the
   * AdConfig defaults keep whatever values they had.
   */
  public static void loadDefaultConfig()
  {
    try {
      FileHandle f = TextureCache.resolveFile("adimages/adConfig.txt");
      String adConfigTxts = f.readString("UTF-8");

      // The bundled file uses the same "****" sections as the server response, but only the first
      // four are read here.
      String[] adConfig = GameUtils.split(adConfigTxts, "****");

      try {
        AdConfig.iconAdDefault = adConfig[0].replace("\r", "");
      } catch (Exception e) {
      }
      try {
        AdConfig.fullAdDefault = adConfig[1].replace("\r", "");
      } catch (Exception e) {
      }
      try {
        AdConfig.bannerAdDefault = adConfig[2].replace("\r", "");
      } catch (Exception e) {
      }
      try {
        AdConfig.nativeAdDefault = adConfig[3].replace("\r", "");
      } catch (Exception e) {
      }
    }
    catch (Exception e) {
      logError("AdLoader-loadConfigFromTxt", "", e);
    }

    AdImageLoader.textureCache = new HashMap();

    ///// Icon Ads /////
    Preferences preferences = MarbleGame.instance.getPreferences();
    String iconAdConfig = AdConfig.iconAdDefault;
    // A list saved by an earlier load wins over the bundled default; with nothing saved, iOS gets
    // an empty string and skips the icon list, while other platforms fall back to the bundled
    // list.
    iconAdConfig = preferences.getString("iconAdListNew", Gdx.app.getType() == Application.ApplicationType.iOS ? "" : iconAdConfig);
    if (iconAdConfig != null && iconAdConfig.length() > 0) {
      // Saved lists have their lines joined by "#", so they are split back into lines; isNew false
      // makes the loader copy images instead of downloading.
      iconAds = loadIconAds(iconAdConfig.replace("#", "\n"), false);
    }

    //// Full Ads ///
    String fullAdConfig = AdConfig.fullAdDefault;
    // Same choice between saved list and bundled default as for icons, here and for banner and
    // native below.
    fullAdConfig = preferences.getString("fullAdListNew", Gdx.app.getType() == Application.ApplicationType.iOS ? "" : fullAdConfig);
    if (fullAdConfig != null && fullAdConfig.length() > 0) {
      fullAds = loadFullAds(fullAdConfig.replace("#", "\n"), false);
    }

    //// Banner Ads ////
    String bannerAdConfig = AdConfig.bannerAdDefault;
    bannerAdConfig = preferences.getString("bannerAdListNew", Gdx.app.getType() == Application.ApplicationType.iOS ? "" : bannerAdConfig);
    if (bannerAdConfig != null && bannerAdConfig.length() > 0) {
      bannerAds = loadBannerAds(bannerAdConfig.replace("#", "\n"), false);
    }

    //// Native Ads ////
    String nativeAdConfig = AdConfig.nativeAdDefault;
    nativeAdConfig = preferences.getString("nativeAdListNew", Gdx.app.getType() == Application.ApplicationType.iOS ? "" : nativeAdConfig);
    if (nativeAdConfig != null && nativeAdConfig.length() > 0)
      nativeAds = loadNativeAds(nativeAdConfig.replace("#", "\n"), false);
  }

  /**
   * Parses one section of "name:version" lines, saves it, and starts image work per ad; returns
   * the names in line order, or null after logging if anything throws.
   */
  private static String[] loadIconAds(String iconAdTxt, boolean isNew)
  {
    try
    {
      Preferences preferences = MarbleGame.instance.getPreferences();
      // The list is saved first, with newlines stored as "#", so the next loadDefaultConfig reads
      // it back even if the image work below fails.
      preferences.putString("iconAdListNew", iconAdTxt.replace("\n", "#"));
      preferences.flush();
      String[] iconAds = GameUtils.split(iconAdTxt, "\n");

      String[] names = new String[iconAds.length];
      int[] oldVers = new int[iconAds.length];
      int[] newVers = new int[iconAds.length];

      for (int i = 0; i < iconAds.length; i++)
      {
        // For a line puzzle:3 the name is puzzle, the new version 3, and the old version the
        // stored puzzle_iver, or 0 if never stored; a line that splits into one part throws and
        // the whole list returns null.
        String[] iconAd = GameUtils.split(iconAds[i], ":");

        names[i] = iconAd[0];
        oldVers[i] = preferences.getInteger(iconAd[0] + "_iver", 0);
        newVers[i] = GameUtils.parseInt(iconAd[1], 0);

        log("AdLoader - loadIconAd - " + (isNew ? "Net" : "Local"), "loadIconAd:" + iconAd[0] + " " + iconAd[1]);
      }

      if (isNew) {
        for (int i = 0; i < iconAds.length; i++) {
          // Downloads when the listed version is higher than the stored one or no cached image
          // exists: with puzzle:3 and a stored 2 it downloads, with a stored 3 and the image
          // cached it skips.
          if ((newVers[i] > oldVers[i]) || 
            (!AdImageLoader.isImageCached(names[i], AdType.iconAd))) {
            AdImageLoader.downloadImage(names[i], names[i] + "_iver", newVers[i], AdType.iconAd);
          }

        }

      }
      else {
        for (int i = 0; i < iconAds.length; i++) {
          // Local loads copy every listed image whatever its version, passing the same key and
          // version as a download would.
          AdImageLoader.copyAdImage(names[i], names[i] + "_iver", newVers[i], AdType.iconAd);
        }

      }

      return names;
    } catch (Exception e) {
      logError("AdLoader-loadIconAd", "loadIconAd Fail", e);
    }return null;
  }

  /**
   * Same steps as loadIconAds, saving the list as fullAdListNew and reading versions under the
   * name plus "_fver".
   */
  private static String[] loadFullAds(String fullAdTxt, boolean isNew)
  {
    try
    {
      Preferences preferences = MarbleGame.instance.getPreferences();
      preferences.putString("fullAdListNew", fullAdTxt.replace("\n", "#"));
      preferences.flush();
      String[] fullAds = GameUtils.split(fullAdTxt, "\n");

      String[] names = new String[fullAds.length];
      int[] oldVers = new int[fullAds.length];
      int[] newVers = new int[fullAds.length];

      for (int i = 0; i < fullAds.length; i++)
      {
        String[] fullAd = GameUtils.split(fullAds[i], ":");

        names[i] = fullAd[0];
        oldVers[i] = preferences.getInteger(fullAd[0] + "_fver", 0);
        newVers[i] = GameUtils.parseInt(fullAd[1], 0);

        log("AdLoader - loadFullAd - " + (isNew ? "Net" : "Local"), fullAd[0] + " " + fullAd[1]);
      }

      if (isNew) {
        for (int i = 0; i < fullAds.length; i++) {
          if ((newVers[i] > oldVers[i]) || 
            (!AdImageLoader.isImageCached(names[i], AdType.fullAd))) {
            AdImageLoader.downloadImage(names[i], names[i] + "_fver", newVers[i], AdType.fullAd);
          }

        }

      }
      else {
        for (int i = 0; i < fullAds.length; i++) {
          AdImageLoader.copyAdImage(names[i], names[i] + "_fver", newVers[i], AdType.fullAd);
        }

      }

      return names;
    } catch (Exception e) {
      logError("AdLoader", "loadFullAd Fail", e);
    }return null;
  }

  /**
   * Same steps as loadIconAds, saving the list as bannerAdListNew and reading versions under the
   * name plus "_bver".
   */
  private static String[] loadBannerAds(String bannerAdTxt, boolean isNew)
  {
    try {
      Preferences preferences = MarbleGame.instance.getPreferences();
      preferences.putString("bannerAdListNew", bannerAdTxt.replace("\n", "#"));
      preferences.flush();
      String[] bannerAds = GameUtils.split(bannerAdTxt, "\n");

      String[] names = new String[bannerAds.length];
      int[] oldVers = new int[bannerAds.length];
      int[] newVers = new int[bannerAds.length];

      for (int i = 0; i < bannerAds.length; i++)
      {
        String[] bannerAd = GameUtils.split(bannerAds[i], ":");

        names[i] = bannerAd[0];
        oldVers[i] = preferences.getInteger(bannerAd[0] + "_bver", 0);
        newVers[i] = GameUtils.parseInt(bannerAd[1], 0);

        log("AdLoader - loadBannerAd - " + (isNew ? "Net" : "Local"), bannerAd[0] + " " + bannerAd[1]);
      }

      if (isNew) {
        for (int i = 0; i < bannerAds.length; i++) {
          if ((newVers[i] > oldVers[i]) || 
            (!AdImageLoader.isImageCached(names[i], AdType.bannerAd))) {
            AdImageLoader.downloadImage(names[i], names[i] + "_bver", newVers[i], AdType.bannerAd);
          }

        }

      }
      else {
        for (int i = 0; i < bannerAds.length; i++) {
          AdImageLoader.copyAdImage(names[i], names[i] + "_bver", newVers[i], AdType.bannerAd);
        }

      }

      return names;
    } catch (Exception e) {
      logError("AdLoader", "loadBannerAd Fail", e);
    }return null;
  }

  /**
   * Same steps as loadIconAds, saving the list as nativeAdListNew and reading versions under the
   * name plus "_nver".
   */
  private static String[] loadNativeAds(String nativeAdTxt, boolean isNew)
  {
    try {
      Preferences preferences = MarbleGame.instance.getPreferences();
      preferences.putString("nativeAdListNew", nativeAdTxt.replace("\n", "#"));
      preferences.flush();
      String[] nativeAds = GameUtils.split(nativeAdTxt, "\n");

      String[] names = new String[nativeAds.length];
      int[] oldVers = new int[nativeAds.length];
      int[] newVers = new int[nativeAds.length];

      for (int i = 0; i < nativeAds.length; i++)
      {
        String[] nativeAd = GameUtils.split(nativeAds[i], ":");

        names[i] = nativeAd[0];
        oldVers[i] = preferences.getInteger(nativeAd[0] + "_nver", 0);
        newVers[i] = GameUtils.parseInt(nativeAd[1], 0);

        log("AdLoader - loadNativeAd - " + (isNew ? "Net" : "Local"), nativeAd[0] + " " + nativeAd[1]);
      }

      if (isNew) {
        for (int i = 0; i < nativeAds.length; i++) {
          if ((newVers[i] > oldVers[i]) || 
            (!AdImageLoader.isImageCached(names[i], AdType.nativeAd))) {
            AdImageLoader.downloadImage(names[i], names[i] + "_nver", newVers[i], AdType.nativeAd);
          }

        }

      }
      else {
        for (int i = 0; i < nativeAds.length; i++) {
          AdImageLoader.copyAdImage(names[i], names[i] + "_nver", newVers[i], AdType.nativeAd);
        }

      }

      return names;
    } catch (Exception e) {
      logError("AdLoader", "loadNativeAd Fail", e);
    }return null;
  }
}

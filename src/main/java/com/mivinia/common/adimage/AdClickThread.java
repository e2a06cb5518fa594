/*
 * Reports one ad click by sending a GET to the ad server with AppInfo.platform, AppInfo.imei, the
 * ad id, ad type and position as query values, on its own thread so the caller does not wait; a
 * failure is only logged.
 */
package com.mivinia.common.adimage;

import com.badlogic.gdx.Gdx;
import com.mivinia.common.AppInfo;
import com.mivinia.common.GameUtils;

final class AdClickThread extends Thread
{
  private String adId;
  private String adType;
  private String position;

  AdClickThread(String adId, String adType, String position)
  {
    this.adId = adId;
    this.adType = adType;
    this.position = position;
  }

  @Override
  public final void run() {
    try {
      String url = "https://ads.example/adclick.jsp?plat=" + AppInfo.platform + 
        "&imei=" + AppInfo.imei + 
        "&ad=" + this.adId + 
        "&adType=" + this.adType + 
        "&pos=" + this.position;

      GameUtils.httpGet(url, "UTF-8");
    } catch (Exception e) {
      Gdx.app.log("", e.getMessage());
    }
  }
}

/*
 * Sends one GET to the given URL on its own thread and ignores the response.
 */
package com.mivinia.common.adimage;

import com.mivinia.common.GameUtils;

final class AdPingThread extends Thread
{
  private String url;

  AdPingThread(String url)
  {
    this.url = url;
  }

  @Override
  public final void run() {
    GameUtils.httpGet(this.url, "UTF-8");
  }
}

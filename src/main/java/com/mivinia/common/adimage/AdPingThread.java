package com.mivinia.common.adimage;

final class AdPingThread extends Thread
{
  private String url;

  AdPingThread(String url)
  {
    this.url = url;
  }

  @Override
  public final void run() {
    android.support.graphics.drawable.c_2.a_2.a(this.url, "UTF-8");
  }
}

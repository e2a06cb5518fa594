/*
 * Supplies the ad controllers with layout parameters for banner and house-ad views, the house-ad
 * list, image files and picks, key/value ad settings, and click recording.
 */
package com.taltaro.common.ads;

import android.widget.RelativeLayout;

public interface AdAdapter {
	public RelativeLayout.LayoutParams getHouseLayoutParams();
	public RelativeLayout.LayoutParams getBannerLayoutParams();
	public String [] getHouseAdList();
	public String getHouseAdsStatus(boolean showLog);
	public void refreshHouseAds ();
	public String getHouseAdFile (String filePath);
	public String pickHouseAdPath (boolean showLog);
	public String getAdValue (String key);
	public void setAdValue (String key, String value);
	public void recordClick(String packageNamePath, String place);
	public String[] getHouseAdUrls ();
	public void setBannerVisible (boolean visible);
}

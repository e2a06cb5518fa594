/*
 * Manages one banner slot: a Google Mobile Ads AdView in its own container on the activity's
 * layout, with a house-ad image view that stands in when the network ad fails. The AdListener
 * keeps adFailed up to date. A failure loads a house banner through the adapter, a successful load
 * removes that view, and tick retries the house banner every 30 seconds while the network ad is
 * failing and the house view is visible. showBanner and hideBanner toggle both views, and every
 * view change is posted to the UI thread.
 */
package com.taltaro.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kingdomofgame.marble.legend.R;
import com.taltaro.common.activity.BillingGameActivity;
import com.taltaro.common.ui.MaskImageView;

public final class BannerAdController {
    private BillingGameActivity activity;

    private AdView adView;
    private MaskImageView bannerImage;

    RelativeLayout adContainerLayout;
    private RelativeLayout adViewContainer;
    View houseBannerView;

    /**
     * Starts true, so before the first network answer showBanner falls back to the house banner.
     */
    private boolean adFailed = true;
    /**
     * Kept so the previous bitmap can be recycled after a new one replaces it.
     */
    private Bitmap houseBitmap;

    /**
     * Counts tick time. It is reset by each 30-second check and by each successful house-banner
     * load.
     */
    private float elapsedSeconds = 0f;
    /**
     * The path last picked by the adapter; a click passes it to openStorePage, which builds a
     * store details URI from it.
     */
    private String houseAdPath = "";
    private boolean houseBannerLoaded = false;
    private boolean logEnabled = true;
    private AdAdapter adapter;

    public BannerAdController(BillingGameActivity activity, RelativeLayout layout, AdAdapter adapter){
        this.activity = activity;
        adContainerLayout = layout;
        this.adapter = adapter;
        // The check follows the field assignments but comes before any use of the adapter.
        if (adapter == null)
            throw new IllegalStateException ("BannerAdController AdAdapter is NULL.");

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated once; loadHouseBanner detaches this same view and attaches it again on each
            // load.
            houseBannerView = inflater.inflate(R.layout.cooyo_banner1, null);
            bannerImage = (MaskImageView) houseBannerView.findViewById(R.id.cooyo_adImageView);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("clickAd:"+houseAdPath);
                    // Clicks do nothing before a house ad has been picked, while the path is still
                    // empty.
                    if (houseAdPath != null
                            && houseAdPath.length() > 0) {
                        adapter.recordClick (houseAdPath, "NoAdPos");
                        activity.openStorePage(houseAdPath);
                    }
                }
            });

        adView = new AdView(activity);
        adView.setAdUnitId(BillingGameActivity.bannerAdUnitId);
        adView.setAdSize(AdSize.BANNER);
        adViewContainer = new RelativeLayout(activity);

        adViewContainer.addView(adView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Request the AdView to load an ad.
        if (!activity.isBuyer()) {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
                    .build();
            adView.loadAd(request);
        }

        adContainerLayout.addView(adViewContainer, getLayoutParams ());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailed = true;
                log("onAdFailedToLoad" + errorCode);
                loadHouseBanner ();
            }
            @Override
            public void onAdLoaded() {
                // houseBannerLoaded is not cleared here, so showBanner does not reload a house
                // banner unless a later network failure sets adFailed again.
                adFailed = false;
                log("onAdLoaded");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        houseBannerView.setVisibility(View.GONE);
                        adContainerLayout.removeView(houseBannerView);
                    }
                });
            }});

    }

    public RelativeLayout.LayoutParams getLayoutParams ()
    {
        return adapter.getBannerLayoutParams ();
    }

    /**
     * Detaches the house view first, so the addView below never adds a view that already has a
     * parent. It copies the container's visibility so a hidden banner stays hidden. Early returns
     * for buyers, no network or an empty list leave the view detached.
     */
    public void loadHouseBanner ()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("start loadHouseBanner");
                adContainerLayout.removeView(houseBannerView);
                houseBannerView.setVisibility(adViewContainer
                        .getVisibility());
                if (activity.isBuyer()
                        || !activity.isNetworkAvailable())
                    return;
                String [] houseAdList = adapter.getHouseAdList();
                if (houseAdList == null || houseAdList.length == 0) return;

                houseAdPath = adapter.pickHouseAdPath(true);

                String houseAdFile = adapter.getHouseAdFile(houseAdPath);
                // decodeFile returns null for a missing or unreadable file; the view then stays
                // detached and houseBannerLoaded is unchanged.
                Bitmap newBitmap = BitmapFactory.decodeFile(houseAdFile);
                if (newBitmap == null) {
                    log("loadHouseBanner~"+houseAdPath+" fail bitmap is null");
                } else {
                    // The new bitmap is set before the old one is recycled, so the view never
                    // draws a recycled bitmap.
                    bannerImage.setImageBitmap(newBitmap);
                    if (houseBitmap != null && !houseBitmap.isRecycled())
                        houseBitmap.recycle();
                    houseBitmap = newBitmap;
                    adContainerLayout.addView(houseBannerView, getLayoutParams ());
                    houseBannerLoaded = true;
                    elapsedSeconds = 0f;
                    log("loadHouseBanner~"+houseAdPath+" okay");
                }
            }
        });
    }

    /**
     * Acts only when the container is not already visible, and loads a house banner the first time
     * the network ad has failed.
     */
    public void showBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewContainer != null
                        && adViewContainer.getVisibility() != View.VISIBLE) {
                    adViewContainer.setVisibility(View.VISIBLE);
                    houseBannerView.setVisibility(View.VISIBLE);
                    if (adFailed && !houseBannerLoaded)
                        loadHouseBanner ();
                }
            }
        });
    }

    public void hideBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewContainer != null
                        && adViewContainer.getVisibility() != View.GONE) {
                    adViewContainer.setVisibility(View.GONE);
                    houseBannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void resume() {adView.resume();}
    public void pause() {adView.pause();}
    public void destroy() {adView.destroy();}
    /**
     * Example: at 60 frames per second with dt of about 0.0167, the check runs after about 1800
     * frames. Any time beyond 30 seconds is dropped when the counter resets, even when a check
     * below returns early.
     */
    public void tick(float dt) {
        // retry the house banner every 30 seconds while AdMob has no ad
        elapsedSeconds += dt;
        if (elapsedSeconds >= 30f) {
            elapsedSeconds = 0f;
            if (!activity.isNetworkAvailable()) {
                log("refreshhouseBannerAd Fail network is not available");
                return;
            }
            if (activity.isBuyer()) {
                log("refreshhouseBannerAd Fail is buyer");
                return;
            }
            if (!adFailed) {
                log("refreshhouseBannerAd Fail AdView admob not fail");
                return;
            }
            if (houseBannerView != null
                    && houseBannerView.getVisibility() == View.VISIBLE) {
                loadHouseBanner();
            }
            else {
                log("refreshhouseBannerAd Fail AdView is not visible");
            }
        }
    }

    /**
     * Prints to standard output when logEnabled is true.
     */
    private void log (String value) {
        if (logEnabled)
            System.out.println("bannerAd:" + value);
    }
}

/*
 * Shows one native ad, either the app-install or the content format from the Google Mobile Ads
 * SDK, inside a RelativeLayout that it adds to the given container, with a local house image ad as
 * a fallback. The constructor inflates the house view, adds adLayout and starts the first request.
 * loadAd builds an AdLoader whose callbacks fill a fresh ad view, swap it into adLayout and detach
 * the house view; a failure calls loadHouseAd instead. showAdView and hideAdView toggle visibility
 * on the UI thread, and showAdView either consumes a loaded ad or asks for a house ad plus a new
 * request, so the adLoading and adLoaded flags are shared by the public methods and the SDK
 * callbacks.
 */
package com.taltaro.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kingdomofgame.marble.legend.R;
import com.taltaro.common.activity.BillingGameActivity;
import com.taltaro.common.ui.MaskImageView;

import java.util.List;

/**
 * Native Ad
 * */
public final class NativeAdController
{
    /**
     * adLoading and adLoaded gate loadAd: a request starts only when both are false, and each
     * load callback or failure resets adLoading so the next request can start.
     */
    private boolean adLoading  = false;
    /**
     * Set by a successful load callback and cleared only by a failure or by clearAdLoaded, which
     * showAdView calls once the loaded ad is on screen.
     */
    private boolean adLoaded   = false;
    /**
     * Path of the house ad now in imageView; it stays empty until a house bitmap decodes, and the
     * click listener ignores clicks while it is empty.
     */
    private String housePath   = "";
    /**
     * Kept so loadHouseAd can recycle the previous house image once a newer one replaces it.
     */
    private Bitmap houseBitmap = null;

    /**
     * Parent for adLayout and, while a house ad is showing, for adView as well.
     */
    RelativeLayout container;
    private BillingGameActivity activity;
    private AdAdapter adapter;
    /**
     * Holds the last populated native ad view; loadHouseAd and each successful load callback clear
     * it before adding anything.
     */
    private RelativeLayout adLayout;

    /**
     * The inflated house ad view; only loadHouseAd attaches it to container, after a bitmap
     * decodes, and native load callbacks detach it.
     */
    View adView;

    private MaskImageView imageView;

    /**
     * When true, log() prints each message to standard output with a "nativeAd:" prefix.
     */
    private boolean logEnabled = true;


    /**
     * The house view and its click listener are set up before adLayout joins the container, and
     * loadAd runs last so that callbacks find every field assigned.
     */
    public NativeAdController(BillingGameActivity activity, RelativeLayout layout, AdAdapter adapter)
    {
        this.activity = activity;
        this.container = layout;
        this.adapter = adapter;
        if(null == adapter){
            throw new IllegalStateException("NativeAdController AdAdapter is NULL.");
        }

        // Inflated without a parent, so it stays off screen until loadHouseAd adds it to the
        // container.
        adView = LayoutInflater.from(activity).inflate(R.layout.cooyo_native1, null);
        imageView = adView.findViewById(R.id.cooyo_adImageView);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Once a house ad is showing, a click records housePath with position "NoAdPos"
                // and opens the store page for that same path.
                if(null != housePath && housePath.length() > 0){
                    NativeAdController.this.adapter.recordClick(housePath, "NoAdPos");
                    NativeAdController.this.activity.openStorePage(housePath);
                }
            }
        });

        adLayout = new RelativeLayout(activity);
        // The adapter's house-ad params place adLayout, and loadHouseAd reuses the same params for
        // the house view.
        layout.addView(adLayout, createLayoutParams());
        AdSize adSize = new AdSize(280, 250);
        // Only the width is overridden: 280 dp converted to pixels for the device, e.g. 560 px at
        // a density of 2.0; the height comes from the adapter's params.
        adLayout.getLayoutParams().width = adSize.getWidthInPixels(activity);
        loadAd();
    }


    private RelativeLayout.LayoutParams createLayoutParams(){
        return adapter.getHouseLayoutParams();
    }


    public boolean isAdLoaded()
    {
        return adLoaded;
    }

    public void clearAdLoaded()
    {
        adLoaded = false;
    }


    /**
     * load a new ad,
     * will ignore this call while an ad is loading or already loaded
     * */
    public void loadAd(){
        // A request in flight, or a loaded ad that showAdView has not yet consumed, makes this
        // call a no-op.
        if(adLoading || adLoaded) return;

        adLoaded = false;
        adLoading = true;
        log("requestNewNativeAd");
        // Clean up the previously loaded ads
        if(null != contentAd){
            contentAd.destroy();
        }
        if(null != appInstallAd){
            appInstallAd.destroy();
        }

        AdLoader.Builder builder = new AdLoader.Builder(activity, BillingGameActivity.nativeAdUnitId);

        // Callbacks for the app install ads
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
        {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd)
            {
                log( "onAppInstallAdLoaded");
                // Posted to the UI thread so the house view is hidden and detached there, whatever
                // thread delivers this callback.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        adView.setVisibility(View.GONE);
                        container.removeView(adView);
                    }
                });

                // The flags are set before the view is filled; if filling throws, the catch block
                // resets both of them.
                adLoaded = true;
                adLoading = false;
                NativeAdController.this.appInstallAd = appInstallAd;
                // The old install-ad view is unlinked from its media view and destroyed before a
                // new one is inflated in its place.
                if(null != appInstallAdView){
                    appInstallAdView.setMediaView(null);
                    appInstallAdView.destroy();
                }
                appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                try {
                    // The video controller's hasVideoContent check below chooses between the
                    // MediaView and the first static image.
                    VideoController vc = appInstallAd.getVideoController();
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });

                    appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
                    appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
                    appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
                    appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
                    appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
                    appInstallAdView.setStarRatingView(appInstallAdView.findViewById(R.id.appinstall_stars));
                    appInstallAdView.setStoreView(appInstallAdView.findViewById(R.id.appinstall_store));

                    ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
                    ((Button) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView) appInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

                    MediaView mediaView = (MediaView) appInstallAdView.findViewById(R.id.appinstall_media);
                    ImageView mainImageView = (ImageView) appInstallAdView.findViewById(R.id.appinstall_image);
                    // Show the media view for video ads, otherwise the first image.
                    if (vc.hasVideoContent()) {
                        appInstallAdView.setMediaView(mediaView);
                        mainImageView.setVisibility(View.GONE);
                    } else {
                        appInstallAdView.setImageView(mainImageView);
                        mediaView.setVisibility(View.GONE);

                        List<NativeAd.Image> images = appInstallAd.getImages();
                        mainImageView.setImageDrawable(images.get(0).getDrawable());
                    }

                    // Price, store and rating are optional; each is hidden with INVISIBLE rather
                    // than GONE, so the layout keeps its space.
                    if (appInstallAd.getPrice() == null) {
                        appInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        appInstallAdView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) appInstallAdView.getPriceView()).setText(appInstallAd.getPrice());
                    }

                    if (appInstallAd.getStore() == null) {
                        appInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        appInstallAdView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) appInstallAdView.getStoreView()).setText(appInstallAd.getStore());
                    }

                    if (appInstallAd.getStarRating() == null) {
                        appInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) appInstallAdView.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
                        appInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    // The ad is bound to the view only after every asset view has been registered
                    // and filled.
                    appInstallAdView.setNativeAd(appInstallAd);

                }catch(Exception e) {
                    // Any exception while filling the view resets both flags and falls back to a
                    // house ad, leaving adLayout as it was.
                    adLoading = false;
                    adLoaded = false;
                    log("populateAppInstallAdView Fail");
                    //Try a HouseAd
                    NativeAdController.this.loadHouseAd();
                    return;
                }

                // Reached only when filling succeeded; the new view replaces whatever adLayout
                // held before.
                adLayout.removeAllViews();
                adLayout.addView(appInstallAdView);
            }
        });

        // Callbacks for the content ads
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
        {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd)
            {

                log("onContentAdLoaded");

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        adView.setVisibility(View.GONE);
                        container.removeView(adView);
                    }
                });

                adLoaded = true;
                adLoading = false;
                NativeAdController.this.contentAd = contentAd;
                // The previous content-ad view is unlinked from its media view and destroyed
                // before a new one is inflated, as for install ads.
                if(contentAdView != null){
                    contentAdView.setMediaView(null);
                    contentAdView.destroy();
                }
                contentAdView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content, null);

                contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
                contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
                contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
                contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
                contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
                contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

                ((TextView) contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
                ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
                ((TextView) contentAdView.getAdvertiserView()).setText(contentAd. getAdvertiser());
                List<NativeAd.Image> images = contentAd.getImages();

                // Only the first image is used, and only when the list is not empty.
                if (images.size() > 0) {
                    ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }

                NativeAd.Image logoImage = contentAd.getLogo();

                // A missing logo hides its view with INVISIBLE, so the layout keeps the logo's
                // space.
                if (logoImage == null) {
                    contentAdView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    contentAdView.getLogoView().setVisibility(View.VISIBLE);
                }

                // Assign native ad object to the native view.
                contentAdView.setNativeAd(contentAd);

                adLayout.removeAllViews();
                adLayout.addView(contentAdView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clears both flags so a later loadAd can retry, and shows a house ad meanwhile.
                adLoading = false;
                adLoaded = false;
                log("onAdFailedToLoad" + errorCode);

                //Try a HouseAd
                NativeAdController.this.loadHouseAd();
            }
        }).build().loadAd(new AdRequest.Builder().addTestDevice("771F4BC30CDFF471B673CC7315DCA148").build());
    }


    /**
     * show the ad view
     * */
    public void showAdView(){
        // Work happens only when adLayout is not already visible, so repeated calls while it is
        // shown start no new loads.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(null != adLayout){
                    if(adLayout.getVisibility() != View.VISIBLE){
                        adLayout.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.VISIBLE);
                        // Example: the first showAdView after a successful load clears adLoaded,
                        // so the next showAdView while hidden requests again; with no loaded ad,
                        // loadAd is still skipped if a request is already in flight.
                        if(!isAdLoaded()){
                            // show a house ad while a new native ad is requested
                            NativeAdController.this.loadHouseAd();
                            NativeAdController.this.loadAd();
                        }else{
                            // the loaded ad is shown now, so allow the next request
                            clearAdLoaded();
                        }
                    }
                }
            }
        });
    }

    /**
     * hide the ad view
     * */
    public void hideAdView(){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(null != adLayout){
                    // Hiding changes only visibility; the current ad views and any pending request
                    // stay as they are.
                    if(adLayout.getVisibility() != View.GONE){
                        adLayout.setVisibility(View.GONE);
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Runs on the UI thread and starts by clearing adLayout and detaching the house view, so any
     * native ad on screen is removed even when no house ad can be shown.
     */
    public void loadHouseAd(){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                adLayout.removeAllViews();
                container.removeView(adView);
                // The house view takes adLayout's current visibility, so a hidden controller keeps
                // its house ad hidden as well.
                adView.setVisibility(adLayout.getVisibility());
                // Buyers and devices without a network get no house ad and are left with an empty
                // adLayout.
                if(activity.isBuyer() || !activity.isNetworkAvailable()){
                    return;
                }

                String[] housePaths = adapter.getHouseAdUrls();
                if(null == housePaths || housePaths.length == 0){
                    return;
                }
                // The adapter picks a path and maps it to a local file; BitmapFactory returns null
                // for a file it cannot decode, which leaves the house view detached.
                String iconPath = adapter.pickHouseAdPath(true);
                Bitmap bitmap = BitmapFactory.decodeFile(adapter.getHouseAdFile(iconPath));
                if(null != bitmap){
                    housePath = iconPath;
                    imageView.setImageBitmap(bitmap);
                    // The old bitmap is recycled only after imageView already shows the new one,
                    // so the view does not draw the recycled bitmap.
                    if(null != houseBitmap && !houseBitmap.isRecycled()){
                        houseBitmap.recycle();
                    }
                    houseBitmap = bitmap;
                    // adView was detached at the start of this runnable, so adding it here does
                    // not attach it twice.
                    container.addView(adView, createLayoutParams());
                    log("loadHouseNative " + housePath + " okay");
                }else{
                    log("loadHouseNative " + iconPath + " fail bitmap is null");
                }
            }
        });
    }

    private void log(String msg){
        if(logEnabled) System.out.println("nativeAd:" + msg);
    }


    /**
     * The views and ad objects from the last load of each format, kept so the next loadAd or load
     * callback can destroy them.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView appInstallAdView;

    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;
}

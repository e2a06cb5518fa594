/*
 * Keeps cross-promotion ad images in local storage and turns them into libGDX textures, and it
 * also offers a few screen and UI measurements read through an Android Context. Images reach the
 * cache path from getCachePath in one of two ways: downloadImage fetches them on a background
 * thread, and copyAdImage copies them from bundled assets. After a successful write, both store a
 * preference. isImageCached checks that same path before any getNext method or getSortedIconAds
 * will offer an ad. The load methods read textures from those paths and memoize them in the static
 * textureCache. Show counts are kept in preferences under the ad id plus a per-type "_showTimes_"
 * suffix. Click and ping events go out on their own threads.
 */
package com.mivinia.common.adimage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.facebook.ads.R;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.Point;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.MarbleGame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AdImageLoader {
    /**
     * Shared by isImageCached and the three load methods. Downloaded ads are keyed by their full
     * cache path, while loadAssetTexture uses the raw asset filename as the key. This class never
     * assigns the map, so it must be non-null before any of these static calls.
     */
    public static HashMap<String,TextureRegion> textureCache;


    // Returns a size class from 2 (small phones) to 5 (tablets) based on the screen size in dp.
    public int getScreenSizeClass() {
        Resources resources = context.getResources();

        int dpWidth = ConfigurationHelper.getScreenWidthDp(resources);
        int dpHeight = ConfigurationHelper.getScreenHeightDp(resources);
        int smallestWidth = ConfigurationHelper.getSmallestScreenWidthDp(resources);

        if (smallestWidth > 600 ||
                dpWidth > 600 ||
                dpWidth > 960 && dpHeight > 720 ||
                dpWidth > 720 && dpHeight > 960) {
            return 5;
        } else if (dpWidth >= 500 ||
                dpWidth > 640 && dpHeight > 480 ||
                dpWidth > 480 && dpHeight > 640) {
            return 4;
        } else if (dpWidth >= 360) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * On KITKAT and above this returns true without looking at the device. Below that, it returns
     * true only when ViewConfiguration reports no permanent menu key.
     */
    public boolean hasOnScreenMenu() {
        boolean hasMenuKey = false;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT ) {
            hasMenuKey = true;
        } else {
            hasMenuKey = !ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(context));
        }
        return hasMenuKey;
    }

    /**
     * Uses integer division, so an odd width drops the remainder: a width of 1081 px gives 540.
     */
    public int getHalfScreenWidth (){
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean isActionBarEmbedTabs () {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    /**
     * The layout height read from the ActionBar styleable falls back to 0 when the attribute is
     * missing. The TypedArray is recycled only after every read is done.
     */
    public int getActionBarHeight() {TypedArray ta = context.obtainStyledAttributes(null, android.support.v7.appcompat.R.styleable.ActionBar, com.facebook.R.attr.actionModeBackground, 0);

        int size = ta.getLayoutDimension(android.support.v7.appcompat.R.styleable.ActionBar_height, 0);

        Resources res = context.getResources();
        int max = 0;
        // When tabs are not embedded, the height is capped by a dimension resource, so the smaller
        // of the two wins. With embedded tabs, the styled height is returned unchanged.
        if(!isActionBarEmbedTabs()) {
            max = Math.min(size, res.getDimensionPixelSize(com.facebook.R.style.Base_V12_Widget_AppCompat_AutoCompleteTextView));
        } else {
            max = size;
        }
        ta.recycle();
        return max;
    }

    public boolean isLegacyTarget() {
        // True for apps whose targetSdkVersion is 13 or lower.
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getEditTextMinHeight () {
        return context.getResources().getDimensionPixelSize(com.facebook.R.style.Base_V12_Widget_AppCompat_EditText);
    }

    /**
     * The only way to get an instance, because the constructor is private. The instance methods
     * all read from the Context given here.
     */
    public static AdImageLoader create(Context context) {
        return new AdImageLoader(context);
    }
    private Context context;
    private AdImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Writes only when the file is missing or its length differs from size. HttpURLConnection
     * reports an unknown length as -1, and since no file length equals -1, such a download is
     * always rewritten.
     */
    static void saveImageFile(String imgPath, long size, InputStream stream, String pName, int pNumber) throws IOException
    {
        Preferences prefs = MarbleGame.instance.getPreferences();
        File f = new File(imgPath);
        if (f.exists()==false || f.length()!=size){
            File directory = f.getParentFile();
            if (!directory.exists())
                directory.mkdirs();

            // Exceptions from creating the file or opening the stream are thrown before the try,
            // so they reach the caller. downloadImage's catch then deletes the file.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(imgPath);
            try {
                // readAll buffers the whole response in memory, so the file is written in a single
                // call.
                fo.write( readAll(stream) );
                fo.flush();
                fo.close();

                // The preference pName is set to pNumber only after a complete write. A failed
                // save therefore leaves the previous value in place.
                prefs.putInteger(pName, pNumber);
                prefs.flush();
                AdLoader2.log("AdImageLoader","save okay " + imgPath+" len:"+size);

            }
            catch (Exception ex)
            {
                // Removes the partial file so that isImageCached, which needs a non-empty file,
                // does not report a truncated image as cached.
                fo.close();
                f.delete();
                AdLoader2.logError("AdImageLoader","save fail " + imgPath,ex);
            }
        }
    }

    public static String getCachePath(String id,AdType adType) {
        // The path sits under the libGDX local storage path. The same string is used as the file
        // location and as the texture cache key.
        return Gdx.files.getLocalStoragePath() + "/.examplegamedata/" + getImageFileName(id, adType);
    }

    /**
     * Dots in the id become underscores, and a type suffix is added. For example, "a.b" gives
     * "a_b_banner.jpg" for bannerAd and "a_b_native.jpg" for nativeAd. For fullAd the name also
     * includes AdConfig.version, so changing the version points to a different file. Any other
     * type, iconAd included, gives "a_b.png". A null id gives an empty string.
     */
    public static String getImageFileName(String id, AdType adType)
    {
        if (id == null)
            return "";

        if( adType == AdType.bannerAd) {
            return id.replace(".", "_") + "_banner.jpg";
        } else if( adType == AdType.nativeAd) {
            return id.replace(".", "_") + "_native.jpg";
        } else if (adType == AdType.fullAd) {
            return id.replace(".", "_") + "_full_" + AdConfig.version + ".jpg";
        }
        return id.replace(".", "_") + "."+"png";
    }

    public static boolean isImageCached(String id, AdType adType)
    {
        String path = getCachePath(id,adType);
        // A texture already in memory counts as cached even if the file has since been deleted.
        if (textureCache.containsKey(path)) {
            return true;
        } else {
            File f = new File(path);
            // A zero-length file is treated as not cached.
            return f.exists() && f.length() > 0;
        }

    }

    /**
     * The existing file is deleted before the thread starts. Until the new download finishes,
     * isImageCached returns false for this ad unless its texture is already in textureCache.
     */
    public static void downloadImage( final String adId, final String pName, final int pNumber, final AdType adType)
    {
        String filePath = getCachePath(adId,adType);
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {


                HttpURLConnection conn = null;
                String downURL = "";
                try {

                    // The remote name comes from getImageFileName, so it matches the local file
                    // name, version suffix included for full ads.
                    downURL = "https://ads.example/adpics/" + getImageFileName(adId,adType);
                    // When this check passes, the path segment changes. The replacement must stay
                    // in step with the name used in the base URL above.
                    if( GameUtils.isIOS()){
                        downURL = downURL.replace("adpics","adiospics");
                    }

                    URL url = new URL(downURL);

                    conn = (HttpURLConnection) url.openConnection();
                    // Connecting and each read get up to 10 seconds before an exception sends
                    // control to the catch block.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int respCode = conn.getResponseCode();
                    // Any status other than 200 is only logged. The file deleted above stays
                    // absent, so the ad is not offered.
                    if (respCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        saveImageFile(filePath,conn.getContentLength(), inputStream, pName, pNumber);
                    } else
                    {
                        AdLoader2.log("AdImageLoader","down fail " + downURL+" "+respCode);
                    }
                } catch (Exception ex)
                {
                    File f = new File(filePath);
                    f.delete();
                    AdLoader2.logError("AdImageLoader","down fail " + downURL + ex.getMessage(),ex);
                } finally
                {
                    // getInputStream can throw when the request failed. That exception is
                    // swallowed so cleanup never escapes the thread.
                    try { if (conn!=null && conn.getInputStream() != null) conn.getInputStream().close(); } catch (Exception ex){}
                }
            }
        }).start();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. The stream itself is not closed here;
     * downloadImage's finally block handles that.
     */
    private static byte[] readAll(InputStream stream) throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = 0;
        while ( (count = stream.read(data)) != -1) {
            bo.write(data,0,count);
        }
        bo.close();
        return bo.toByteArray();
    }

    /**
     * Returns the memoized region when one exists. Otherwise it builds a texture only if
     * TextureCache.resolveFile finds the file, and returns null if the file is absent or loading
     * throws. In libGDX, a Texture must be created on the rendering thread.
     */
    public static TextureRegion loadAssetTexture(String filename){
        TextureRegion region = null;
        try {
            if(textureCache.containsKey(filename)) {
                region = textureCache.get(filename);
            } else {
                if (TextureCache.resolveFile(filename).exists()) {
                    region = new TextureRegion(new Texture(TextureCache.resolveFile(filename)));
                    textureCache.put(filename,region);
                }

            }
        } catch (Throwable ex) {
            AdLoader2.logError("AdImageLoader","getTextureFromAsset error " + filename, ex);
            region = null;
        }
        return region;
    }
    /**
     * Same lookup as loadFullAdTexture, but for iconAd, whose cache file ends in .png. A missing
     * file returns null and caches nothing, so a later call tries again.
     */
    public static TextureRegion loadIconAdTexture(String adId) {
        TextureRegion texture = null;
        try {
            String adImage = getCachePath(adId,AdType.iconAd);
            if(textureCache.containsKey(adImage)) {
                texture = textureCache.get(adImage);
            } else {
                FileHandle fileHandle = Gdx.files.absolute(adImage);

                if (fileHandle.exists()) {
                    texture = new TextureRegion(new Texture(Gdx.files.absolute(adImage)));
                    textureCache.put(adImage,texture);
                }
            }
        } catch (Throwable ex) {
            AdLoader2.logError("AdImageLoader", "getAdImageFromLocal error " + adId, ex);
            texture = null;
        }
        return texture;
    }

    /**
     * The path includes AdConfig.version, so a texture cached under an older version's path is
     * never returned here.
     */
    public static TextureRegion loadFullAdTexture(String adId) {
        TextureRegion texture = null;
        try {
            String adImage = getCachePath(adId,AdType.fullAd);

            if(textureCache.containsKey(adImage)) {
                texture = textureCache.get(adImage);
            } else {
                FileHandle fileHandle = Gdx.files.absolute(adImage);

                if (fileHandle.exists()) {
                    texture = new TextureRegion(new Texture(Gdx.files.absolute(adImage)));
                    textureCache.put(adImage,texture);
                }
            }
        } catch (Throwable ex) {
            AdLoader2.logError("AdImageLoader", "getFullAdImageFromLocal error " + adId, ex);
            texture = null;
        }
        return texture;
    }

    // Copies a bundled ad image from the assets into the local cache unless it is already there.
    public static void copyAdImage(String adId, String pName, int pNumber, AdType adType) {
        Preferences prefs = MarbleGame.instance.getPreferences();
        try {
            // The source is the bundled "adimages/" asset with the same name the cache file uses.
            // If no such asset exists, nothing happens and no preference is written.
            FileHandle fileHandle = TextureCache.resolveFile("adimages/" + getImageFileName(adId, adType));
            if (fileHandle.exists()) {
                File f = new File(getCachePath(adId, adType));
                // A non-empty cached file, such as one downloaded earlier, is never overwritten by
                // the bundled copy.
                if (f.exists() && f.length() != 0) {
                    AdLoader2.log("AdImageLoader", "is exist " + adId + " " + adType);
                } else {
                    File directory = f.getParentFile();
                    if (!directory.exists())
                        directory.mkdirs();

                    f.createNewFile();
                    fileHandle.copyTo(new FileHandle(f));
                    // As in saveImageFile, the preference is written only after the copy succeeds.
                    // If the copy throws, control jumps to the catch before this line.
                    prefs.putInteger(pName, pNumber);
                    prefs.flush();
                }
            }
        } catch (Exception ex) {
            AdLoader2.logError("AdImageLoader", "copyAdImg error " + adId + " " + adType, ex);
        }
    }

    /**
     * Each Point holds the ad's index in AdLoader2.iconAds as x and its stored icon show count as
     * y. Ads are skipped if their id is a key in the platform flags, whatever the key's value, or
     * if their image is not cached. Icon show counts are read here but never incremented.
     */
    public static com.badlogic.gdx.utils.Array<Point> getSortedIconAds() {
        Preferences prefs = MarbleGame.instance.getPreferences();
        Map<String,Boolean> flags = MarbleGame.instance.getPlatform().getFlags();
        if( flags == null ) flags = new HashMap();
        String[] ads = AdLoader2.iconAds;
        com.badlogic.gdx.utils.Array<Point> array = new com.badlogic.gdx.utils.Array<Point>();
        if(ads == null || ads.length<=0) {
            return array;
        }

        for (int ii = 0; ii < ads.length; ii++)
        {
            int sTimes = prefs.getInteger(ads[ii] + "_showTimes_iconad", 0);
            if (!flags.containsKey(ads[ii]) && AdImageLoader.isImageCached(ads[ii], AdType.iconAd))
                array.add(new Point(ii,sTimes));
        }
        // The "iconAdSort" preference is stored as a string and parsed with a default of true.
        // When it is false, the entries keep their original array order.
        boolean autoSort =  GameUtils.parseBoolean( prefs.getString("iconAdSort", "true"), true );
        if( array.size > 0 && autoSort ) {
            array.sort( new PointYComparator() );
        }
        return array;
    }
    /**
     * Builds the same index and show-count Points as getSortedIconAds, sorts them with
     * PointYComparator, and returns the id of the first entry. It returns "" when no ads are
     * configured or none are both unflagged and cached.
     */
    public static String getNextBannerAd(boolean countShow) {
        Preferences prefs = MarbleGame.instance.getPreferences();
        Map<String,Boolean> flags = MarbleGame.instance.getPlatform().getFlags();
        if( flags == null ) flags = new HashMap();
        String[] ads = AdLoader2.bannerAds;
        com.badlogic.gdx.utils.Array<Point> array = new com.badlogic.gdx.utils.Array<Point>();
        if(ads == null || ads.length<=0) {
            return "";
        }

        for (int ii = 0; ii < ads.length; ii++)
        {
            int sTimes = prefs.getInteger(ads[ii] + "_showTimes_bannerad", 0);
            if (!flags.containsKey(ads[ii]) && AdImageLoader.isImageCached(ads[ii], AdType.bannerAd))
                array.add(new Point(ii,sTimes));
        }
        if( array.size <= 0 ) {
            return "";
        }

        array.sort( new PointYComparator() );
        String adId = ads[ array.get(0).x ];
        // The selected entry's stored count plus one is saved and flushed, so a count of 2 becomes
        // 3. This changes where the ad falls in the next sort.
        if (countShow == true) {
            int sTimes = array.get(0).y;
            prefs.putInteger(adId + "_showTimes_bannerad" , sTimes+1 );
            prefs.flush();
        }

        return adId;
    }

    /**
     * Same selection as getNextBannerAd, using nativeAds and the "_showTimes_nativead" key.
     */
    public static String getNextNativeAd(boolean countShow) {
        Preferences prefs = MarbleGame.instance.getPreferences();
        Map<String,Boolean> flags = MarbleGame.instance.getPlatform().getFlags();
        if( flags == null ) flags = new HashMap();
        String[] ads = AdLoader2.nativeAds;
        com.badlogic.gdx.utils.Array<Point> array = new com.badlogic.gdx.utils.Array<Point>();
        if(ads == null || ads.length<=0) {
            return "";
        }

        for (int ii = 0; ii < ads.length; ii++)
        {
            int sTimes = prefs.getInteger(ads[ii] + "_showTimes_nativead", 0);
            if (!flags.containsKey(ads[ii]) && AdImageLoader.isImageCached(ads[ii], AdType.nativeAd))
                array.add(new Point(ii,sTimes));
        }
        if( array.size <= 0 ) {
            return "";
        }

        array.sort( new PointYComparator() );
        String adId = ads[ array.get(0).x ];
        if (countShow == true) {
            int sTimes = array.get(0).y;
            prefs.putInteger(adId + "_showTimes_nativead" , sTimes+1 );
            prefs.flush();
        }

        return adId;
    }

    /**
     * Same selection again over fullAds. The cache check uses the versioned full-ad path, so only
     * images for the current AdConfig.version qualify.
     */
    public static String getNextFullAd(boolean countShow) {
        Preferences prefs = MarbleGame.instance.getPreferences();
        Map<String,Boolean> flags = MarbleGame.instance.getPlatform().getFlags();
        if( flags == null ) flags = new HashMap();
        String[] ads = AdLoader2.fullAds;
        com.badlogic.gdx.utils.Array<Point> array = new com.badlogic.gdx.utils.Array<Point>();
        if(ads == null || ads.length<=0) {
            return "";
        }

        for (int ii = 0; ii < ads.length; ii++)
        {
            int sTimes = prefs.getInteger(ads[ii] + "_showTimes_fullad", 0);
            if (!flags.containsKey(ads[ii]) && AdImageLoader.isImageCached(ads[ii], AdType.fullAd))
                array.add(new Point(ii,sTimes));
        }
        if( array.size <= 0 ) {
            return "";
        }

        array.sort( new PointYComparator() );
        String adId = ads[ array.get(0).x ];
        if (countShow == true) {
            int sTimes = array.get(0).y;
            prefs.putInteger(adId + "_showTimes_fullad" , sTimes+1 );
            prefs.flush();
        }

        return adId;
    }

    /**
     * Each AdType maps to its event name. Any other type sends nothing.
     */
    public static void reportAdEvent( String adId, AdType adt, String placement ) {
        if( adt == AdType.iconAd)
            sendAdEvent(adId, "iconAd", placement);
        if( adt == AdType.fullAd)
            sendAdEvent(adId, "fullAd", placement);
        if( adt == AdType.bannerAd)
            sendAdEvent(adId, "bannerAd", placement);
        if( adt == AdType.nativeAd)
            sendAdEvent(adId, "nativeAd", placement);

    }

    /**
     * Starts a new AdClickThread for each event, so the caller never waits on the network.
     */
    private static void sendAdEvent(String id, String eventType, String placement)
    {
        (new AdClickThread(id,eventType, placement)).start();
    }

    /**
     * Each call starts a new AdPingThread carrying the event string.
     */
    public static void reportAdStats(String event) {
        (new AdPingThread(event)).start();;
    }


}

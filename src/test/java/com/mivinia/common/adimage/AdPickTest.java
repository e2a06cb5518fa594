/*
 * Tests the house-ad lists loaded from the ad config and the choice of the next house ad. Each
 * test first boots the desktop game once through start(), then runs its checks on the game thread
 * through run(). The first test rewrites the saved list preferences and reloads them. It checks
 * that a broken section empties only its own list. The second test seeds the ad lists, the image
 * cache and the show counts by hand, then traces which id each pick returns and when a show is
 * counted.
 */
package com.mivinia.common.adimage;

import static com.taltaro.marble.legend.GameHarness.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Preferences;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.Platform;
import com.taltaro.marble.legend.DesktopPlatform;
import com.taltaro.marble.legend.GameHarness;
import com.taltaro.marble.legend.Play;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.Function;

import org.junit.Test;

/** House ads: adConfig.txt's sections and the pick of the next ad (platform flag "t.f" set). */
public class AdPickTest {
    /**
     * The single id that every list is expected to hold right after the start.
     */
    private static final String[] HOUSE = {"com.example.housegame1"};

    private static void start() throws Exception {
        DesktopPlatform desktop = new DesktopPlatform();
        // A dynamic proxy stands in for the platform. getFlags answers a one-entry map that sets
        // "t.f" to true, and every other call is forwarded with its arguments to a real
        // DesktopPlatform. The second test relies on this, because t.f is never picked although
        // its image is cached.
        GameHarness.start((Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[] {Platform.class}, (p, m, a) -> "getFlags".equals(m.getName())
                        ? Collections.singletonMap("t.f", true) : m.invoke(desktop, a)));
        Play.start();
    }

    @Test
    public void eachSectionFillsItsListAndABrokenOneSpoilsNoOther() throws Exception {
        start();
        run(() -> {
            assertArrayEquals(HOUSE, AdLoader2.iconAds);
            assertArrayEquals(HOUSE, AdLoader2.fullAds);
            assertArrayEquals(HOUSE, AdLoader2.bannerAds);
            assertArrayEquals(HOUSE, AdLoader2.nativeAds);
            Preferences prefs = MarbleGame.instance.getPreferences();
            // A value the loader cannot read: the test expects fullAds to become null after the
            // reload.
            prefs.putString("fullAdListNew", "no version here");
            // Two entries separated by '#': the test expects bannerAds to become {"t.a", "t.b"},
            // so only the id before each ':' is kept, in order.
            prefs.putString("bannerAdListNew", "t.a:2#t.b:3");
            AdLoader2.loadDefaultConfig();
            assertNull(AdLoader2.fullAds);
            assertArrayEquals(new String[] {"t.a", "t.b"}, AdLoader2.bannerAds);
            // The lists with no rewritten preference keep the ids loaded at the start.
            assertArrayEquals(HOUSE, AdLoader2.iconAds);
            assertArrayEquals(HOUSE, AdLoader2.nativeAds);
        });
    }

    @Test
    public void theLeastShownCachedUnflaggedAdIsPickedAndCountedOnlyWhenAsked() throws Exception {
        start();
        run(() -> {
            Preferences prefs = MarbleGame.instance.getPreferences();
            // Only t.f, t.a and t.b get a cache entry below, so t.c is left out for having no
            // image, and t.f for its flag.
            String[] ids = {"t.f", "t.c", "t.a", "t.b"};
            AdLoader2.iconAds = AdLoader2.bannerAds = AdLoader2.nativeAds = ids;
            AdType[] types = {AdType.iconAd, AdType.bannerAd, AdType.nativeAd};
            String[] counts = {"_showTimes_iconad", "_showTimes_bannerad", "_showTimes_nativead"};
            for (int t = 0; t < 3; t++) {
                for (String id : new String[] {"t.f", "t.a", "t.b"}) {
                    // The value stored is null; the key alone is what the pick checks.
                    AdImageLoader.textureCache.put(AdImageLoader.getCachePath(id, types[t]), null);
                }
                // Seeds show counts: t.a has been shown twice and t.b once, in every ad type.
                prefs.putInteger("t.a" + counts[t], 2);
                prefs.putInteger("t.b" + counts[t], 1);
            }
            // x holds the list position: 3 for t.b, shown once, comes before 2 for t.a, shown
            // twice; t.f and t.c are absent, so the size is 2.
            assertEquals(3, AdImageLoader.getSortedIconAds().get(0).x);
            assertEquals(2, AdImageLoader.getSortedIconAds().get(1).x);
            assertEquals(2, AdImageLoader.getSortedIconAds().size);
            for (int t = 1; t < 3; t++) {
                // The Boolean says whether the pick is counted as a show.
                Function<Boolean, String> next = t == 1 ? AdImageLoader::getNextBannerAd : AdImageLoader::getNextNativeAd;
                // An uncounted pick returns the least-shown id and leaves its count at 1.
                assertEquals("t.b", next.apply(false));
                assertEquals(1, prefs.getInteger("t.b" + counts[t]));
                // A counted pick raises t.b to 2. Both ids now stand at two, and the next pick is
                // t.a.
                assertEquals("t.b", next.apply(true));
                assertEquals(2, prefs.getInteger("t.b" + counts[t]));
                assertEquals("t.a", next.apply(true));
            }
        });
    }
}

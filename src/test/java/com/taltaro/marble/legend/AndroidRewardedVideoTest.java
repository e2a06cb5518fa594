/*
 * Robolectric tests of the rewarded-video answer that checkFlag passes to its callback, reusing
 * the launcher test helpers. The rewarded package is instrumented so that ClosedEarly can replace
 * RewardedVideoAd.show. One test covers a launcher with no video loaded, which must answer at
 * once. The other covers a video closed before its reward, which must answer false later on the
 * game thread.
 */
package com.taltaro.marble.legend;

import static com.taltaro.marble.legend.AndroidLauncherTest.banner;
import static com.taltaro.marble.legend.AndroidLauncherTest.drain;
import static com.taltaro.marble.legend.AndroidLauncherTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltaro.common.activity.BillingGameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** The rewarded-video rules under checkFlag: no video ready, and a video closed before its reward. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class,
        instrumentedPackages = {"com.badlogic.gdx.backends.android", "com.google.android.gms.ads.reward"})
public class AndroidRewardedVideoTest {
    /** The player closes the video before it rewards. */
    @Implements(RewardedVideoAd.class)
    public static class ClosedEarly {
        /**
         * The ad object this shadow stands for, so show() can reach its private fields.
         */
        @RealObject
        private RewardedVideoAd real;

        /**
         * Replaces show with an immediate open and close and no reward callback in between. The
         * launcher therefore sees a video closed before its reward.
         */
        @Implementation
        public void show() {
            RewardedVideoAdListener listener = ReflectionHelpers.getField(real, "listener");
            // Clears the real ad's loaded field before the callbacks fire.
            ReflectionHelpers.setField(real, "loaded", false);
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }

    @Test
    @Config(shadows = AndroidLauncherTest.NoAdIds.class)
    public void noVideoLoadedAnswersFalseAtOnceAndStartsALoad() {
        AndroidLauncher a = start();
        // NoAdIds leaves no unit id, so no video is loaded at the start.
        assertFalse(a.isRewardReady());
        BillingGameActivity.videoAdUnitId = "ca-app-pub-3940256099942544/5224354917"; // the next load can succeed
        List<Object> answers = new ArrayList<>();
        a.checkFlag(answers::add);
        // The false answer arrives synchronously, and isRewardReady turns true because checkFlag
        // also starts a load with the newly set id.
        assertEquals(Collections.singletonList(false), answers);
        assertTrue(a.isRewardReady());
        drain(a);
        // The drain adds no second answer to the one already given.
        assertEquals(1, answers.size());
    }

    @Test
    @Config(shadows = ClosedEarly.class)
    public void videoClosedWithoutRewardAnswersFalseAndHidesBanner() {
        AndroidLauncher a = start();
        a.showBanner();
        List<Object> answers = new ArrayList<>();
        a.checkFlag(answers::add);
        // The answer is posted, so it is empty until the drain.
        assertTrue(answers.isEmpty());
        drain(a);
        assertEquals(Collections.singletonList(false), answers);
        // After the early close the answer is false and the banner shown before is hidden. Another
        // video is loaded again.
        assertEquals(View.GONE, banner(a).getVisibility());
        assertTrue(a.isRewardReady());
    }
}

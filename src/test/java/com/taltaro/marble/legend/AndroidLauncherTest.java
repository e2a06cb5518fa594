package com.taltaro.marble.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Android start, as the README runs it: the launcher activity in Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    @Test
    public void startsWithGameViewBannerAndNativeBox() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView20);
        assertEquals(3, layout.getChildCount());
    }
}

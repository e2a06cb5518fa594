package com.taltaro.marble.legend;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no EGL: the GL view is built without asking the device for OpenGL ES 2.0. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /**
     * Always true, so the GL view is built without an OpenGL ES 2.0 check.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}

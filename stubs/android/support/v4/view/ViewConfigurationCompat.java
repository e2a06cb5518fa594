// Stand-in for the Android support library's ViewConfigurationCompat: asks the framework's ViewConfiguration.
package android.support.v4.view;

import android.view.ViewConfiguration;

public final class ViewConfigurationCompat {
    public static boolean hasPermanentMenuKey(ViewConfiguration config) { return config.hasPermanentMenuKey(); }
}

// Stand-in for the Facebook SDK's generated R class: the resource ids AdImageLoader names, none of which this app ships (0).
package com.facebook;

public final class R {
    public static final class attr {
        public static int actionModeBackground;
    }

    public static final class style {
        public static int Base_V12_Widget_AppCompat_AutoCompleteTextView;
        public static int Base_V12_Widget_AppCompat_EditText;
    }
}

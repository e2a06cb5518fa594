// Stand-in for the appcompat library's generated R class: the ActionBar styleable AdImageLoader reads, and the index of its height.
package android.support.v7.appcompat;

public final class R {
    public static final class styleable {
        public static final int[] ActionBar = { android.R.attr.height };
        public static final int ActionBar_height = 0;
    }
}

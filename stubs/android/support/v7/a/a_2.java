// Stand-in for the appcompat library's ActionBar styleable: the attributes read (a) and the index of the height (l).
package android.support.v7.a;

public final class a_2 {
    public static final int[] a = { android.R.attr.height };
    public static final int l = 0;
}

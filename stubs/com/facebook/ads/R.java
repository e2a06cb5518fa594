// Stand-in for the Facebook Audience Network's generated R class: the resource id AdImageLoader names, not shipped by this app (0).
package com.facebook.ads;

public final class R {
    public static final class bool {
        public static int abc_action_bar_embed_tabs;
    }
}

package com.taltaro.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the house-ad layouts, inflated from XML.
 */
public final class MaskImageView extends ImageView {

    /**
     * XML inflation calls this two-argument constructor; without it, inflating the layouts fails.
     */
    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

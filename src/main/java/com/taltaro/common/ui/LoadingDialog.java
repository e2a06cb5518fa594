package com.taltaro.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a full-screen ad is starting.
 */
public final class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }

    public void showLoading() {
        // The isShowing checks make repeated showLoading or hideLoading calls no-ops.
        if (!isShowing()) show();
    }

    public void hideLoading() {
        if (isShowing()) dismiss();
    }
}

package com.garvabex.tv.background;

import android.app.Activity;

/** Kept by MainFragment for its screen; the fragment draws the background through MainActivity. */
public class BackgroundHelper {

    public BackgroundHelper(Activity activity) {
    }
}

package com.garvabex.tv.listener;

import android.util.Log;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/**
 * Listener for the players' media sources. Only load errors are logged; every other event keeps
 * the interface's empty default.
 */
public class MediaEventListener implements MediaSourceEventListener {

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
        Log.d("MediaEventListener", "Load error: " + error.getMessage());
    }
}

package com.garvabex.tv.listener;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Type of the players' media-source listener fields. Nothing assigns those fields, so no source
 * gets a listener; every event keeps the interface's empty default.
 */
public class MediaEventListener implements MediaSourceEventListener {
}

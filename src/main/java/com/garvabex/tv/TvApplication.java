package com.garvabex.tv;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Sets up FileDownloader before any screen is built: LoginActivity reads its save path in a field
 * initializer.
 */
public class TvApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }
}

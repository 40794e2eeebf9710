package com.garvabex.tv;

import android.app.Application;
import android.os.Build;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

/**
 * Sets up FileDownloader before any screen is built: LoginActivity reads its save path in a field
 * initializer. From Android N on, downloads go to the app's own cache, where no other app can write
 * them, and the installer reads them through the file provider.
 */
public class TvApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileDownloadUtils.setDefaultSaveRootPath(getCacheDir().getAbsolutePath());
    }
}

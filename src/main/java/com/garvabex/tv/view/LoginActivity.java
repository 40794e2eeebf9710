/*
 * Runs the startup screen. On each resume it asks for storage permission, asks the server whether
 * a newer build exists, and downloads and installs it if so; otherwise it polls a link-code check
 * on a timer until the account reports status "3". It then loads the account settings into
 * preferences, publishes the server list in the static servers field and hands off to
 * MainActivity. The login timer and the clock timer are started in onResume and cancelled in
 * onPause, so neither runs while the screen is hidden. Control goes scheduleLogin, then
 * createLoginTask, then LinkCodeTask, then loadAccountConfig, then openMainActivity.
 */
package com.garvabex.tv.view;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;
import com.a.config.AppConfig;
import com.a.a.model.ServerInfo;
import com.a.a.api.UserAccount;
import com.a.a.api.UserResponse;
import com.a.a.model.ConfigRequest;
import com.a.a.model.ConfigRequestSource;
import com.a.a.model.DetailsHolder;
import com.a.a.model.TextBundle;
import com.melvarex.task.LinkCodeTask;
import com.melvarex.task.ConfigTask;
import com.melvarex.task.UpdateCheckTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoginActivity extends CommonActivity  {

    static String logTag = "LoginActivity";
    TextView titleLine1;
    TextView descLine1;
    TextView titleLine2;
    TextView descLine2;
    TextView loadingText;
    MaterialProgressBar downloadProgress;
    RelativeLayout splashLayout;
    RelativeLayout updateLayout;
    LoginActivity activity;
    Timer loginTimer;
    TimerTask loginTask;
    TextView versionText;
    TextView dateText;
    Timer clockTimer;
    TimerTask clockTask;
    /**
     * Static, so it outlives this instance. It is reset in onCreate and set by openMainActivity so
     * that MainActivity is started at most once per LoginActivity creation.
     */
    static boolean mainStarted;
    /**
     * Set when storage permission is denied. After that, onResume skips the permission request and
     * update check and goes straight to login polling.
     */
    boolean storageDenied;
    /**
     * Filled by loadAccountConfig from the account's server list; it stays null until the config
     * call succeeds.
     */
    public static ServerInfo[] servers;

    /**
     * Folder under the downloader's default save root that receives the update file;
     * downloadUpdate passes it with the directory flag set.
     */
    final String tmpDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1";

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from Timer
     * threads run on the UI thread.
     */
    final Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_login;
        super.onCreate(savedInstanceState);
        // The static flag would otherwise stay true from an earlier LoginActivity and block
        // openMainActivity.
        mainStarted = false;
        activity = this;
        titleLine1 = findViewById(R.id.txtTitle1);
        descLine1 = findViewById(R.id.txtDesc1);
        titleLine2 = findViewById(R.id.txtTitle2);
        descLine2 = findViewById(R.id.txtDesc2);
        loadingText = findViewById(R.id.txtLoading);
        downloadProgress = findViewById(R.id.pbDownload);
        splashLayout = findViewById(R.id.splashImage);
        updateLayout = findViewById(R.id.rlay_update);
        loadingLayout = findViewById(R.id.loading_layout);
        // The four message lines stay empty until a link-code status fills them.
        titleLine1.setText("");
        descLine1.setText("");
        titleLine2.setText("");
        descLine2.setText("");
        versionText = findViewById(R.id.version);
        versionText.setText("v" + AppUtils.getVersionName(this));
        dateText = findViewById(R.id.date);
        AppConfig.protocolVersion = "6";
        // Runs on every creation; the broadcast's "duplicate" extra is false.
        addHomeShortcut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        dateText.setText(AppUtils.getCurrentTime());
        showLoading();
        // Once permission has been denied, this skips the permission prompt and update check.
        // Because onPause cancels the login timer, every resume restarts the flow from here.
        if (storageDenied)
            scheduleLogin(0);
        else
            checkForUpdate();
        startClock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelLoginTask();
        stopClock();
    }

    /**
     * Asks for write-storage permission through Dexter. If granted, it sends the package name,
     * version code and a DetailsHolder wrapping the app name to UpdateCheckTask. Denial, a check
     * error, or an empty update URL all hide the update panel and start login polling at once;
     * only a non-empty URL leads to downloadUpdate.
     */
    public void checkForUpdate(){
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        String packName = AppUtils.getAppName(activity);
                        TextBundle data = new TextBundle();
                        data.setFirst(packName);
                        DetailsHolder details = new DetailsHolder();
                        details.setDetails(data);
                        new UpdateCheckTask(new UpdateCheckTask.UpdateListener() {
                            @Override
                            public void onUpdateAvailable(String updateUrl) {
                                // An empty URL is how the check reports that no update is
                                // available.
                                if (updateUrl.length() > 0) {
                                    downloadUpdate(updateUrl);
                                } else {
                                    updateLayout.setVisibility(View.GONE);
                                    scheduleLogin(0);
                                }
                            }
                            @Override
                            public void onUpdateError(String errorMessage) {
                                updateLayout.setVisibility(View.GONE);
                                scheduleLogin(0);
                            }
                        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPackageName(), AppUtils.getVersionCode(activity), details);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        storageDenied = true;
                        updateLayout.setVisibility(View.GONE);
                        scheduleLogin(0);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Continues to the system permission dialog without showing a rationale
                        // screen first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Cancels any pending timer first, so at most one login task is queued. A new Timer is needed
     * each time because a cancelled java.util.Timer cannot schedule again. The delay is in
     * milliseconds: 0 runs the check now, 5000 retries after five seconds.
     */
    public void scheduleLogin(int delay){
        cancelLoginTask();
        loginTimer = new Timer();
        createLoginTask();
        loginTimer.schedule(loginTask, delay);
    }

    /**
     * The TimerTask runs on the Timer's background thread, so it posts the work to uiHandler. The
     * check and its callbacks are then started from the UI thread.
     */
    public void createLoginTask() {
        loginTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String packageName = AppUtils.getAppName(activity);
                        TextBundle requestParams = new TextBundle();
                        DetailsHolder detailsObj = new DetailsHolder();
                        requestParams.setFirst(packageName);
                        detailsObj.setDetails(requestParams);
                        new LinkCodeTask(new LinkCodeTask.LinkCodeListener() {
                            @Override
                            public void onSuccess(UserAccount usuarioBE) {
                                // Paused while the check was in flight: onResume checks again.
                                if (loginTimer == null) return;
                                // Clears text from the previous poll so a status that fills fewer
                                // lines leaves no stale text behind.
                                titleLine1.setText("");
                                descLine1.setText("");
                                titleLine2.setText("");
                                descLine2.setText("");
                                // Statuses "0", "1" and "2" show a message and poll again in 5 s;
                                // "3" ends polling. For example, a "1" reply shows the comment and
                                // getIdUser under the two titles, and a retry follows 5000 ms
                                // later. Any other value leaves the lines blank and schedules
                                // nothing.
                                switch (usuarioBE.getIsValid()){
                                    case "0":
                                        hideLoading();
                                        splashLayout.setVisibility(View.GONE);
                                        titleLine1.setText(getResources().getString(R.string.message_error));
                                        descLine1.setText(usuarioBE.getComment());
                                        scheduleLogin(5000);
                                        break;
                                    case "1":
                                        hideLoading();
                                        splashLayout.setVisibility(View.GONE);
                                        titleLine1.setText(getResources().getString(R.string.message_title_1));
                                        descLine1.setText(usuarioBE.getComment());
                                        titleLine2.setText(getResources().getString(R.string.message_title_2));
                                        descLine2.setText(usuarioBE.getIdUser());
                                        scheduleLogin(5000);
                                        break;
                                    case "2":
                                        hideLoading();
                                        splashLayout.setVisibility(View.GONE);
                                        titleLine1.setText(getResources().getString(R.string.message_title_1));
                                        descLine1.setText(usuarioBE.getComment());
                                        titleLine2.setText(getResources().getString(R.string.message_title_2));
                                        descLine2.setText(usuarioBE.getIdUser());
                                        scheduleLogin(5000);
                                        break;
                                    case "3":
                                        // Stops polling before the config request starts, so no
                                        // further link-code check fires while settings load.
                                        cancelLoginTask();
                                        loadAccountConfig();
                                        break;
                                }
                            }
                            @Override
                            public void onError(int statusCode, String errorMessage) {
                                Log.d(logTag, errorMessage);
                                // Nothing is rescheduled here; polling starts again only through
                                // the next onResume.
                                showNoInternetDialog(statusCode, errorMessage);
                            }
                        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, detailsObj);
                    }
                });
            }
        };
    }

    /** The step behind the activation check: writes the account's preferences and opens MainActivity. */
    public void loadAccountConfig() {
        ConfigRequest configRequest = new ConfigRequest();
        ConfigRequestSource requestSource = new ConfigRequestSource();
        configRequest.setVersionName(AppUtils.getVersionName(activity));
        requestSource.setConfigRequest(configRequest);
        new ConfigTask(new ConfigTask.ConfigListener() {
            @Override
            public void onConfigLoaded(UserResponse usuarioResp) {
                UserAccount usuario = usuarioResp.getUsuario();
                // Stores "0000" when the pin is null or "0", and the account's pin otherwise.
                AppUtils.setPreferenceString(activity, "pin", (usuario.getPin() != null) && (!usuario.getPin().equals("0")) ? usuario.getPin() : "0000");
                AppUtils.setPreferenceString(activity, "language", (usuario.getIdioma() != null) ? usuario.getIdioma() : "0");
                AppUtils.setPreferenceString(activity, "subtitle", (usuario.getSubtitulo() != null) ? usuario.getSubtitulo() : "1");
                AppUtils.setPreferenceString(activity, "epg", (usuario.getTipoEpg() != null) ? usuario.getTipoEpg() : "0");
                // The raw values are written first because the three derived preferences below
                // read "language", "subtitle" and "epg" back from storage.
                AppUtils.setPreferenceString(activity, "user_id", usuario.getIdUser());
                AppUtils.setPreferenceString(activity, "user_name", usuario.getNombre());
                AppUtils.setPreferenceString(activity, "expiration_date", usuario.getComment());
                servers = usuario.getAllServers();
                // Language "0" maps to the spanish string and any other value to the english
                // string.
                AppUtils.setPreferenceString(activity, "prefs_language", AppUtils.getPreferenceString(activity, "language").equals("0") ? getResources().getString(R.string.spanish) : getResources().getString(R.string.english));
                // Subtitle "1" maps to true and anything else to false; the EPG flag on the next
                // line follows the same rule.
                AppUtils.setPreferenceBoolean(activity, "prefs_subtitle", AppUtils.getPreferenceString(activity, "subtitle").equals("1"));
                AppUtils.setPreferenceBoolean(activity, "prefs_epg", AppUtils.getPreferenceString(activity, "epg").equals("1"));
                openMainActivity();
            }
            @Override
            public void onConfigError(int statusCode, String errorMessage) {
                Log.d(logTag, "Error: " + errorMessage);
                showNoInternetDialog(statusCode, errorMessage);
            }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestSource);
    }

    /**
     * Nulling loginTimer is what the guard in the link-code success callback checks, and what lets
     * scheduleLogin tell that no timer is pending.
     */
    public void cancelLoginTask(){
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }
    }

    /**
     * Leaves clockTimer set; startClock calls this and then replaces the timer.
     */
    private void stopClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
        }
    }

    /**
     * Finishing removes the login screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    public void openMainActivity(){
        if(!mainStarted){
            mainStarted = true;
            Intent startMain = new Intent(activity, MainActivity.class);
            startActivity(startMain);
            finish();
        }
    }

    /**
     * Schedules a single run at the next minute boundary. That run updates the date text and calls
     * startClock again, so each minute uses a fresh Timer. If getSecondsToNextMinute returns 25,
     * the text changes 25000 ms later and the next run is about 60000 ms after that.
     */
    private void startClock() {
        stopClock();
        clockTimer = new Timer();
        clockTask = new TimerTask() {
            @Override
            public void run() {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dateText.setText(AppUtils.getCurrentTime());
                            startClock();
                        } catch (Exception e) {
                            Log.d(logTag, "Error: startTimer >> " + e.getMessage());
                        }
                    }
                });
            }
        };
        clockTimer.schedule(clockTask, AppUtils.getSecondsToNextMinute() * 1000);
    }

    /**
     * Broadcasts the launcher's install-shortcut action. The shortcut carries the app label and
     * icon and an ACTION_MAIN intent aimed at LoginActivity.
     */
    public void addHomeShortcut(){
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        ApplicationInfo appInfo = getApplicationInfo();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.loadLabel(getPackageManager()).toString());
        shortcutIntent.putExtra("duplicate", false);
        ComponentName comp = new ComponentName(appInfo.packageName, LoginActivity.class.getName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, appInfo.icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        sendBroadcast(shortcutIntent);
    }

    /**
     * Downloads the update with FileDownloader into tmpDir, ignoring any earlier partial file. It
     * reports progress up to 300 times and tags the task "apk_update". On completion the file goes
     * to installApk; on error the update panel is hidden and login polling starts.
     */
    public void downloadUpdate(String url){
        FileDownloader.getImpl().create(url)
                .setPath(tmpDir, true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag("apk_update")
                .setForceReDownload(true)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Percent is soFarBytes × 100 / totalBytes. For example, 2,500,000 of
                        // 10,000,000 bytes gives 0.00001 × 2,500,000 = 25.
                        double prog = 100.0 / totalBytes;
                        int progress = (int) (soFarBytes * prog);
                        int intValue = Integer.parseInt(String.valueOf(progress));
                        // The bar uses raw byte counts as max and progress, so it needs no percent
                        // conversion.
                        downloadProgress.setMax(totalBytes);
                        downloadProgress.setProgress(soFarBytes);
                        loadingText.setText(getString(R.string.downloading) + " " + intValue + "%");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        updateLayout.setVisibility(View.GONE);
                        scheduleLogin(0);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Login is not scheduled on this path; the screen stays on the update
                        // panel while the installer runs.
                        AppUtils.installApk(activity, task.getTargetFilePath());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }

                })
                .start();
    }

}

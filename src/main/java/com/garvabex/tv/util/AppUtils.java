/*
 * Static helpers for the TV app: media duration probing, stream-type guessing from URL markers,
 * app label and version lookup, time, duration and progress formatting, rating icons, default
 * shared preferences, screen metrics, and package installs. The update dialog's positive button
 * calls installDownloadedUpdate, which finds the package by the name stored under update_file in
 * AppState.prefs. It starts the installer with a content URI from N on and with a file URI before
 * that.
 */
package com.garvabex.tv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.garvabex.tv.R;
import com.garvabex.tv.state.AppState;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

  static String logTag = "Utils";
  public static String lastMessage = "";

  /**
   * Reads the duration metadata, a decimal string of milliseconds, and parses it only after
   * release. A source without that key yields null, and Long.parseLong then throws
   * NumberFormatException to the caller.
   */
  public static long getMediaDurationMs(String url) {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    // The overload that takes a header map exists from API 14, so older devices use the plain
    // path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      mmr.setDataSource(url, new HashMap<String, String>());
    else
      mmr.setDataSource(url);

    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    try {
      mmr.release();
    } catch (IOException ex) {
      Log.d(logTag, "Error: " + ex.getMessage());
    }
    return Long.parseLong(durationStr);
  }

  /**
   * Scales by display density and rounds, so 48 dp at density 1.5 gives 72 px.
   */
  public static int dpToPx(Context context, int value) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return Math.round(value * scale);
  }

  // Returns 0 for DASH, 1 for SmoothStreaming, 2 for HLS and 3 for anything else.
  public static int getStreamType(String uri) {
    int type = 3;

    if (uri == null)
      return type;

    // Tests run in order and match anywhere in the string. For example, video/index.m3u8 gives 2,
    // and text with no marker keeps 3.
    if (uri.contains(".mpd"))
      type = 0;
    else if (uri.contains(".ism") || uri.contains(".isml"))
      type = 1;
    else if(uri.contains(".m3u8"))
      type = 2;

    return type;
  }

  /**
   * Delegates to MimeTypeMap, so movie.mp4 gives mp4.
   */
  public static String getFileExtension(String uri) {
    return MimeTypeMap.getFileExtensionFromUrl(uri);
  }

  public static String getAppName(Context ctx) {
    return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
  }

  /**
   * Joins name and code with a dot, so 1.2 and 15 give 1.2.15. Returns an empty string if the
   * package lookup fails.
   */
  public static String getVersionName(Context ctx) {
    String version = "";

    try {
      PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      version = pi.versionName + "." + pi.versionCode;
    } catch (PackageManager.NameNotFoundException ex) {
      Log.d(logTag, "Error: " + ex.getMessage());
      version = "";
    }

    return version;
  }

  /**
   * Returns the version code as text, or an empty string if the lookup fails.
   */
  public static String getVersionCode(Context ctx) {
    String version = "";

    try {
      PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

      version = pi.versionCode + "";
    } catch (PackageManager.NameNotFoundException ex) {
      Log.d(logTag, "Error: " + ex.getMessage());
      version = "";
    }

    return version;
  }

  /**
   * Weekday, two-digit day, full month and four-digit year, then 12-hour time with AM/PM, all in
   * the default locale.
   */
  public static String getCurrentTime() {
    String pattern = "EEEE, dd MMMM yyyy hh:mm a";
    return formatDate(pattern);
  }

  /**
   * Builds a new formatter on every call, so no SimpleDateFormat instance, which is not
   * thread-safe, is shared. The default locale and time zone apply.
   */
  public static String formatDate(String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    return sdf.format(new Date());
  }

  /**
   * Lands one second past the minute boundary: at second 45 it returns 16, and the result always
   * lies between 2 and 61.
   */
  public static int getSecondsToNextMinute() {
    Calendar rightNow = Calendar.getInstance();
    int sec = rightNow.get(Calendar.SECOND);
    return 61 - sec;
  }

  /**
   * Lowercases and strips hyphens before matching, so PG-13 gives pg13 and TV-Y7-FV gives tvy7fv.
   * Null or unknown text gets the nr icon.
   */
  public static int getRatingIcon(String rating) {
    if (rating == null)
      return R.drawable.nr;

    switch (rating.toLowerCase().replace("-", "")) {
      case "g":
        return R.drawable.g;
      case "tvg":
        return R.drawable.tvg;
      case "pg":
        return R.drawable.pg;
      case "tvpg":
        return R.drawable.tvpg;
      case "tvy7fv":
        return R.drawable.tvy7fv;
      case "pg13":
        return R.drawable.pg13;
      case "tvy7":
        return R.drawable.tvy7;
      case "tvy":
        return R.drawable.tvy;
      case "tv14":
        return R.drawable.tv14;
      case "tvma":
        return R.drawable.tvma;
      case "r":
        return R.drawable.r;
      case "ur":
        return R.drawable.ur;
      case "nc17":
        return R.drawable.nc17;
      default:
        return R.drawable.nr;
    }
  }

  /**
   * commit writes synchronously on the calling thread, and its success flag is ignored.
   */
  public static void setPreferenceString(Activity activity, String key, String value) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
    final SharedPreferences.Editor edit = settings.edit();
    edit.putString(key, value);
    edit.commit();
  }

  /**
   * Returns an empty string when the key is absent.
   */
  public static String getPreferenceString(Activity activity, String key) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
    return settings.getString(key, "");
  }

  public static void setPreferenceBoolean(Activity activity, String key, boolean value) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
    final SharedPreferences.Editor edit = settings.edit();
    edit.putBoolean(key, value);
    edit.commit();
  }

  /**
   * Width in pixels of the default display's app area, as Display.getSize reports it.
   */
  public static int getScreenWidth(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }

  public static int getScreenHeight(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.y;
  }

  /**
   * Shows the update prompt from update_dialog. The back key or the negative button dismisses it,
   * while the positive button starts the install and then dismisses.
   */
  public static void showUpdateDialog(final Activity activity) {
    LayoutInflater li = LayoutInflater.from(activity);
    View promptsView = li.inflate(R.layout.update_dialog, null);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
    alertDialogBuilder.setView(promptsView);
    alertDialogBuilder
            .setCancelable(true)
            .setPositiveButton(activity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              }
            })
            .setNegativeButton(activity.getResources().getString(R.string.cancel), null);

    // Kept final so the click handler set in onShow can dismiss it.
    final AlertDialog dialog = alertDialogBuilder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // Replace the positive button's listener so the dialog closes only after the install starts
        Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AppUtils.installDownloadedUpdate(activity);
            dialog.dismiss();
          }
        });
      }
    });

    // getButton returns the button only after the dialog has been shown, so the listener swap
    // happens in onShow.
    dialog.show();
  }

  /**
   * Reads the file name under update_file from AppState.prefs, which must be set by then; with no
   * stored name the path is the folder itself. The install intent starts whether or not the file
   * exists, and existence is only logged.
   */
  public static void installDownloadedUpdate(Activity activity) {
    // the folder LoginActivity's downloadUpdate saves the update in
    File file = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1");
    String updateFileName = AppState.prefs.getString("update_file", "");
    file = new File(file, updateFileName);
    if (file.exists()) {
      Log.d(logTag, "File: " + file.getAbsolutePath());
    }

    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
    // From N on, an app targeting N or later throws FileUriExposedException when it hands out a
    // file URI. So a FileProvider content URI is used instead, and read access is granted to each
    // activity that can handle the install intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri uri = FileProvider.getUriForFile(activity, "com.garvabex.tv.provider", file);
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        activity.grantUriPermission(packageName, FileProvider.getUriForFile(activity, "com.garvabex.tv.provider", file), Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
    } else
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

    activity.startActivity(intent);
  }

  /**
   * Same install flow as installDownloadedUpdate, for a path the caller gives.
   */
  public static void installApk(Activity activity, String path) {
    File file = new File(path);
    if (file.exists()) {
      Log.d(logTag, "File: " + file.getAbsolutePath());
    }

    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri uri = FileProvider.getUriForFile(activity, "com.garvabex.tv.provider", file);
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        activity.grantUriPermission(packageName, FileProvider.getUriForFile(activity, "com.garvabex.tv.provider", file), Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
    } else
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

    activity.startActivity(intent);
  }

  /**
   * True only when the UI mode type is television.
   */
  public static boolean isTelevision(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  // Same codes as getStreamType, matched case-insensitively on looser markers.
  public static int getStreamTypeIgnoreCase(String uri) {
    int type = 3;

    if (uri == null)
      return type;

    String lower = uri.toLowerCase();
    // Markers may appear anywhere and the checks run in order, so a path such as hls/manifest.mpd
    // gives 0, not 2.
    if (lower.contains("mpd"))
      type = 0;
    else if (lower.contains("ism") || lower.contains("isml"))
      type = 1;
    else if(lower.contains("hls") || lower.contains("m3u8"))
      type = 2;

    return type;
  }

  /**
   * Returns false when the key is absent.
   */
  public static boolean getPreferenceBoolean(Activity activity, String key) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
    return settings.getBoolean(key, false);
  }

  /**
   * Resolves the colour against the context's theme; this overload needs API 23.
   */
  public static int getColor(Context context, int resId) {
    return context.getResources().getColor(resId, context.getTheme());
  }

  public static boolean isSmallScreen(Activity activity) {
    // The undefined, small and normal size classes all count as small.
    int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  // The year of a release date such as "2019-05-21"; any other text is shown as given.
  public static String getYear(String releaseDate) {
    if (releaseDate == null)
      return "";
    // The whole string must match four digits followed by a hyphen. A bare year has no hyphen and
    // is returned unchanged.
    return releaseDate.matches("\\d{4}-.*") ? releaseDate.substring(0, 4) : releaseDate;
  }

  // A length in minutes, e.g. "98" gives "1h 38m"; any other text is shown as given.
  public static String formatDuration(String length) {
    try {
      // Trims before parsing, so 60 gives 1h 0m and 45 gives 45m. Null text throws inside the try,
      // so the method returns an empty string.
      int minutes = Integer.parseInt(length.trim());
      return minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m";
    } catch (Exception ex) {
      return length == null ? "" : length;
    }
  }

  // Percent of a length in minutes reached at a bookmark in seconds.
  public static int getProgress(String length, String bookmarkSeconds) {
    try {
      // Length is in minutes and the bookmark in seconds: 90 and 2700 give 5400 total seconds and
      // 50 percent. The result is capped at 100, and a zero length or unparsable text gives 0.
      int total = Integer.parseInt(length.trim()) * 60;
      return total > 0 ? Math.min(100, (int) (Double.parseDouble(bookmarkSeconds) * 100 / total)) : 0;
    } catch (Exception ex) {
      return 0;
    }
  }

  // Seconds as a position, e.g. "3725" gives "1:02:05" and "125" gives "2:05".
  public static String formatTime(String seconds) {
    // Fractions are truncated, so 125.9 gives 2:05. Null or non-numeric text throws to the caller.
    int secs = (int) Double.parseDouble(seconds);
    int h = secs / 3600, m = secs / 60 % 60, s = secs % 60;
    return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
  }

  // The clock time of a date, e.g. "08:30 PM".
  public static String formatTime(Date date) {
    // Builds a new formatter on every call, using a 12-hour clock in the default locale.
    return new SimpleDateFormat("hh:mm a").format(date);
  }
}

/*
 * Process-wide static fields in an Observable subclass, so every holder shares one copy. Of these,
 * prefs is read by AppUtils.installDownloadedUpdate for the stored update file name, and it is
 * null until something assigns it.
 */
package com.garvabex.tv.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class AppState extends Observable {

  private static long delayMs = 500;
  private static long timestamp;
  private static List<Object> items = new ArrayList<>();
  private static final Handler handler = new Handler();
  protected static Context context;
  public static SharedPreferences prefs;
  private static int marker = 0xDEADBEEF;
  private static int size = 48;
  private static int count;
  private static int iconRes = android.R.drawable.ic_popup_reminder;
  private static boolean enabled;
}

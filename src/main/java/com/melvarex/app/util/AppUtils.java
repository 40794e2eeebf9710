package com.melvarex.app.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

import java.util.UUID;

/** What the tasks send with each request: connection settings, device identity, preferences and the time token. */
public class AppUtils {

    public static ClientHttpRequestFactory createRequestFactory(Activity activity, String url) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(15000);
        factory.setReadTimeout(30000);
        return factory;
    }

    // The Android id; where the system has none, an id made once and kept in the preferences.
    public static String getDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) return id;
        id = getPreference(activity, "device_id");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            com.garvabex.tv.util.AppUtils.setPreferenceString(activity, "device_id", id);
        }
        return id;
    }

    // A value the login stored in the default preferences, "" when missing.
    public static String getPreference(Activity activity, String key) {
        return com.garvabex.tv.util.AppUtils.getPreferenceString(activity, key);
    }

    // The "st" token sent with "e": derived from that time string and the device id.
    public static String getTimeToken(String time, Activity activity) {
        return Integer.toHexString((time + getDeviceId(activity)).hashCode());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    // The IP address as sent in "ipe".
    public static String encodeIp(String ip) {
        return ip;
    }
}

package com.garvabex.tv.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;

/**
 * Settings screen: shows and changes prefs_language, prefs_subtitle and prefs_epg in the default
 * preferences that LoginActivity writes; on leaving, it writes the language and subtitle values
 * that the requests and the film player read, in LoginActivity's mapping.
 */
public class SettingsExampleActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.setPreferenceString(this, "language", AppUtils.getPreferenceString(this, "prefs_language").equals(getString(R.string.spanish)) ? "0" : "1");
        AppUtils.setPreferenceString(this, "subtitle", AppUtils.getPreferenceBoolean(this, "prefs_subtitle") ? "1" : "0");
    }
}

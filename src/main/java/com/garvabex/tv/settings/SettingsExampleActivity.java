package com.garvabex.tv.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garvabex.tv.R;

/**
 * Settings screen: shows and changes prefs_language, prefs_subtitle and prefs_epg in the default
 * preferences that LoginActivity writes.
 */
public class SettingsExampleActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Opens the settings screen the way the main screen does, from a card whose layout is rsetting. It
 * checks that the screen's language, subtitle and guide preferences show the stored values and
 * write changes straight to the default SharedPreferences. Pausing the screen must also rewrite
 * the separate language and subtitle keys.
 */
package com.garvabex.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsExampleActivityTest {

    @Test
    public void opensFromTheSettingsCardAndChangesTheThreePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes at once, so both activities read these values when they are set up.
        prefs.edit().putString("prefs_language", RuntimeEnvironment.getApplication().getString(R.string.english))
                .putBoolean("prefs_subtitle", true).putBoolean("prefs_epg", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentItem card = new ContentItem();
        card.setIdLayout("rsetting");
        // openContent starts settings for a result with request code 1; the captured intent is
        // then used to build the screen.
        MainActivity.openContent(card, main, false);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);

        ActivityController<SettingsExampleActivity> screen = Robolectric.buildActivity(SettingsExampleActivity.class, request.intent).setup();
        SettingsExampleActivity settings = screen.get();
        ListPreference language = (ListPreference) settings.findPreference("prefs_language");
        CheckBoxPreference subtitle = (CheckBoxPreference) settings.findPreference("prefs_subtitle");
        CheckBoxPreference epg = (CheckBoxPreference) settings.findPreference("prefs_epg");
        assertEquals(settings.getString(R.string.english), language.getValue());
        assertTrue(subtitle.isChecked());
        assertFalse(epg.isChecked());

        // Each setter stores its value immediately, as the asserts before the pause show.
        language.setValue(settings.getString(R.string.spanish));
        subtitle.setChecked(false);
        epg.setChecked(true);
        assertEquals(settings.getString(R.string.spanish), prefs.getString("prefs_language", ""));
        assertFalse(prefs.getBoolean("prefs_subtitle", true));
        assertTrue(prefs.getBoolean("prefs_epg", false));
        // leaving the screen, the values the requests and the film player read follow, as LoginActivity maps them
        screen.pause();
        // Both keys become "0": one from the Spanish choice, the other from subtitles switched
        // off.
        assertEquals("0", prefs.getString("language", ""));
        assertEquals("0", prefs.getString("subtitle", ""));
    }
}

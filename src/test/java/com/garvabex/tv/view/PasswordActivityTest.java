/*
 * Checks the PIN screen's keypad at a 1280x720 dp size, with "1234" stored as the PIN in default
 * shared preferences before each test. Tests press keys by their visible labels and read the
 * masked entry and messages back from text views. Setup mode is chosen through a static flag set
 * before the activity is built.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garvabex.tv.view.LoginActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.garvabex.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PasswordActivityTest {

    @Before
    public void storePin() {
        // commit() writes synchronously, so the PIN is stored before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pin", "1234").commit();
    }

    /** Clicks the keypad keys with these labels, as a viewer does. */
    static void press(Activity activity, String... labels) {
        for (String label : labels) {
            // The label view is found by its text and the click goes to its parent, the clickable
            // key; idling after each press lets posted work finish before the next one.
            View key = DetailActivityTest.find(activity.getWindow().getDecorView(), R.id.title, label);
            ((View) key.getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PasswordActivity open(Intent intent, boolean setupMode) {
        // The static flag must be in place before the build, since it is global and persists
        // across tests.
        PasswordActivity.isSetupMode = setupMode;
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rightPinReturnsOk() {
        PasswordActivity pin = open(new Intent(), false);
        press(pin, "1", "2", "3", "4");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void wrongPinShowsTheErrorAndClears() {
        PasswordActivity pin = open(new Intent(), false);
        press(pin, "9", "9", "9", "9");
        // A wrong four-digit entry shows the error, empties the entry and leaves the screen open.
        assertEquals(pin.getString(R.string.password_incorrect_error), text(pin, R.id.txtError));
        assertEquals("", text(pin, R.id.pass_1));
        assertTrue(!pin.isFinishing());
    }

    @Test
    public void clearDeletesADigitAndCancelOnAnEmptyEntryLeaves() {
        PasswordActivity pin = open(new Intent(), false);
        press(pin, "5");
        // Each digit is shown masked as an asterisk.
        assertEquals("*", text(pin, R.id.pass_1));
        press(pin, pin.getString(R.string.clear));
        assertEquals("", text(pin, R.id.pass_1));
        // With the entry empty again, cancel finishes with RESULT_CANCELED.
        press(pin, pin.getString(R.string.cancel));
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
    }

    @Test
    public void setupModeChecksTheCurrentPinThenSavesTheNewOne() {
        PasswordActivity pin = open(new Intent(), true);
        press(pin, "1", "2", "3", "4");
        // In setup mode the current PIN is checked first; once it matches, the prompt asks for the
        // new one, which done saves over the old value.
        assertEquals(pin.getString(R.string.password_second), text(pin, R.id.txtDesc));
        press(pin, "4", "3", "2", "1", pin.getString(R.string.done));
        assertTrue(pin.isFinishing());
        assertEquals("4321", PreferenceManager.getDefaultSharedPreferences(pin).getString("pin", ""));
    }
}

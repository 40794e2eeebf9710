/*
 * Runs a four-digit PIN screen in one of two modes, chosen by the static isSetupMode, which is set
 * before launch. In normal mode, the fourth digit triggers an immediate check against the stored
 * "pin" preference, and a match finishes the activity with RESULT_OK. In setup mode, the first
 * four digits must match the stored PIN. A second entry is then saved as the new PIN when "done"
 * arrives. handleKey takes key strings and updatePinViews redraws the four masked slots.
 * updatePinViews also calls PasswordFragment.instance to swap the cancel and clear label, so the
 * fragment must exist before keys are handled.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;

public class PasswordActivity extends CommonActivity {
    static String TAG = "PasswordActivity";
    public static PasswordActivity instance;
    /**
     * Static, so it outlives activity instances. It is only stored and returned here.
     */
    static ContentItem pendingMovie;
    /**
     * Static and never reset here, so it keeps its value for later launches until a caller changes
     * it.
     */
    public static boolean isSetupMode;
    /**
     * Stays true until the stored PIN has been verified in setup mode.
     */
    boolean isFirstStep;
    String input, savedPin;

    TextView pin1View, pin2View, pin3View, pin4View, descriptionView, titleView, errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is in place while the superclass runs.
        layoutResId = R.layout.activity_password;

        super.onCreate(savedInstanceState);
        instance = this;

        pin1View = findViewById(R.id.pass_1);
        pin2View = findViewById(R.id.pass_2);
        pin3View = findViewById(R.id.pass_3);
        pin4View = findViewById(R.id.pass_4);
        descriptionView = findViewById(R.id.txtDesc);
        titleView = findViewById(R.id.txtTitle);
        errorView = findViewById(R.id.txtError);

        input = "";
        savedPin = AppUtils.getPreferenceString(this, "pin");

        // An empty preference falls back to "0000". On first use, entering 0, 0, 0, 0 matches.
        if (savedPin.length() == 0)
            savedPin = "0000";

        isFirstStep = true;

        // Only normal mode replaces the title; setup mode keeps the one from the layout.
        if (!isSetupMode)
            titleView.setText(getString(R.string.password_title_adults));

    }

    public void handleKey(String key) {

        switch (key) {

            // "done" requires exactly four digits. On the first step it compares them with the
            // stored PIN. On the second step it saves them as the new PIN and finishes without
            // setting a result.
            case "done":
                if (input.length() == 4) {
                    if (isFirstStep) {
                        if (input.equals(savedPin)) {
                            isFirstStep = false;
                            input = "";
                            descriptionView.setText(getString(R.string.password_second));
                        } else {
                            errorView.setText(getResources().getString(R.string.password_incorrect_error));
                        }
                        // Cleared and redrawn whether or not the PIN matched, so the next attempt
                        // starts from empty slots.
                        input = "";
                        updatePinViews();
                    } else {
                        AppUtils.setPreferenceString(this, "pin", input);
                        instance.finish();
                    }
                } else
                    errorView.setText(getResources().getString(R.string.password_length_error));

                break;

            case "cancel":
                // "cancel" closes the screen when nothing is typed. Otherwise it removes the last
                // digit, for example "123" becomes "12".
                if (input.length() == 0) {
                    instance.finish();
                } else {
                    input = input.substring(0, input.length() - 1);
                    updatePinViews();
                }
                break;

            default:
                // Keys pressed after the fourth digit are ignored.
                if (input.length() < 4) {
                    input += key;
                    updatePinViews();
                }
                break;

        }
    }

    /**
     * Example: for input "12", slots 1 and 2 show "*" and slots 3 and 4 are blanked.
     */
    public void updatePinViews() {

        for (int i = 0; i < input.length(); i++) {
            switch (i) {
                case 0:
                    setPin1Text("*");
                    break;
                case 1:
                    setPin2Text("*");
                    break;
                case 2:
                    setPin3Text("*");
                    break;
                case 3:
                    setPin4Text("*");
                    break;
                default:
                    break;
            }
        }

        for (int i = input.length(); i < 4; i++) {
            switch (i) {
                case 0:
                    setPin1Text("");
                    break;
                case 1:
                    setPin2Text("");
                    break;
                case 2:
                    setPin3Text("");
                    break;
                case 3:
                    setPin4Text("");
                    break;
                default:
                    break;
            }
        }

        // While digits are typed, the error text is cleared and slot 9 of the keypad reads clear.
        // With no input it reads cancel.
        if (input.length() > 0) {
            errorView.setText("");
            PasswordFragment.instance.showClearButton();
            if (input.length() == 4) {
                // In setup mode, the stored PIN is checked as soon as the fourth digit arrives.
                // The recursive call then runs with empty input, which blanks all slots and shows
                // cancel.
                if (isFirstStep && isSetupMode) {
                    if (input.equals(savedPin)) {
                        isFirstStep = false;
                        descriptionView.setText(getString(R.string.password_second));
                        PasswordFragment.instance.showCancelButton();
                    } else
                        errorView.setText(getResources().getString(R.string.password_incorrect_error));
                    input = "";
                    updatePinViews();
                } else if (!isSetupMode) {
                    if (input.equals(savedPin)) {
                        Intent intent = new Intent();
                        // This is the only path that reports success. Every other finish leaves
                        // the default canceled result.
                        instance.setResult(RESULT_OK, intent);
                        instance.finish();
                    } else {
                        errorView.setText(getResources().getString(R.string.password_incorrect_error));
                        input = "";
                        updatePinViews();
                    }
                }
            }
        } else {
            PasswordFragment.instance.showCancelButton();
        }
    }

    public static void setPendingMovie(ContentItem item) {
        pendingMovie = item;
    }

    public static ContentItem getPendingMovie() {
        return pendingMovie;
    }

    public void setPin1Text(String text) {
        pin1View.setText(text);
    }

    public void setPin2Text(String text) {
        pin2View.setText(text);
    }

    public void setPin3Text(String text) {
        pin3View.setText(text);
    }

    public void setPin4Text(String text) {
        pin4View.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}

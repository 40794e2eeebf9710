/*
 * Base for the app's leanback guided-step screens: every subclass gets the same wizard theme from
 * onProvideTheme.
 */
package com.garvabex.tv.view;

import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;

import com.garvabex.tv.R;

public abstract class BaseWizardFragment extends GuidedStepFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_LeanbackWizard;
    }
}

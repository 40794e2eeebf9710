package com.garvabex.tv.view;

import android.os.Bundle;
import android.support.v17.leanback.app.k;

import com.garvabex.tv.R;

/**
 * Shared base for wizard steps. It applies the Leanback wizard theme.
 */
public abstract class BaseWizardFragment extends k {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int d() {
        return R.style.Theme_Example_LeanbackWizard;
    }
}

package com.garvabex.tv.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;

/**
 * Hosts QualityWizardFragment. The caller sets the statics first: selectedQuality (or link when
 * it is null), the guidance icon, and hasSelection to play through the details screen.
 */
public class QualityActivity extends Activity {
    public static ContentItem selectedQuality;
    public static ContentInfo link;
    public static Drawable placeholderDrawable;
    public static boolean hasSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new QualityWizardFragment(), android.R.id.content);
        }
    }
}

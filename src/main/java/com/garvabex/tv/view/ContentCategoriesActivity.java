package com.garvabex.tv.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.garvabex.tv.R;

/**
 * Category labels (years, letters or genres, by the api key set on both fragments) beside a grid
 * of the selected label's cards, over the selected card's background.
 */
public class ContentCategoriesActivity extends CommonActivity {

    public static ContentCategoriesActivity instance;

    public static boolean active;

    ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_content_categories;
        super.onCreate(savedInstanceState);
        instance = this;
        backgroundImage = findViewById(R.id.background);
        ContentCategoriesFragmentLabel.instance.loadLabels("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    public void setBackgroundImage(Drawable drawable) {
        backgroundImage.setBackground(drawable);
    }
}

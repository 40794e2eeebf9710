package com.garvabex.tv.view;

import android.os.Bundle;

import com.garvabex.tv.R;

/**
 * Hosts the search screen for the content type set in SearchFragment.setContentType.
 */
public class SearchActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_search;
        super.onCreate(savedInstanceState);
    }
}

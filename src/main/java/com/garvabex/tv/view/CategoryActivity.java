/*
 * Shows one category's poster grid and plays its items. onCreate sets the layout before the base
 * class inflates it, publishes the static instance and then asks CategoryFragment.instance to load
 * the cards. loadStream fetches an item's links in the background, fills the static PlayerParams
 * fields and opens VideoExampleActivity for result with request code 1.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.a.a.api.ContentItem;
import com.a.a.api.LinkItem;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.garvabex.tv.R;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;
import com.melvarex.task.LinkTask;

/**
 * Grid of the poster cards of the category set in CategoryFragment.setCategoryId. Cards of type
 * "9995" play in place through loadStream.
 */
public class CategoryActivity extends CommonActivity {

    static String TAG = CategoryActivity.class.getSimpleName();

    public static CategoryActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This has to be set before super.onCreate, because that call reads it to choose the
        // layout.
        layoutResId = R.layout.activity_category;
        super.onCreate(savedInstanceState);
        // This is set before loadCards runs, because the fragment's callbacks show and hide the
        // overlay through CategoryActivity.instance.
        instance = this;
        // CategoryFragment.instance must already be set by the fragment's onCreate at this point,
        // or this call throws.
        CategoryFragment.instance.loadCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Fetches the item's link and opens the player with it, as the home screen's playVideo does.
     */
    public void loadStream(final String idContent, String contentType) {
        showLoading();
        ChannelRequest request = new ChannelRequest();
        request.setContentId(idContent);
        request.setContentType(contentType);
        LinkRequestSource source = new LinkRequestSource();
        source.setRequest(request);
        new LinkTask(new LinkTask.LinkListener() {
            @Override
            public void onLinksLoaded(LinkItem[] links) {
                // A null or empty link list opens nothing, but the overlay is still hidden below.
                if (links != null && links.length > 0) {
                    PlayerParams.contentId = idContent;
                    // Only a subtitle URL containing ".srt" is kept, so a ".vtt" URL gives "".
                    PlayerParams.subtitleUrl = links[0].getRurlmediasubt().contains(".srt") ? links[0].getRurlmediasubt() : "";
                    PlayerParams.mediaUrl = links[0].getRurlmedia();
                    // movie stays null when no card in the grid has this id.
                    PlayerParams.movie = null;
                    // the grid's card played: the player shows its title, year, rating and poster
                    for (int i = 0; i < CategoryFragment.instance.getAdapter().size(); i++) {
                        ContentItem card = (ContentItem) CategoryFragment.instance.getAdapter().get(i);
                        // If several cards share the id, the last one wins.
                        if (card.getIdContent().equals(idContent)) PlayerParams.movie = card;
                    }
                    PlayerParams.episode = null;
                    VideoExampleActivity.resumePositionSec = 0;
                    startActivityForResult(new Intent(instance, VideoExampleActivity.class), 1);
                }
                // This runs whether or not the player was started.
                hideLoading();
            }

            @Override
            public void onLinksError(int statusCode, String errorMessage) {
                Log.d(TAG, "Error: " + errorMessage);
                // The dialog also hides the loading overlay.
                showNoInternetDialog(statusCode, errorMessage);
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }
}

/*
 * Builds the one-column list of actions on the detail screen and runs the playback and favorite
 * requests behind them. setupRows turns the "id~label/id~label" string from getAllContent into a
 * spacer row, an optional resume row, one row per quality, an optional favorite row and a closing
 * spacer. The rows are ActionItems whose type is 0 for spacer, 1 for quality, 2 for resume and 3
 * for favorite. fetchStreams resolves a content id to media and subtitle URLs, and playVideo hands
 * them to the player through PlayerParams static fields. The models set by setContent or setItem
 * are static, so they must be set before the fragment is created.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import android.util.Log;

import com.a.a.api.ActionItem;
import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.a.a.api.LinkItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.task.LinkTask;
import com.melvarex.task.SetValuesTask;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.ZeroPaddingRowPresenter;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.presenter.DetailPresenter;

public class DetailFragment extends VerticalGridFragment {

    // Constants
    private static final String TAG = DetailFragment.class.getSimpleName();

    // Variables
    public static DetailFragment instance;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * currentItem and currentContent are mutually exclusive; setContent and setItem each null the
     * other.
     */
    static ContentInfo currentItem;
    static ContentItem currentContent;
    /**
     * Filled by fetchStreams and read by playVideo, and contentType is also used by
     * toggleFavorite.
     */
    static String mediaUrl, subtitleUrl, contentType;
    boolean initialized;

    // Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initialized = false;
        instance = this;
        setupRows();
    }

    /**
     * Checks every row and updates each favorite row (type 3) in place. 0 shows the "add" label,
     * and any other value shows the "delete" label.
     */
    public void updateFavoriteAction(int newValue) {
        for (int i = 0; i < rowsAdapter.size(); i++) {
            ActionItem actionItem = (ActionItem) rowsAdapter.get(i);
            if (actionItem.getActionType() == 3) {
                actionItem.setTitle(newValue == 0 ? getResources().getString(R.string.add_favorite) : getResources().getString(R.string.delete_favorite));
                actionItem.setNumberValue(newValue);
                // Replacing the row at the same index makes the adapter rebind it, so the new
                // title shows.
                rowsAdapter.replace(i, actionItem);
                setSelectedPosition(i);
            }
        }
    }

    public void refreshResumeAction() {
        // Finds the quality label of the content id last played. For example, with "11~HD/12~SD"
        // and id "12", the label is "SD"; if no id matches, the description stays empty.
        String[] qualities = currentContent.getAllContent().split("/");
        String qualityDesc = "";
        for (int i = 0; i < qualities.length; i++) {
            String[] data = qualities[i].split("~");
            if (data[0].equals(currentContent.getIdContent())) {
                qualityDesc = data[1];
            }
        }
        Boolean exists = false;
        // Only checks whether a resume row exists; the rows below assume it sits at index 1.
        for (int i = 0; i < rowsAdapter.size(); i++) {
            ActionItem actionItem = (ActionItem) rowsAdapter.get(i);
            if (actionItem.getActionType() == 2) {
                exists = true;
                break;
            }
        }
        ActionItem resumeAction = new ActionItem(2);
        try {
            resumeAction.setNumberValue(Integer.parseInt(currentContent.getBookmarkPosition()));
        } catch (Exception e) {
            // A bookmark that is not an int, such as "125.5" or null, falls back to
            // VideoExampleActivity.resumePositionSec.
            resumeAction.setNumberValue(VideoExampleActivity.resumePositionSec);
        }
        // Title is the resume label followed by the position that AppUtils.formatTime formats.
        resumeAction.setTitle(getResources().getString(R.string.resume_content) + " " + AppUtils.formatTime(String.valueOf(resumeAction.getNumberValue())));
        resumeAction.setDescription(qualityDesc);
        resumeAction.setContentId(currentContent.getIdContent());
        // Index 1 is just after the leading spacer, where setupRows puts the resume row, so an
        // existing one is replaced and a new one is inserted there.
        if (exists) {
            rowsAdapter.replace(1, resumeAction);
            setSelectedPosition(1);
        } else {
            rowsAdapter.add(1, resumeAction);
            setSelectedPosition(1);
        }
    }

    public void setupRows() {
        rowsAdapter = new ArrayObjectAdapter(new DetailPresenter());
        ZeroPaddingRowPresenter rowPresenter = new ZeroPaddingRowPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        rowPresenter.setShadowEnabled(false);
        rowPresenter.setNumberOfColumns(1);
        setGridPresenter(rowPresenter);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.activity_detail_quality_option_height);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.activity_detail_quality_option_vertical_margin);
        Point displaySize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Spacer height that lets the first and last real rows sit at the screen's vertical
        // centre. For example, a height of 1080, an item height of 100 and a margin of 10 give 540
        // − 50 − 10 = 480 pixels.
        int offset = displaySize.y / 2 - (itemHeight / 2) - (itemMargin);

        String allContent = "";
        int position = 0;
        String lastWatched = "";
        if (currentContent != null) {
            allContent = currentContent.getAllContent();
            // Parsed as a double and then truncated, so a bookmark of "125.5" becomes 125.
            position = (int) Double.parseDouble(currentContent.getBookmarkPosition());
            lastWatched = currentContent.getIdContent();
        }
        // An item set through setItem leaves allContent empty, so the list gets no rows at all.
        if (allContent != null && !allContent.equals("")) {
            ActionItem spacer = new ActionItem(0);
            spacer.setNumberValue(offset);
            rowsAdapter.add(spacer);

            String[] qualities = allContent.split("/");
            // The resume row appears only for a positive bookmark whose id appears in the quality
            // list. With "11~HD/12~SD", bookmark 90 and last id "12", the list is spacer, resume
            // (SD), HD, SD, then the closing spacer.
            if (position > 0) {
                for (int i = 0; i < qualities.length; i++) {
                    String[] data = qualities[i].split("~");
                    if (data[0].equals(lastWatched)) {
                        ActionItem resumeAction = new ActionItem(2);
                        resumeAction.setTitle(getResources().getString(R.string.resume_content) + " " + AppUtils.formatTime(String.valueOf(position)));
                        resumeAction.setDescription(data[1]);
                        resumeAction.setContentId(data[0]);
                        resumeAction.setNumberValue(position);
                        rowsAdapter.add(resumeAction);
                        break;
                    }
                }
            }

            // One quality row per "id~label" entry, in the same order as the string.
            for (int i = 0; i < qualities.length; i++) {
                String[] data = qualities[i].split("~");
                ActionItem qualityOption = new ActionItem(1);
                qualityOption.setTitle(data[1]);
                qualityOption.setDescription(getResources().getString(R.string.select_quality));
                qualityOption.setContentId(data[0]);
                rowsAdapter.add(qualityOption);
            }

            // Only "rpreview" screens get the favorite row; its value comes from the model's
            // favorite string.
            if (DetailActivity.sourceType.equals("rpreview")) {
                ActionItem actionItem = new ActionItem(3);
                actionItem.setNumberValue(Integer.parseInt(currentContent.getFavorite()));
                actionItem.setContentId(currentContent.getIdContent());
                actionItem.setTitle(currentContent.getFavorite().equals("0") ? getResources().getString(R.string.add_favorite) : getResources().getString(R.string.delete_favorite));
                rowsAdapter.add(actionItem);
            }

            ActionItem spacerEnd = new ActionItem(0);
            spacerEnd.setNumberValue(offset);
            rowsAdapter.add(spacerEnd);
        }

        setAdapter(rowsAdapter);
        // Selects index 1, the first row after the leading spacer, whenever there is more than one
        // row.
        if (rowsAdapter.size() > 1) {
            setSelectedPosition(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the ContentItem model, clears the ContentInfo one and takes the content type from the
     * item.
     */
    public static void setContent(ContentItem item) {
        currentItem = null;
        currentContent = item;
        contentType = currentContent.getContentType();
    }

    public static void setItem(ContentInfo item) {
        currentContent = null;
        currentItem = item;
        // Items set this way are always requested with content type "9999".
        contentType = "9999";
    }

    /**
     * Static so presenters can start playback without a fragment reference; it relies on
     * DetailActivity.instance and instance both being live.
     */
    public static void fetchStreams(final String contentId) {
        DetailActivity.instance.showLoading();
        ChannelRequest channelRequest = new ChannelRequest();
        channelRequest.setContentId(contentId);
        channelRequest.setContentType(contentType);
        LinkRequestSource requestSource = new LinkRequestSource();
        requestSource.setRequest(channelRequest);

        new LinkTask(new LinkTask.LinkListener() {
            @Override
            public void onLinksLoaded(LinkItem[] results) {
                // Only the first link is used. An empty or null result hides the loading indicator
                // without starting the player.
                if (results != null && results.length > 0) {
                    mediaUrl = results[0].getRurlmedia();
                    String subtitle = results[0].getRurlmediasubt();
                    // A subtitle URL is kept only if it contains ".srt"; otherwise the player gets
                    // an empty string.
                    subtitleUrl = subtitle.contains(".srt") ? subtitle : "";
                    instance.playVideo(contentId, contentType);
                }
                DetailActivity.instance.hideLoading();
            }

            @Override
            public void onLinksError(int errorCode, String errorMessage) {
                Log.d(TAG, "Error: " + errorMessage);
                DetailActivity.instance.showNoInternetDialog(errorCode, errorMessage);
            }
        }, DetailActivity.instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestSource);
    }

    public void playVideo(String contentId, String contentType) {
        if (currentContent != null) {
            // The chosen id is stored on the model so refreshResumeAction can later match the
            // right quality label.
            currentContent.setIdContent(contentId);
        } else {
            currentItem.setIdContent(contentId);
        }
        PlayerParams.contentId = contentId;
        PlayerParams.subtitleUrl = subtitleUrl;
        PlayerParams.contentType = contentType;
        PlayerParams.mediaUrl = mediaUrl;
        // Exactly one of movie and episode is non-null, matching whichever model is set.
        PlayerParams.movie = currentContent;
        PlayerParams.episode = currentItem;
        Intent mediaIntent = new Intent(DetailActivity.instance, VideoExampleActivity.class);
        // Request code 1 is what DetailActivity.onActivityResult checks to pick up the new
        // bookmark.
        DetailActivity.instance.startActivityForResult(mediaIntent, 1);
    }

    /**
     * Sends a "Fav" request for the current content type; the new state is computed here rather
     * than read from the server's reply.
     */
    public static void toggleFavorite(String contentId, final int currentFavorite) {
        ApiParams params = new ApiParams();
        params.setAction("Fav");
        params.setContentId(contentId);
        params.setContentType(contentType);

        ApiRequest request = new ApiRequest();
        request.setParams(params);

        new SetValuesTask(new SetValuesTask.ValuesListener() {
            @Override
            public void onResult(String result) {
                Log.d(TAG, result);
                // Any successful reply flips the state: 0 becomes 1, and any other value becomes
                // 0.
                int newFavorite = currentFavorite == 0 ? 1 : 0;
                currentContent.setFavorite(String.valueOf(newFavorite));
                instance.updateFavoriteAction(newFavorite);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error the state is only logged, so the model and the row stay as they were.
                Log.d(TAG, errorMessage);
            }
        }, DetailActivity.instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}

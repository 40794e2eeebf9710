/*
 * Builds a leanback guided step where the user picks a quality for one content item, reading
 * everything from static state on QualityActivity: selectedQuality when set, otherwise link. The
 * guidance panel shows title, year, rating and length, and the action list is parsed from an
 * id~quality string. When the bookmark position is positive, the list starts with a resume entry.
 * A click logs a start event in the background and hands the chosen id to DetailFragment or
 * SeasonActivity, depending on QualityActivity.hasSelection. It then returns the id to the calling
 * activity as its result and finishes.
 */
package com.garvabex.tv.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.util.Log;

import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.task.SetValuesTask;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;

import java.util.List;

public class QualityWizardFragment extends BaseWizardFragment {
    String tag = "Wizard1stStepFragment";

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Each value prefers selectedQuality and falls back to link, so link must be non-null
        // whenever no quality is selected.
        String releaseDate = AppUtils.getYear(QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getReleaseDate() : QualityActivity.link
                .getReleaseDate());
        String rated = QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getRated() : QualityActivity.link.getRated();
        String duration = (QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getLenght() : QualityActivity.link
                .getLenght()).toString();

        // For example, year "2019", rating "PG" and length "120" join as "2019  |  PG  |  120".
        String subtitle = releaseDate + "  |  " + rated + "  |  " + duration;

        return new GuidanceStylist.Guidance(QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getTitle() : QualityActivity.link.getTitle(),
                getResources().getString(R.string.quality_available), subtitle, QualityActivity.placeholderDrawable);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        String allContents = QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getAllContent() : QualityActivity.link.getAllContent();
        String bookmark = QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getBookmarkPosition() : QualityActivity.link.getBookmarkPosition();
        // Parsed once, and a positive value decides both whether a resume action comes first and
        // whether the arrays get an extra slot.
        int bookmarkInt = Integer.parseInt(bookmark);
        String id = QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getIdContent() : QualityActivity.link.getIdContent();
        String resumeQuality = "";

        // Entries are "id~quality", separated by "/"
        String[] partialContent = allContents.split("/");
        String[] elementContent;

        String[] quality =  bookmarkInt > 0 ? new String[partialContent.length + 1] : new String[partialContent.length];
        String[] ids =  bookmarkInt > 0 ? new String[partialContent.length + 1] : new String[partialContent.length];
        // Example: allContents "12~HD/13~SD", bookmark "340" and id "13" give a resume action with
        // id 13 and description "SD", followed by actions 12 HD and 13 SD.
        if (bookmarkInt > 0) {
            for (int j = 0; j < partialContent.length; j++) {
                elementContent = partialContent[j].split("~");
                // Finds the quality label of the bookmarked id for the resume description; if no
                // entry matches, the description stays empty.
                if (id.equals(elementContent[0])) {
                    resumeQuality = elementContent[1];
                    break;
                }
            }

            // The resume action reuses the bookmarked content id, so it shares that id with the
            // entry's own quality action below, and clicking either leads to the same content.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(Integer.valueOf(id).intValue())
                    .title(getResources().getString(R.string.resume_content) + " " + AppUtils.formatTime(String.valueOf(bookmarkInt))).editable(false).description(resumeQuality).build());

            // Offset by one: slot 0 of quality and ids belongs to the resume entry, so
            // partialContent entry i-1 fills slot i.
            for (int i = 1; i < quality.length; i++) {
                elementContent = partialContent[i - 1].split("~");
                quality[i] = elementContent[1];
                ids[i] = elementContent[0];

                actions.add(new GuidedAction.Builder(getActivity())
                        .id(Integer.valueOf(elementContent[0]).intValue())
                        .title(elementContent[1]).editable(false).description(getResources().getString(R.string.select_quality)).build());
            }
            // Returning here keeps the plain listing below from adding every quality a second
            // time.
            return;
        }

        for (int i = 0; i < partialContent.length; i++) {
            elementContent = partialContent[i].split("~");
            quality[i] = elementContent[1];
            ids[i] = elementContent[0];

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(Integer.valueOf(elementContent[0]).intValue())
                    .title(elementContent[1]).editable(false).description(getResources().getString(R.string.select_quality)).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // trecker start de la pelicula
        sendStartEvent(String.valueOf(action.getId()), QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getContentType() : getDefaultContentType());
        // The same action id is routed either to stream fetching or to episode playback, depending
        // on the static selection flag.
        if (QualityActivity.hasSelection) {
            DetailFragment.fetchStreams(String.valueOf(action.getId()));
        } else {
            SeasonActivity.playEpisode(String.valueOf(action.getId()), QualityActivity.selectedQuality != null ? QualityActivity.selectedQuality.getContentType() : getDefaultContentType());
        }
        // The chosen id goes back to the caller as a string extra under contentId with RESULT_OK,
        // and then the activity closes.
        Intent intent = new Intent();
        intent.putExtra("contentId", String.valueOf(action.getId()));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public String getDefaultContentType() {
        // Only lastMessage values 51, 52 or 53 select 9998; any other value yields 9999.
        if (AppUtils.lastMessage.equals("51") || AppUtils.lastMessage.equals("52") || AppUtils.lastMessage.equals("53") ) {
            return "9998";
        }
        return "9999";
    }

    public void sendStartEvent(String id, String type) {
        ApiParams params = new ApiParams();
        params.setEvent("inicio");
        params.setContentId(id);
        params.setContentType(type);

        ApiRequest request = new ApiRequest();
        request.setParams(params);

        // Runs on the thread-pool executor and is not awaited, so the click handler goes on to
        // finish the activity while the request is in flight. Both the result and the error are
        // only logged.
        new SetValuesTask(new SetValuesTask.ValuesListener() {
            @Override
            public void onResult(String s) {
                Log.d(tag, s);
            }

            @Override
            public void onError(int i, String s) {
                Log.d(tag, s);
            }
        }, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}

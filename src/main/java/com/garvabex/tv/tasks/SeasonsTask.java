/*
 * Splits an array of episodes into season labels off the UI thread and finds which episode and
 * season hold the bookmark. doInBackground hands the array to buildSeasons, and onPostExecute
 * passes the four-element result to onSuccess, or calls onError when the result is null.
 */
package com.garvabex.tv.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.a.a.api.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class SeasonsTask extends AsyncTask {

  String tag = "SeasonsTask";
  String errorMessage;
  SeasonsCallback callback = null;
  ContentItem[] episodes;

  public interface SeasonsCallback {
    void onSuccess(List<Object> result);
    void onError(String errorMessage);
  }

  public SeasonsTask(SeasonsCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return buildSeasons((ContentItem[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((List<Object>)result);
  }

  // Result: season labels, episodes, bookmarked episode index, bookmarked season index.
  protected List<Object> buildSeasons(ContentItem[]... arr) {
    try {
      this.episodes = arr[0];
      List<Object> list = new ArrayList<>();
      List<String> seasonList = new ArrayList<>();
      List<String> keyList = new ArrayList<>();
      ContentItem[] tmp = new ContentItem[this.episodes.length];
      int i = 0;
      int episodeIndex = 0;
      int groupIndex = 0;

      // A season begins at the first episode whose description has not been seen before. A
      // description that reappears later adds no new label.
      for (ContentItem item : episodes) {
        if (!keyList.contains(item.getDescription())) {
          // Close the previous season's label with its last episode index
          if (seasonList.size() > 0) {
            int o = keyList.size() - 1;
            String season = seasonList.get(o);
            season += "#div#" + (i - 1);
            seasonList.set(o, season);
          }

          // Each label holds its first episode index and, once closed, its last. Descriptions S1,
          // S1, S2 give S1#div#0#div#1 and S2#div#2, and the final season keeps only its start.
          seasonList.add(item.getDescription() + "#div#" + i);
          keyList.add(item.getDescription());
        }

        // tmp holds the same objects as the input, so row and col are set on the input items
        // themselves, placing every episode in one row by position.
        tmp[i] = item;
        tmp[i].row = 0;
        tmp[i].col = i;

        // The last episode with a positive bookmark sets both indexes. If no episode has one, both
        // stay 0.
        int bookPos = Integer.valueOf(item.getBookmarkPosition());
        if (bookPos > 0) {
          episodeIndex = i;
          groupIndex = seasonList.size() - 1;
        }

        i++;
      }

      CharSequence[] seasons = new CharSequence[seasonList.size()];
      for (i = 0; i < seasonList.size(); i++)
        seasons[i] = seasonList.get(i);

      list.add(seasons);
      list.add(tmp);
      list.add(episodeIndex);
      list.add(groupIndex);

      return list;
    } catch (Exception ex) {
      Log.e(tag, ex.getMessage(), ex);
      errorMessage = ex.getMessage();
    }

    return null;
  }

  protected void deliverResult(List<Object> result) {
    if (result != null) {
      Log.d(tag, "Result Success");
      callback.onSuccess(result);
    } else {
      callback.onError("Error: " + errorMessage);
    }
  }
}

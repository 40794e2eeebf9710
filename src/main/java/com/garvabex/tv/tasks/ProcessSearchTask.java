/*
 * Splits a ContentInfo array into Leanback ListRows of up to six cards off the UI thread and
 * delivers them on the UI thread. doInBackground hands the array to groupCards, and onPostExecute
 * passes the result to deliverResult, where a null result reports the caught exception's message
 * through onError. Every presenter is built from the static activity that setActivity last stored,
 * which all instances share.
 */
package com.garvabex.tv.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import android.util.Log;

import com.a.a.api.ContentInfo;
import com.garvabex.tv.presenter.SearchCardPresenter;

import java.util.ArrayList;
import java.util.List;

public class ProcessSearchTask extends AsyncTask {

  String tag = "ProcessSearch";
  String errorMessage;
  ProcessSearchCallback callback = null;
  ContentInfo[] cards;
  static Activity activity;

  public interface ProcessSearchCallback {
    void onSuccess(List<ListRow> tracks);
    void onError(String errorMessage);
  }

  public ProcessSearchTask(ProcessSearchCallback callback) {
    this.callback = callback;
  }

  public static void setActivity(Activity activity) {
    ProcessSearchTask.activity = activity;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // The cast is on the whole parameter array, so execute must receive a ContentInfo[] itself.
    return groupCards((ContentInfo[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((List<ListRow>)result);
  }

  // Splits the results into rows of six, each headed by its "first - last" position range.
  protected List<ListRow> groupCards(ContentInfo[]... arr) {
    try {
      this.cards = arr[0];
      List<ListRow> list = new ArrayList<>();
      ArrayObjectAdapter itemsAdapter = new ArrayObjectAdapter(new SearchCardPresenter(activity));
      String startKey = "";
      HeaderItem header;
      int mod = 6;
      int curr = 0;

      for (int i = 0; i < cards.length; i++) {
        // A new row starts whenever the counter is back at zero, which happens at i = 0, 6, 12 and
        // so on.
        if (curr == 0) {
          startKey = String.valueOf(i + 1);
          itemsAdapter = new ArrayObjectAdapter(new SearchCardPresenter(activity));
        }

        itemsAdapter.add(cards[i]);

        curr++;
        if (curr == mod) {
          String endKey = String.valueOf(i + 1);
          header = new HeaderItem(startKey + " - " + endKey);
          list.add(new ListRow(header, itemsAdapter));
          curr = 0;
        } else if (i + 1 == cards.length) {
          String endKey = String.valueOf(i + 1);
          header = new HeaderItem(startKey + " - " + endKey);
          list.add(new ListRow(header, itemsAdapter));
        }
      }

      return list;
    } catch (Exception ex) {
      Log.e(tag, ex.getMessage(), ex);
      errorMessage = ex.getMessage();
    }

    return null;
  }

  protected void deliverResult(List<ListRow> result) {
    if (result != null) {
      Log.d(tag, "Result Success");
      callback.onSuccess(result);
    } else {
      callback.onError("Error: " + errorMessage);
    }
  }
}

/*
 * Turns a ContentItem array into a Leanback rows adapter off the UI thread. onPostExecute then
 * calls onSuccess with it, or calls onError with the recorded exception message when loadCards
 * returned null. Each item gets its row and column in the grid written onto it, and every card
 * uses one CardPresenter built from the activity that setActivity stored statically.
 */
package com.garvabex.tv.tasks;

import android.app.Activity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import android.util.Log;

import com.a.a.api.ContentItem;
import com.garvabex.tv.presenter.CardPresenter;

public class RetrieveCardsTask extends BaseTask {

  RetrieveCardsCallback callback = null;
  static Activity activity;
  ContentItem[] cards;

  @Override
  protected Object doInBackground(Object[] params) {
    return loadCards(params);
  }

  public interface RetrieveCardsCallback {
    void onSuccess(ArrayObjectAdapter result);
    void onError(String errorMessage);
  }

  public RetrieveCardsTask(RetrieveCardsCallback callback) {
    this.callback = callback;
    tag = "RetriveCardsTask";
  }

  public static void setActivity(Activity activity) {
    RetrieveCardsTask.activity = activity;
  }

  // Builds one row per run of consecutive items that share the same group.
  protected ArrayObjectAdapter loadCards(Object... params) {
    try {
      // The parameter array itself is cast, so execute must receive a ContentItem[].
      this.cards = (ContentItem[])params;
      ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
      ArrayObjectAdapter itemsAdapter = null;
      String currGroup = "";
      int i = 0;
      int j = 0;
      CardPresenter cardPresenter = new CardPresenter(activity);

      HeaderItem header = null;
      for (ContentItem item : cards) {
        // Only consecutive runs form rows: groups A, A, B, A give three rows, with the items
        // placed at (0,0), (0,1), (1,0) and (2,0).
        if (currGroup.length() == 0 || !currGroup.equals(item.getGroup())) {
          // Before the first item no row has been opened yet, so nothing is added at that point.
          if (itemsAdapter != null) {
            rowsAdapter.add(new ListRow(header, itemsAdapter));
            i++;
            j = 0;
          }

          currGroup = item.getGroup();
          header = new HeaderItem(i, item.getDescription());
          itemsAdapter = new ArrayObjectAdapter(cardPresenter);
        }

        item.row = i;
        item.col = j;
        itemsAdapter.add(item);
        j++;
      }

      // Adds the row still open at the end. With no items, no row was ever opened and the adapter
      // stays empty.
      if (itemsAdapter != null)
        rowsAdapter.add(new ListRow(header, itemsAdapter));

      return rowsAdapter;
    } catch (Exception ex) {
      Log.e(tag, ex.getMessage(), ex);
      errorMessage = ex.getMessage();
    }

    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    if (result != null) {
      Log.d(tag, "Result Success");
      callback.onSuccess((ArrayObjectAdapter) result);
    } else {
      callback.onError("Error: " + errorMessage);
    }
  }
}

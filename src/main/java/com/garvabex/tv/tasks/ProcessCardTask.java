/*
 * Copies a ContentInfo array into a List off the UI thread and hands it to the callback on the UI
 * thread. doInBackground calls toList, and onPostExecute passes the result to deliverResult, where
 * a null result means toList caught an exception.
 */
package com.garvabex.tv.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.a.a.api.ContentInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessCardTask extends AsyncTask {

  String tag = "ProcessCardTask";
  String errorMessage;
  ProcessCardCallback callback = null;
  ContentInfo[] cards;

  public interface ProcessCardCallback {
    void onSuccess(List<ContentInfo> tracks);
    void onError(String errorMessage);
  }

  public ProcessCardTask(ProcessCardCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Casts the whole parameter array, so execute must receive a ContentInfo[] itself. The cast
    // array then becomes the single varargs element of toList, which is why toList reads arr[0].
    return toList((ContentInfo[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((List<ContentInfo>)result);
  }

  protected List<ContentInfo> toList(ContentInfo[]... arr) {
    try {
      this.cards = arr[0];
      List<ContentInfo> list = new ArrayList<>();
      for (ContentInfo card : cards)
        list.add(card);

      return list;
    } catch (Exception ex) {
      Log.e(tag, ex.getMessage(), ex);
      errorMessage = ex.getMessage();
    }

    return null;
  }

  protected void deliverResult(List<ContentInfo> result) {
    if (result != null) {
      Log.d(tag, "Result Success");
      callback.onSuccess(result);
    } else {
      callback.onError("Error: " + errorMessage);
    }
  }
}

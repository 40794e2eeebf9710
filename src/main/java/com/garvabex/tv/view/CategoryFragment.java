/*
 * Builds a four-column grid whose adapter loadCards fills with the cards of the static categoryId.
 * setCategoryId must run before the screen opens, and onCreate must run before loadCards so that
 * instance and the adapter exist. Loading and errors use CategoryActivity's overlay and dialog.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.a.a.api.ContentItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.garvabex.tv.presenter.CardPresenter;
import com.melvarex.task.CardsTask;

import java.util.Arrays;

/**
 * Four-column grid of the category's ContentItem cards; a click routes as on the home rows.
 */
public class CategoryFragment extends VerticalGridFragment {

    private static final String TAG = CategoryFragment.class.getSimpleName();

    public static CategoryFragment instance;

    /**
     * The field is static so it can be set before the fragment exists. It stays "" until
     * setCategoryId runs.
     */
    static String categoryId = "";

    private ArrayObjectAdapter rowsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CategoryActivity.onCreate reaches loadCards through this.
        instance = this;
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(4);
        setGridPresenter(gridPresenter);
        rowsAdapter = new ArrayObjectAdapter(new CardPresenter(getActivity()));
        setAdapter(rowsAdapter);
    }

    public static void setCategoryId(String id) {
        categoryId = id;
    }

    public void loadCards() {
        CategoryActivity.instance.showLoading();
        ApiParams params = new ApiParams();
        // categoryId is read when the call is made, so a later setCategoryId affects only the next
        // load.
        params.setCategoryId(categoryId);
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        new CardsTask(new CardsTask.CardsListener() {
            @Override
            public void onCardsLoaded(ContentItem[] cards) {
                // Clearing first makes a reload replace the grid instead of appending duplicates.
                rowsAdapter.clear();
                rowsAdapter.addAll(0, Arrays.asList(cards));
                CategoryActivity.instance.hideLoading();
            }

            @Override
            public void onCardsError(int code, String message) {
                Log.d(TAG, "Error: " + message);
                CategoryActivity.instance.showNoInternetDialog(code, message);
            }
        }, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}

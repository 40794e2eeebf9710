/*
 * Loads the season labels shown beside the episode grid and links the two selections. loadLabels
 * runs CardsTask and then SeasonsTask, stores the resulting labels, items, saved position and
 * focus index in static fields, and calls populateRows. populateRows builds the label rows plus a
 * favorite entry, then repopulates SeasonFragment. Selecting a label moves the episode grid to
 * that season's first episode, and selectMatchingIndex moves this list when the grid lands on a
 * season boundary. The suppressNext and restoring flags keep the label listener from moving the
 * grid after such a selection or after a restoring reload.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.Log;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.task.CardsTask;
import com.garvabex.tv.R;
import com.garvabex.tv.presenter.LabelPresenter;
import com.garvabex.tv.holder.SeasonHolder;
import com.garvabex.tv.tasks.SeasonsTask;

import java.util.List;

/**
 * Season label list: one entry per label, plus a final favorite entry at index labels.length.
 * Entries hold "#div#"-separated fields. Field 1 is the index of the season's first episode and
 * the optional field 2 that of its last; in "A#div#3#div#7" they are 3 and 7.
 */
public class SeasonFragmentLabel extends VerticalGridFragment {

	private static final String TAG = SeasonFragmentLabel.class.getSimpleName();

	private ArrayObjectAdapter rowsAdapter;

	static SeasonFragmentLabel instance;

	static SeasonHolder selectedViewHolder;
	/**
	 * Text of the selected entry; selectMatchingIndex splits it, so some label must have been
	 * selected before that runs.
	 */
	static String selectedKey;

	/**
	 * Separate from SeasonFragment's fields of the same names; populateRows needs one of them set
	 * through setMovie or setShow, since show is read whenever movie is null.
	 */
	static ContentItem movie;
	static ContentInfo show;

	public static ContentItem[] items;
	public static CharSequence[] labels;
	/**
	 * position decides whether a saved selection is applied and is the episode index
	 * SeasonFragment selects; focusIndex is the label index selected here.
	 */
	public static int position;

	public static int focusIndex;

	/**
	 * True between a restoring populateRows and the next label selection, which it swallows.
	 */
	boolean restoring = false;
	
	/**
	 * Set when selectMatchingIndex selects a label, so the resulting selection event does not push
	 * the episode grid back.
	 */
	boolean suppressNext = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		instance = this;

		setupAdapter();

		setupListener();
	}

	private void setupAdapter() {

		// Single-column grid
		VerticalGridPresenter rowsPresenter = new VerticalGridPresenter();
		rowsPresenter.setNumberOfColumns(1);
		setGridPresenter(rowsPresenter);

		// Set the adapter
		rowsAdapter = new ArrayObjectAdapter(new LabelPresenter(getActivity()));
		setAdapter(rowsAdapter);
	}

	public static void setMovie(ContentItem item) {

		show = null;

		movie = item;
	}

	public static void setShow(ContentInfo item) {

		movie = null;

		show = item;
	}

	public static void loadLabels(final String contentId, final boolean restoring) {

		ApiParams apiParams = new ApiParams();
		apiParams.setRequestType("20");
		apiParams.setContentId(contentId);

		ApiRequest request = new ApiRequest();
		request.setParams(apiParams);

		CardsTask cardsTask = new CardsTask(new CardsTask.CardsListener() {

			@Override
			public void onCardsLoaded(ContentItem[] cards) {

				SeasonsTask task = new SeasonsTask(new SeasonsTask.SeasonsCallback() {

					@Override
					public void onSuccess(List<Object> result) {

						// SeasonsTask's list has a fixed order of labels, items, position and
						// focus index, and these casts rely on it.
						labels = (CharSequence[]) result.get(0);
						items = (ContentItem[]) result.get(1);
						position = (int) result.get(2);
						focusIndex = (int) result.get(3);

						// The loading view is hidden only after both lists have been populated.
						instance.populateRows(restoring);

						SeasonActivity.instance.hideLoading();
					}

					@Override
					public void onError(String error) {

						SeasonActivity.instance.showError(0, error);
					}
				});
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cards);
			}

			@Override
			public void onCardsError(int errorCode, String message) {

				Log.d(TAG, "Error: " + message);

				SeasonActivity.instance.showNoInternetDialog(errorCode, message);
			}
		}, SeasonActivity.instance);

		cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	public void populateRows(final boolean restoring) {

		this.restoring = restoring;
		
		// A favorite value of "0" shows the add text, and any other value shows the delete text.
		String label = (movie != null ? movie.getFavorite() : show.getFavorite()).equals("0") ? getResources().getString(R.string.add_favorite)
				: getResources().getString(R.string.delete_favorite);

		// SeasonFragment receives the same arrays, so both lists index the same episodes.
		SeasonFragment.setItems(items);
		SeasonFragment.setLabels(labels);

		if (labels != null) {

			rowsAdapter = new ArrayObjectAdapter(new LabelPresenter(getActivity()));

			for (int i = 0; i < labels.length; i++) {

				rowsAdapter.add(labels[i].toString());
			}

			// The favorite entry goes at index labels.length, after every label, with items[0]'s
			// content id as field 1; toggleFavorite later replaces this same slot.
			rowsAdapter.add(label + "#div#" + items[0].getIdContent());

			setAdapter(rowsAdapter);

			// Only a first load with a positive saved position jumps to focusIndex.
			if (!restoring && position > 0) {

				setSelectedPosition(focusIndex);
			}
		}

		// Runs even when labels is null, so the episode grid is still refreshed.
		SeasonFragment.instance.populateRows(restoring);
	}

	public void toggleFavorite() {

		if (movie != null) {

			// "0" becomes "1", and any other value becomes "0".
			String val = movie.getFavorite().equals("0") ? "1" : "0";
			movie.setFavorite(val);
		} else {

			String val = show.getFavorite().equals("0") ? "1" : "0";
			show.setFavorite(val);
		}

		String label = (movie != null ? movie.getFavorite() : show.getFavorite()).equals("0") ? getResources().getString(R.string.add_favorite)
				: getResources().getString(R.string.delete_favorite);

		label += "#div#" + items[0].getIdContent();

		// Only the favorite slot is replaced and redrawn; the season rows are left as they are.
		rowsAdapter.replace(labels.length, label);

		rowsAdapter.notifyArrayItemRangeChanged(labels.length, 1);
	}

	private void setupListener() {

		setOnItemViewSelectedListener(new SeasonFragmentLabelSelectionListener());
	}

	private final class SeasonFragmentLabelSelectionListener implements OnItemViewSelectedListener {

		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

			if (item != null && item instanceof String) {

				if (selectedViewHolder != null) {

					selectedViewHolder.highlight(false);
				}

				selectedKey = (String) item;
				selectedViewHolder = (SeasonHolder) itemViewHolder;

				selectedViewHolder.highlight(true);

				// A selection made by selectMatchingIndex only clears suppressNext, and one right
				// after a restoring load only clears restoring; any other selection moves the
				// episode grid.
				if(!suppressNext) {
					
					if(!restoring) {
						
						String[] values = selectedKey.split("#div#");
						// A label such as "B#div#8" moves the grid to episode position 8.
						String firstEpisodeField = values[1];
						
						int firstEpisode = Integer.valueOf(firstEpisodeField);
						
						SeasonFragment.instance.selectPosition(firstEpisode);
					}
					else {
						
						restoring = false;
					}
				}
				else {
					
					suppressNext = false;
				}
			}
		}
	}

	public void selectMatchingIndex(int col) {
		
		// The flag is reset first, so only a match found below leaves it set.
		suppressNext = false;
		
		// Each label is matched on its first field and, if present, its last; with labels
		// "A#div#0#div#4" and "B#div#5#div#9" and A selected, col 5 equals B's first field and
		// selects index 1, while col 7 matches neither and leaves the selection alone.
		for(int i = 0; i < labels.length; i++) {
			
			String label = labels[i].toString();
			
			String[] values = label.split("#div#");
			String[] selectedValues = selectedKey.split("#div#");
			
			int curCol = Integer.valueOf(values[1]);
			int selectedCol = Integer.valueOf(selectedValues[1]);
			
			// When the selected label already has this first field, nothing is reselected.
			if(curCol == col && selectedCol != curCol) {
				
				suppressNext = true;
				setSelectedPosition(i);
				continue;
			}
			
			// If only this label has a last field, a match on it selects the label without
			// comparing against the selected one.
			if(values.length > 2) {
				
				curCol = Integer.valueOf(values[2]);
				
				if(selectedValues.length > 2) {
					
					selectedCol = Integer.valueOf(selectedValues[2]);
					
					if(curCol == col && selectedCol != curCol) {
						
						suppressNext = true;
						setSelectedPosition(i);
					}
				}
				else if(curCol == col) {
					
					suppressNext = true;
					setSelectedPosition(i);
				}
			}
		}
	}
}

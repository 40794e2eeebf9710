/*
 * Shows the current season's episodes as a one-column leanback grid and keeps its selection in
 * step with the season label list. Static fields hold the movie or show, the episode items and the
 * labels; SeasonFragmentLabel.populateRows fills items and labels before calling populateRows
 * here. On creation it also fetches the background and poster with Glide and pushes them into
 * SeasonActivity. Selecting an episode highlights its holder and asks SeasonFragmentLabel to
 * select the matching label, while selectPosition lets the label list move this grid in the other
 * direction.
 */
package com.garvabex.tv.view;

import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.CapituleViewHolder;
import com.garvabex.tv.presenter.CapitulePresenter;
import com.garvabex.tv.util.AppUtils;

public class SeasonFragment extends VerticalGridFragment {

	private static final String TAG = SeasonFragment.class.getSimpleName();

	private ArrayObjectAdapter rowsAdapter;

	public static SeasonFragment instance;

	/**
	 * Static, so highlight state outlives this fragment instance; the listener un-highlights the
	 * previous holder before highlighting a new one.
	 */
	static CapituleViewHolder selectedViewHolder;
	static ContentItem selectedItem;

	/**
	 * After any setter call only one of these is non-null, since each setter clears the other.
	 */
	static ContentItem movie;
	static ContentInfo show;

	public static ContentItem[] items;
	public static CharSequence[] labels;
	/**
	 * Last index accepted by selectPosition.
	 */
	public static int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		instance = this;

		setupAdapter();
		
		loadImages();
		
		setupListener();
	}

	private void setupAdapter() {

		// Single-column grid
		VerticalGridPresenter rowsPresenter = new VerticalGridPresenter();
		rowsPresenter.setNumberOfColumns(1);
		setGridPresenter(rowsPresenter);

		// Set the adapter
		rowsAdapter = new ArrayObjectAdapter(new CapitulePresenter(getActivity()));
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
	
	public static void setItems(ContentItem[] vals) {
		
		items = vals;
	}
	
	public static void setLabels(CharSequence[] vals) {
		
		labels = vals;
	}

	public void populateRows(final boolean restoring) {
		
		if (items != null) {						

			// A fresh adapter is built on every call, so rows from an earlier load do not linger.
			rowsAdapter = new ArrayObjectAdapter(new CapitulePresenter(getActivity()));

			for (int j = 0; j < items.length; j++) {
				
				rowsAdapter.add(items[j]);
			}

			setAdapter(rowsAdapter);
			
			getView().requestFocus();
			
			// On a first load with a saved position, the selection is posted 250 ms later on the
			// calling thread's looper, after the adapter swap above; it reads
			// SeasonFragmentLabel.position, not this class's own position.
			if(!restoring && SeasonFragmentLabel.position > 0) {
				
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						setSelectedPosition(SeasonFragmentLabel.position);
						getView().requestFocus();
					}
				}, 250);
			}
		}
	}
	
	public void selectPosition(int pos) {
		
		if(items != null) {
			
			// Ignored when items is null or pos exceeds items.length; otherwise pos is stored
			// before selecting.
			if(pos <= items.length) {
				
				position = pos;
				
				setSelectedPosition(position);
			}
		}
	}
	
	public void restoreFocus() {
		
		getView().requestFocus();
	}
	
	public void loadImages() {
		
		// Does nothing when neither movie nor show is set; movie's URLs are used when it is
		// non-null.
		if(movie != null || show != null) {
			
			//background
			String backgroundUrl = movie != null ? movie.getHdBackgroundImageUrl() : show.getHdBackgroundImageUrl();
			
			// The ImageView given to into() exists only as a Glide target: the image reaches the
			// activity through the listener, sized to the screen by override.
			Glide.with(getActivity())
				.load(backgroundUrl)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							if(e != null) {
								
								Log.d(TAG, "Error: " + e.getMessage());
							}
							
							// On failure the bundled menu_poster drawable becomes the background,
							// so the screen still shows an image.
							SeasonActivity.instance.showBackground(getResources().getDrawable(R.drawable.menu_poster, getActivity().getTheme()));
							
							// Returning false leaves Glide's default handling for the throwaway
							// target in place.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							
							SeasonActivity.instance.showBackground(resource);
							
							return false;
						}
					})
						.override(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()))
							.into(new ImageView(getActivity()));
			
							
			//poster
			String posterUrl = movie != null ? movie.getHdPosterUrl() : show.getHdPosterUrl();
			
			Glide.with(getActivity())
				.load(posterUrl)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							if(e != null) {
								
								Log.d(TAG, "Error: " + e.getMessage());
							}
							
							// Poster failures fall back to the bundled prime_poster drawable.
							SeasonActivity.instance.setPosterDrawable(getResources().getDrawable(R.drawable.prime_poster, getActivity().getTheme()));
							
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							
							SeasonActivity.instance.setPosterDrawable(resource);
							
							return false;
						}
					})
						.override(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()))
							.into(new ImageView(getActivity()));
		}
	}

	private void setupListener() {

		setOnItemViewSelectedListener(new SeasonFragmentSelectionListener());
	}

	private final class SeasonFragmentSelectionListener implements OnItemViewSelectedListener {

		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

			// Only ContentItem entries react; the instanceof test also rejects null.
			if (item != null && item instanceof ContentItem) {

				if(selectedViewHolder != null) {

					selectedViewHolder.setHighlighted(false);
				}
				
				selectedItem = (ContentItem) item;
				selectedViewHolder = (CapituleViewHolder) itemViewHolder;
				
				selectedViewHolder.setHighlighted(true);
				
				// Passing col lets the label list move to the season whose first or last episode
				// field equals it.
				SeasonFragmentLabel.instance.selectMatchingIndex(selectedItem.col);
			}
		}
	}	
}

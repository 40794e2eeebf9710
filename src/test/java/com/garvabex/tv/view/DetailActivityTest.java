package com.garvabex.tv.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;

import com.a.a.api.ActionItem;
import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.garvabex.tv.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class DetailActivityTest {

    static <T extends ContentItem> T film(T item, String id, String allContent, String bookmark) {
        item.setIdContent(id);
        item.setAllContent(allContent);
        item.setIdLayout("rpreview");
        item.setContentType("1");
        item.setGroup("1");
        item.setTitle("The Film");
        item.setReleaseDate("2019-05-21");
        item.setLenght("98");
        item.setRated("PG");
        item.setPlot("A plot.");
        item.setActors("Ann, Bob");
        item.setGenre("Drama");
        item.setStarRating("7");
        item.setBookmarkPosition(bookmark);
        item.setFavorite("0");
        return item;
    }

    static DetailActivity open(ContentItem item, String sourceType) {
        DetailActivity.sourceType = sourceType;
        DetailFragment.setContent(item);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int[] actionTypes() {
        ObjectAdapter adapter = DetailFragment.instance.getAdapter();
        int[] types = new int[adapter.size()];
        for (int i = 0; i < types.length; i++) types[i] = ((ActionItem) adapter.get(i)).getActionType();
        return types;
    }

    static ActionItem action(int index) {
        return (ActionItem) DetailFragment.instance.getAdapter().get(index);
    }

    @Test
    public void showsTheFilmDetails() {
        DetailActivity activity = open(film(new ContentItem(), "11", "10~HD/11~SD", "0"), "rpreview");
        assertEquals("The Film", text(activity, R.id.title));
        assertEquals("2019", text(activity, R.id.year));
        assertEquals("1h 38m", text(activity, R.id.duration));
        assertEquals("A plot.", text(activity, R.id.description));
        assertEquals("Ann, Bob", text(activity, R.id.actors));
        assertEquals("Drama", text(activity, R.id.genre));
        assertEquals(7, ((MaterialProgressBar) activity.findViewById(R.id.rating)).getProgress());
        assertNotNull(((ImageView) activity.findViewById(R.id.clasif)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void episodePreviewShowsSeasonAndOrder() {
        ContentItem series = film(new ContentItem(), "5", "", "0");
        series.setTitle("The Series");
        SeasonFragment.setMovie(series);
        ContentItem episode = film(new ContentItem(), "51", "51~HD", "0");
        episode.setGroup("2");
        episode.setOrder("5");
        episode.setTitle("Pilot");
        DetailActivity activity = open(episode, "rpreviewepi");
        assertEquals("The Series", text(activity, R.id.title));
        assertEquals("T2:E5-Pilot", text(activity, R.id.subtitle));
    }

    @Test
    public void searchResultShowsEverySection() {
        DetailFragment.setItem(film(new ContentInfo(), "11", "10~HD", "0"));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals("The Film", text(activity, R.id.title));
        assertEquals("2019", text(activity, R.id.year));
        assertEquals("Drama", text(activity, R.id.genre));
        for (int id : new int[]{R.id.info, R.id.rlay_rating, R.id.extra, R.id.lin_actors, R.id.lin_genre}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void oneActionPerQualityAndResumeOnlyForTheBookmarkedOne() {
        open(film(new ContentItem(), "11", "10~HD/11~SD", "125"), "rpreview");
        assertArrayEquals(new int[]{0, 2, 1, 1, 3, 0}, actionTypes());
        assertEquals("SD", action(1).getDescription());
        assertEquals(125, action(1).getNumberValue());
        assertEquals("HD", action(2).getTitle());
        assertEquals("10", action(2).getContentId());

        open(film(new ContentItem(), "12", "10~HD/11~SD", "125"), "rpreview");
        assertArrayEquals(new int[]{0, 1, 1, 3, 0}, actionTypes());
        open(film(new ContentItem(), "11", "10~HD/11~SD", "0"), "rgridsimple");
        assertArrayEquals(new int[]{0, 1, 1, 0}, actionTypes());
    }
}

/*
 * Exercises the series, film, background-player and player activities under Robolectric, checking
 * their grids, panels, started intents and player state. Each test builds a SeriesInfo with item
 * and puts it in the static field the screen reads: SeriesActivity.currentSeries,
 * ZoomActivity.movie, BackgroundPlayer.mediaItem or PlayerActivity.setSource. Only then does it
 * build the activity. The trailer and media URLs point at the StubServer's base URL. reset clears
 * both static resume positions before each test, so a position left by one test does not start the
 * next test's player.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.api.client.model.EpisodeSelection;
import com.api.client.model.PlaybackOptions;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.playback.PlaybackSource;
import com.garvabex.tv.player.CommonPlayerActivity;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The series, film, background and player screens against the content server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {

    @Rule
    public StubServer stub = new StubServer();

    @Before
    public void reset() {
        CommonPlayerActivity.resumePosition = 0;
        PlayerActivity.resumePositionSec = 0;
    }

    /**
     * LoginActivityTest.waitFor reports whether the condition came true. Wrapping it in assertTrue
     * makes a timeout fail right here rather than at a later, less telling assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(LoginActivityTest.waitFor(done));
    }

    /**
     * Waits for the view holder at that adapter position to be bound, since RecyclerView creates
     * holders only for rows it has laid out. Position is an adapter index, not a child index.
     */
    static void click(VerticalGridView grid, int position) throws InterruptedException {
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static PlayerView playerView(Activity activity) {
        return (PlayerView) activity.findViewById(R.id.video_view);
    }

    /**
     * The option id is always "9998", and the trailer is /media/trailer.mp4 on the StubServer. The
     * varargs become allContent as given, e.g. {"111~HD", "112~SD"} for the film, or an empty
     * array when none are passed.
     */
    SeriesInfo item(String id, String... allContent) {
        SeriesInfo item = new SeriesInfo();
        item.setIdOpt("9998");
        item.setIdContent(id);
        item.setTitle("Title " + id);
        item.setUrltrailer(stub.server.getBaseUrl() + "/media/trailer.mp4");
        item.setAllContent(allContent);
        return item;
    }

    /**
     * currentSeries must be set before the build because the activity reads it during setup. The
     * wait for the seasons field to be non-null means the season grid assertions see a loaded
     * list.
     */
    SeriesActivity startSeries() throws InterruptedException {
        SeriesActivity.currentSeries = item("201");
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        waitFor(() -> activity.seasons != null);
        return activity;
    }

    @Test
    public void seriesShowsDetailsOptionsSeasonsAndTrailer() throws InterruptedException {
        SeriesActivity activity = startSeries();
        assertEquals("Title 201", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, activity.optionsGrid.getAdapter().getItemCount());
        assertEquals(2, activity.seasonsGrid.getAdapter().getItemCount());
        // The trailer player is not created at once. It appears only after the main looper has
        // been advanced three seconds, so the trailer starts after a delay of at most that.
        assertNull(playerView(activity).getPlayer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(playerView(activity).getPlayer());
    }

    @Test
    public void seasonPanelListsEpisodesOpensQualitiesAndStepsBack() throws InterruptedException {
        SeriesActivity activity = startSeries();
        // Option 1 opens the season panel, showing the lower layout with the first season's two
        // episodes.
        click(activity.optionsGrid, 1);
        assertEquals(View.VISIBLE, activity.lowerLayout.getVisibility());
        // assertNotSame checks object identity: once the panel is open, the upper and extras
        // layouts must not share one LayoutParams instance.
        assertNotSame(activity.upperLayout.getLayoutParams(), activity.extrasLayout.getLayoutParams());
        assertEquals(2, activity.episodesGrid.getAdapter().getItemCount());
        waitFor(() -> activity.seasonsGrid.findViewHolderForAdapterPosition(1) != null);
        // Giving season 2 focus is enough to swap the episode list to its three episodes; no click
        // is needed.
        activity.seasonsGrid.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        assertEquals(3, activity.episodesGrid.getAdapter().getItemCount());
        // An episode click in season 2 opens the quality panel with two choices. Choosing index 1
        // starts PlayerActivity with the s2e1_sd.mp4 URL in its static mediaUrl.
        click(activity.episodesGrid, 0);
        assertEquals(View.VISIBLE, activity.qualityLayout.getVisibility());
        assertEquals(2, activity.qualityGrid.getAdapter().getItemCount());
        click(activity.qualityGrid, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(stub.server.getBaseUrl() + "/media/s2e1_sd.mp4", PlayerActivity.mediaUrl);
        // Back steps out one layer at a time: quality panel, then season panel. Only the third
        // press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.qualityLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.lowerLayout.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.lowerLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedSeasonShowsItsEpisodesAgainAfterThePanelReopens() throws InterruptedException {
        // on a touch screen no season takes focus; only the taps pick them
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SeriesActivity activity = startSeries();
        click(activity.optionsGrid, 1);
        click(activity.seasonsGrid, 1);
        assertEquals(3, activity.episodesGrid.getAdapter().getItemCount());
        // Reopening the panel resets the episode list to the first season's two. A fresh tap on
        // season 2 must still switch it to three, even though that season was the last one tapped.
        activity.onBackPressed();
        click(activity.optionsGrid, 1);
        assertEquals(2, activity.episodesGrid.getAdapter().getItemCount());
        click(activity.seasonsGrid, 1);
        assertEquals(3, activity.episodesGrid.getAdapter().getItemCount());
    }

    @Test
    public void playingAnEpisodeOpensThePlayerAndTheReturnReloads() throws InterruptedException {
        SeriesActivity activity = startSeries();
        click(activity.optionsGrid, 1);
        // This click starts PlayerActivity straight away, without the quality panel. It uses
        // request code 1, the s1e2 HLS URL and content id 212.
        click(activity.episodesGrid, 1);
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(stub.server.getBaseUrl() + "/media/s1e2_hd.m3u8", PlayerActivity.mediaUrl);
        assertEquals("212", PlayerActivity.contentInfo.getContentId());
        // Keeping the old adapter lets the wait detect the reload. After RESULT_OK the panel
        // closes and the options grid gets a new adapter object.
        Object before = activity.optionsGrid.getAdapter();
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.lowerLayout.getVisibility());
        waitFor(() -> activity.optionsGrid.getAdapter() != before);
        // With the panel already closed, a single back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filmShowsDetailsTrailerAndItsOptions() throws InterruptedException {
        // The film's contents come from the allContent entries, and the content that plays is 111,
        // matching the first entry "111~HD".
        ZoomActivity.movie = item("101", "111~HD", "112~SD");
        ZoomActivity activity = Robolectric.buildActivity(ZoomActivity.class).setup().get();
        assertEquals("Title 101", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, activity.optionsGrid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(playerView(activity).getPlayer());
        // Option 2 marks a favourite and confirms it with the favourite_added toast; option 0
        // starts playback.
        click(activity.optionsGrid, 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());
        click(activity.optionsGrid, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Play hands both the media and the subtitle URL to PlayerActivity through its static
        // fields.
        assertEquals(stub.server.getBaseUrl() + "/media/f1_hd.m3u8", PlayerActivity.mediaUrl);
        assertEquals(stub.server.getBaseUrl() + "/media/f1.srt", PlayerActivity.subtitleUrl);
        assertEquals("111", PlayerActivity.contentInfo.getContentId());
    }

    @Test
    public void backgroundPlayerPlaysTheStreamAndFinishesOnError() throws InterruptedException {
        // BackgroundPlayer reads its item from a static field; for content 103 it loads f3_hd.m3u8
        // from the StubServer.
        BackgroundPlayer.mediaItem = item("103");
        BackgroundPlayer activity = Robolectric.buildActivity(BackgroundPlayer.class).setup().get();
        waitFor(() -> playerView(activity).getPlayer() != null);
        assertEquals(stub.server.getBaseUrl() + "/media/f3_hd.m3u8",
                playerView(activity).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // the stand-in serves no media, so playback fails
        waitFor(activity::isFinishing);
    }

    @Test
    public void playerPlaysTheSourceAtTheResumePositionAndReportsOnBack() throws InterruptedException {
        String base = stub.server.getBaseUrl();
        // The PlaybackSource pairs the stream with its card. Its options carry the episode
        // selection, whose audio language "en" becomes the track selector's first preferred audio
        // language.
        StreamInfo stream = new StreamInfo();
        stream.setUrlMedia(base + "/media/f1_hd.m3u8");
        stream.setUrlSubtitle(base + "/media/f1.srt");
        EpisodeSelection selection = new EpisodeSelection(1, 0, 0);
        selection.setIdContent("111");
        selection.setAudioLang("en");
        PlaybackSource source = new PlaybackSource(stream, item("101"));
        source.setOptions(new PlaybackOptions(selection));
        PlayerActivity.setSource(source);
        // The resume position is stored in seconds and applied in milliseconds: 125 s gives a
        // player position of 125000.
        PlayerActivity.resumePositionSec = 125;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(125000, activity.player.getCurrentPosition());
        assertEquals("en", activity.trackSelector.getParameters().preferredAudioLanguages.get(0));
        // createMediaSource gives an HLS source for the .m3u8 URL when the subtitle is empty, and
        // a merging source when a subtitle URL is added.
        assertTrue(activity.createMediaSource(stream.getUrlMedia(), "") instanceof HlsMediaSource);
        assertTrue(activity.createMediaSource(stream.getUrlMedia(), stream.getUrlSubtitle()) instanceof MergingMediaSource);
        // The controller is visible once the main looper has run 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, activity.controllerLayout.getVisibility());
        // The CC button toggles: the first click deactivates it and hides the subtitle view, and
        // the second activates it again.
        activity.ccButton.performClick();
        assertFalse(activity.ccButton.isActivated());
        assertEquals(View.GONE, activity.playerView.getSubtitleView().getVisibility());
        activity.ccButton.performClick();
        assertTrue(activity.ccButton.isActivated());
        // The first back only hides the controller. The second finishes the activity and leaves
        // resumePositionSec at 125.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.controllerLayout.getVisibility());
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        assertEquals(125, PlayerActivity.resumePositionSec);
        // the saved position goes with its content: kept for it, not applied to another item
        PlayerActivity.setSource(source);
        assertEquals(125, PlayerActivity.resumePositionSec);
        PlayerActivity.setSource(new PlaybackSource(stream, item("102")));
        assertEquals(0, Robolectric.buildActivity(PlayerActivity.class).setup().get().player.getCurrentPosition());
    }

    @Test
    public void playerSeeksBy30sStepsWithTheProgressBarAndTheMediaKeys() throws InterruptedException {
        // 90 s of 1 kHz mu-law audio, inline; no renderer takes it here, so the player's own clock runs
        ByteBuffer wav = ByteBuffer.allocate(44 + 90000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 90000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(90000);
        StreamInfo stream = new StreamInfo();
        // A data: URI carries the whole file inline, so no request reaches the StubServer.
        stream.setUrlMedia("data:audio/wav;base64," + Base64.encodeToString(wav.array(), Base64.NO_WRAP));
        PlayerActivity.setSource(new PlaybackSource(stream, item("101")));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // getDuration is in milliseconds, so 90000 shows the header was read as 90 s.
        waitFor(() -> activity.player.getDuration() == 90000);
        assertTrue(activity.progressBar.requestFocus());
        // A DPAD_RIGHT press and a held repeat (repeat count 1, event time 400) pause playback
        // while held. The ACTION_UP at 450 resumes it.
        activity.progressBar.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        activity.progressBar.dispatchKeyEvent(new KeyEvent(0, 400, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        assertFalse(activity.player.getPlayWhenReady());
        activity.progressBar.dispatchKeyEvent(new KeyEvent(0, 450, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertTrue(activity.player.getPlayWhenReady());
        // Two 30 s steps from 0 give 60 s, and the check accepts up to 2 s more of play before the
        // read.
        long position = activity.player.getCurrentPosition();
        assertTrue(position >= 60000 && position < 62000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // MEDIA_REWIND steps back 30 s, from about 60 s to about 30 s.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_REWIND, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
        position = activity.player.getCurrentPosition();
        assertTrue(position >= 30000 && position < 32000);
    }
}

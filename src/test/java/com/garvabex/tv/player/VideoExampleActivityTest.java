/*
 * Plays films in VideoExampleActivity and checks its VideoPlayerGlue: the source type chosen per
 * URL, the title and subtitle line, the resume position, the play, pause and fast-forward
 * controls, and side-loaded subtitles. play fills the static PlayerParams and resumePositionSec,
 * then builds the activity, which reads them during setup. The controller is kept so closePlayer
 * can shut the player down after each test. wav writes a local audio file, so the player reaches
 * the ready state without the network.
 */
package com.garvabex.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garvabex.tv.view.LoginActivityTest.waitFor;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.leanback.media.PlaybackControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.a.a.api.ContentItem;
import com.garvabex.tv.StubServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Fixes a 1280 by 720 dp screen for the playback layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VideoExampleActivityTest {
    @Rule
    public StubServer stub = new StubServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Thirty seconds of 8 kHz A-law mono: the player opens it; with no decoder here it plays on its own clock. */
    public static String wav(File file) throws IOException {
        // At 8000 one-byte samples per second, 240000 samples make the 30 s the tests expect as
        // the duration.
        int samples = 240000;
        // The 44-byte WAV header precedes the samples, and WAV's multi-byte fields are
        // little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes the first 8 bytes: 44 + samples - 8 = 36 + samples. The 16-byte
        // fmt chunk holds format 6 (A-law), one channel, 8000 Hz, a byte rate of 8000, a block
        // align of 1 and 8 bits per sample. The data chunk length follows.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        // Every sample gets the same byte; only the count matters here, since it sets the
        // duration.
        for (int i = 0; i < samples; i++) b.put((byte) 0xD5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.toURI().toString();
    }

    public static VideoPlayerGlue glue(VideoExampleActivity activity) {
        return activity.glue;
    }

    /** Presses the fast forward button of the controls. */
    public static void fastForward(VideoPlayerGlue glue) {
        // The primary actions adapter is keyed by action id, so lookup with ACTION_FAST_FORWARD
        // returns the button. Passing it to onActionClicked acts like a press.
        glue.onActionClicked((Action) ((SparseArrayObjectAdapter) glue.getControlsRow().getPrimaryActionsAdapter())
                .lookup(PlaybackControlGlue.ACTION_FAST_FORWARD));
    }

    /**
     * Set by the last play call; it stays null in a test that never plays.
     */
    ActivityController<VideoExampleActivity> controller;

    @After
    public void closePlayer() {
        // Pause, stop and destroy run in lifecycle order so each test's player is shut down before
        // the next test builds its own.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Each call overwrites the static inputs left by the previous test. episode is nulled so a
     * value set elsewhere does not carry over into this film.
     */
    VideoExampleActivity play(String url, String subtitleUrl, int resumePositionSec) {
        ContentItem film = new ContentItem();
        film.setTitle("The Film");
        film.setReleaseDate("2019-05-21");
        film.setRated("PG");
        film.setLenght("98");
        film.setHdPosterUrl(stub.server.getBaseUrl() + "/img/101.png");
        PlayerParams.movie = film;
        PlayerParams.episode = null;
        PlayerParams.mediaUrl = url;
        PlayerParams.subtitleUrl = subtitleUrl;
        // In seconds: 90 becomes the 90000 ms player position asserted below.
        VideoExampleActivity.resumePositionSec = resumePositionSec;
        controller = Robolectric.buildActivity(VideoExampleActivity.class).setup();
        return controller.get();
    }

    @Test
    public void opensTheLinkWithItsSourceTitleInfoAndResumePosition() throws Exception {
        String url = stub.server.getBaseUrl() + "/media/f1_hd.m3u8";
        VideoExampleActivity activity = play(url, "", 90);
        VideoPlayerGlue glue = activity.glue;
        assertEquals(url, glue.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(90000, glue.player.getCurrentPosition());
        // The source type follows the URL: m3u8 gives HLS, mpd gives DASH and mp4 gives
        // progressive. With default preferences, even the .ass subtitle URL leaves a progressive
        // source.
        assertTrue(glue.createMediaSource(url, "") instanceof HlsMediaSource);
        assertTrue(glue.createMediaSource("http://127.0.0.1/f.mpd", "") instanceof DashMediaSource);
        assertTrue(glue.createMediaSource("http://127.0.0.1/f.mp4", "") instanceof ProgressiveMediaSource);
        assertTrue(glue.createMediaSource("http://127.0.0.1/f.mp4", "http://127.0.0.1/f.ass") instanceof ProgressiveMediaSource);
        assertEquals("The Film", glue.getMediaTitle());
        // The line joins the year from 2019-05-21, the rating and the length with two-space bars;
        // what follows the last bar is not checked.
        assertTrue(glue.getMediaSubtitle().toString().startsWith("2019  |  PG  |  98  |  "));
    }

    @Test
    public void playsPausesSeeksAndShowsProgress() throws Exception {
        VideoPlayerGlue glue = play(wav(folder.newFile("film.wav")), "", 0).glue;
        // The player needs looper time before it is ready and the duration is known.
        waitFor(() -> glue.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(30000, glue.getControlsRow().getTotalTime());
        assertEquals(View.VISIBLE, glue.getFragment().getView().findViewById(androidx.leanback.R.id.total_time).getVisibility());
        assertEquals(View.VISIBLE, glue.getFragment().getView().findViewById(androidx.leanback.R.id.playback_progress).getVisibility());
        assertTrue(glue.isPlaying());
        // After pausing, fast forward moves exactly 10000 ms from the paused position, and the
        // test then expects playback requested again.
        glue.togglePlayPause();
        assertFalse(glue.isPlaying());
        int paused = glue.getCurrentPosition();
        fastForward(glue);
        assertEquals(paused + 10000, glue.getCurrentPosition());
        assertTrue(glue.player.getPlayWhenReady());
        assertEquals(30000, glue.getDuration());
        // updateProgress copies the player position into the controls row.
        glue.updateProgress();
        assertEquals(glue.getCurrentPosition(), glue.getControlsRow().getCurrentTime());
    }

    @Test
    public void sideLoadedSrtIsShownWhenSubtitlesAreOn() throws Exception {
        // commit writes synchronously, so the activity sees subtitles turned on when it is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("subtitle", "1").commit();
        File srt = folder.newFile("film.srt");
        // One SRT cue from 0 to 20 s, active as soon as the 30 s of audio starts.
        Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:20,000\nHello there\n\n".getBytes());
        VideoPlayerGlue glue = play(wav(folder.newFile("film.wav")), srt.toURI().toString(), 0).glue;
        // With subtitles on and a subtitle URL, the media and subtitles are merged into one
        // source.
        assertTrue(glue.createMediaSource(PlayerParams.mediaUrl, PlayerParams.subtitleUrl) instanceof MergingMediaSource);
        // SubtitlesFragment keeps a static instance whose view is a TextView, filled with the cue
        // text once playback reaches it.
        waitFor(() -> SubtitlesFragment.instance.getView() != null
                && "Hello there".contentEquals(((android.widget.TextView) SubtitlesFragment.instance.getView()).getText()));
        assertEquals("Hello there", ((android.widget.TextView) SubtitlesFragment.instance.getView()).getText().toString());
    }
}

package com.garvabex.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.a.a.api.ContentItem;
import androidx.leanback.media.PlaybackControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.google.android.exoplayer2.Player;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VideoExampleActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Thirty seconds of 8 kHz A-law mono: the player opens it; with no decoder here it plays on its own clock. */
    String wav() throws IOException {
        int samples = 240000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) 0xD5);
        File file = folder.newFile("film.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.toURI().toString();
    }

    static void waitFor(VideoPlayerGlue glue, int state) throws InterruptedException {
        for (int i = 0; i < 200 && glue.player.getPlaybackState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ActivityController<VideoExampleActivity> play(String url, int counter) {
        ContentItem film = new ContentItem();
        film.setTitle("The Film");
        film.setReleaseDate("2019-05-21");
        film.setRated("PG");
        film.setLenght("98");
        PlayerParams.movie = film;
        PlayerParams.episode = null;
        PlayerParams.mediaUrl = url;
        PlayerParams.subtitleUrl = "";
        VideoExampleActivity.counter = counter;
        return Robolectric.buildActivity(VideoExampleActivity.class).setup();
    }

    @Test
    public void playsPausesSeeksAndShowsProgress() throws Exception {
        VideoPlayerGlue glue = play(wav(), 0).get().glue;
        waitFor(glue, Player.STATE_READY);
        assertTrue(glue.isPlaying());
        glue.togglePlayPause();
        assertFalse(glue.isPlaying());
        int paused = glue.getCurrentPosition();
        glue.onActionClicked((Action) ((SparseArrayObjectAdapter) glue.getControlsRow().getPrimaryActionsAdapter())
                .lookup(PlaybackControlGlue.ACTION_FAST_FORWARD));
        assertEquals(paused + 10000, glue.getCurrentPosition());
        assertTrue(glue.isPlaying() || glue.player.getPlayWhenReady());
        assertEquals(30000, glue.getDuration());
        glue.updateProgress();
        assertEquals(glue.getCurrentPosition(), glue.getControlsRow().getCurrentTime());
    }
}

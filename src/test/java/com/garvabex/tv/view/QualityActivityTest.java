/*
 * Runs the quality wizard on top of an opened details screen, with the film and the selection flag
 * passed as static fields set before the build. The wizard's guided step shows the film's title, a
 * breadcrumb line and one action per choice. Clicking a quality finishes the wizard with its id,
 * and the details screen then fetches that quality's stream and starts the player with it.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class QualityActivityTest {
    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void wizardShowsTheFilmAndItsQualitiesAndPlaysTheChosenOne() throws Exception {
        // the stand-in's first film, last played in SD
        ContentItem film = DetailActivityTest.film(new ContentItem(), "112", "111~HD/112~SD", "125");
        DetailActivity detail = DetailActivityTest.open(film, "rpreview");
        // Static inputs for the wizard, set before its build.
        QualityActivity.selectedQuality = film;
        QualityActivity.hasSelection = true;
        QualityActivity wizard = Robolectric.buildActivity(QualityActivity.class).setup().get();
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(wizard.getFragmentManager());
        assertEquals("The Film", step.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("2019  |  PG  |  98", step.getGuidanceStylist().getBreadcrumbView().getText().toString());

        List<GuidedAction> actions = step.getActions();
        // Three actions: a resume entry first, then one per quality; each quality's id and title
        // come from its "id~label" part of the film's quality string, so HD gets id 111.
        assertEquals(3, actions.size());
        assertEquals(wizard.getString(R.string.resume_content) + " 2:05", actions.get(0).getTitle().toString());
        assertEquals("SD", actions.get(0).getDescription().toString());
        assertEquals("HD", actions.get(1).getTitle().toString());
        assertEquals(111, actions.get(1).getId());

        // Clicking HD finishes the wizard with RESULT_OK and "111" under contentId.
        step.onGuidedActionClicked(actions.get(1));
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("111", shadowOf(wizard).getResultIntent().getStringExtra("contentId"));
        // the details screen fetches quality 111's stream from the server and starts the player with it
        LoginActivityTest.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult player = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VideoExampleActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(stub.server.getBaseUrl() + "/media/f1_hd.m3u8", PlayerParams.mediaUrl);
        assertEquals("111", PlayerParams.contentId);
    }
}

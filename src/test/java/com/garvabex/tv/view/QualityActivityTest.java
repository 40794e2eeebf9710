package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class QualityActivityTest {
    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void wizardShowsTheFilmAndItsQualitiesAndPlaysTheChosenOne() throws Exception {
        ContentItem film = DetailActivityTest.film(new ContentItem(), "11", "10~HD/11~SD", "125");
        DetailActivityTest.open(film, "rpreview");
        QualityActivity.selectedQuality = film;
        QualityActivity.hasSelection = true;
        QualityActivity wizard = Robolectric.buildActivity(QualityActivity.class).setup().get();
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(wizard.getFragmentManager());
        assertEquals("The Film", step.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("2019  |  PG  |  98", step.getGuidanceStylist().getBreadcrumbView().getText().toString());

        List<GuidedAction> actions = step.getActions();
        assertEquals(3, actions.size());
        assertEquals(wizard.getString(R.string.resume_content) + " 2:05", actions.get(0).getTitle().toString());
        assertEquals("SD", actions.get(0).getDescription().toString());
        assertEquals("HD", actions.get(1).getTitle().toString());
        assertEquals(10, actions.get(1).getId());

        step.onGuidedActionClicked(actions.get(1));
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("10", shadowOf(wizard).getResultIntent().getStringExtra("contentId"));
        // the details screen asks the server for quality 10's link: the stand-in has no such id
        DetailActivityTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

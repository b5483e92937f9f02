/*
 * Starts the program from Splash with the home request made to fail, then checks the ErrorActivity
 * it falls to. The error screen reports its choice as an activity result: RESULT_OK with
 * KEY_RELOAD true on retry, and KEY_RELOAD false on back. Screens.returnResult delivers that
 * result to the starting activity, which then goes on to GuideActivity or finishes.
 */
package com.dravera.ex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;

import standin.HomeArea;
import standin.StandIn;

/** The error screen the start shows when its home request fails: the error code, retry (the start goes on) and back (the program closes). */
public class ErrorActivityTest extends ProgramTest {

    @Test
    public void showsTheCodeAndRetryReloadsTheStart() {
        HomeArea.failHome(1);
        Screens.startProgram();
        ErrorActivity error = Screens.follow(ErrorActivity.class, 30_000);
        // A failed home request shows code 5001 in tv_error_flag01.
        assertEquals("Network error 5001", Screens.<TextView>view(error, R.id.tv_error_flag01).getText().toString());

        Screens.click(Screens.view(error, R.id.ll_reload));
        assertTrue(error.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());
        // The default is false, so a result without the extra fails the assertion.
        assertTrue(shadowOf(error).getResultIntent().getBooleanExtra(ErrorActivity.KEY_RELOAD, false));
        // Hands the result back to the activity that started the error screen; the start goes on
        // only after this.
        Screens.returnResult(error);
        // The retry must succeed for GuideActivity to appear.
        Screens.follow(GuideActivity.class, 30_000);
        // A non-empty spot table shows the reloaded start filled the database.
        assertFalse(SpotCoinManager.INSTANCE.getInstance().querySpotAllList().isEmpty());
    }

    @Test
    public void aHomeAnswerThatIsNotJsonShowsTheAnalysisError() {
        // The home path answers with an HTML page, so the answer cannot be parsed and the screen
        // shows 5002 instead of 5001.
        StandIn.router().on("/v1/home", q -> "<html><body>502 Bad Gateway</body></html>");
        try {
            Screens.startProgram();
            ErrorActivity error = Screens.follow(ErrorActivity.class, 30_000);
            assertEquals("Network error 5002", Screens.<TextView>view(error, R.id.tv_error_flag01).getText().toString());
        } finally {
            // Registers the usual home handlers again, even when an assertion fails, so the HTML
            // answer does not carry into other tests.
            HomeArea.register(StandIn.router());
        }
    }

    @Test
    public void backClosesTheProgramWithoutReload() {
        HomeArea.failHome(1);
        Activity splash = Screens.startProgram();
        ErrorActivity error = Screens.follow(ErrorActivity.class, 30_000);
        error.onBackPressed();
        assertTrue(error.isFinishing());
        // The default is true here, so only an explicit false passes.
        assertFalse(shadowOf(error).getResultIntent().getBooleanExtra(ErrorActivity.KEY_RELOAD, true));
        Screens.returnResult(error);
        // Splash finishing after it receives the result means the program closes instead of
        // retrying.
        assertTrue(splash.isFinishing());
    }
}

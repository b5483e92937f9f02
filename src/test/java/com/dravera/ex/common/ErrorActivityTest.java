package com.dravera.ex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.person_center.others.SplashActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The error screen from the built resources: its layout, the error code, retry and back. */
public class ErrorActivityTest extends ProgramTest {

    private ErrorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra(ErrorActivity.EXTRA_ERROR_TYPE, SplashActivity.HomeErrorType.NO_DATA_REQUEST_ERROR);
        return (ErrorActivity) Screens.launch(intent);
    }

    @Test
    public void showsTheCodeAndRetryAsksForAReload() {
        ErrorActivity error = open();
        TextView message = Screens.view(error, R.id.tv_error_flag01);
        assertEquals("Network error 5001", message.getText().toString());

        Screens.click(Screens.view(error, R.id.ll_reload));
        assertTrue(error.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());
        assertTrue(shadowOf(error).getResultIntent().getBooleanExtra(ErrorActivity.KEY_RELOAD, false));
    }

    @Test
    public void backClosesWithoutReload() {
        ErrorActivity error = open();
        error.onBackPressed();
        assertTrue(error.isFinishing());
        assertFalse(shadowOf(error).getResultIntent().getBooleanExtra(ErrorActivity.KEY_RELOAD, true));
    }
}

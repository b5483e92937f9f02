package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.data.ScanLoginData;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HomeArea;

/**
 * A web page's login confirmed (or refused) from the app: the scan-login screen with the session
 * the web page shows, its layout inflated, and the stand-in's answer to confirm / cancel.
 */
public class ScanLoginTest extends ProgramTest {

    private ScanLoginActivity open(String token) {
        ScanLoginData data = new ScanLoginData("203.0.113.7", "Chrome on Linux", "Lisbon", token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class)
                .putExtra(ScanLoginActivity.SCAN_LOGIN_DATA_EXTRA, data);
        return (ScanLoginActivity) Screens.launch(intent);
    }

    private static String state(String token) {
        return String.valueOf(HomeArea.scanState(token));
    }

    @Test
    public void confirmLogsTheWebPageIn() {
        Login.newUser();
        String token = HomeArea.newScanLogin("203.0.113.7", "Chrome on Linux", "Lisbon");
        ScanLoginActivity screen = open(token);
        assertEquals("203.0.113.7", Screens.<TextView>view(screen, R.id.tv_ip).getText().toString());
        assertEquals("Chrome on Linux", Screens.<TextView>view(screen, R.id.tv_device).getText().toString());

        Screens.click(Screens.view(screen, R.id.tv_login));
        Screens.waitUntil(screen::isFinishing, 10_000, "the screen to close after the confirmation");
        assertEquals("confirmed", state(token));
    }

    @Test
    public void backRefusesTheLoginAndAnExpiredCodeIsReported() {
        Login.newUser();
        String token = HomeArea.newScanLogin("198.51.100.2", "Firefox on Windows", "Oslo");
        ScanLoginActivity screen = open(token);
        screen.onBackPressed();
        Screens.waitUntil(screen::isFinishing, 10_000, "the screen to close after the refusal");
        assertEquals("cancelled", state(token));

        // the same code again: the web login is over, the stand-in refuses, the screen stays
        ScanLoginActivity again = open(token);
        Screens.click(Screens.view(again, R.id.tv_login));
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null, 10_000, "the refusal's message");
        assertTrue(!again.isFinishing());
        assertEquals("cancelled", state(token));
    }
}

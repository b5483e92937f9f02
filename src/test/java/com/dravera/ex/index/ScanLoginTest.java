/*
 * Drives a refused scan login from start to end. HomeArea creates a pending login token, and the
 * test reaches the main screen through StartSteps. It shows the token's JSON to the scanner
 * through ScanQrTest's helpers, then presses back on ScanLoginActivity and checks HomeArea's state
 * for the token. A second scan of the same text must only show a toast, with no activity started.
 */
package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.HomeArea;

/**
 * A web page's login refused from the app: its code scanned from the home, back on the
 * confirmation cancels it at the stand-in, and the same code scanned again is refused with a
 * message instead of a confirmation (the confirmation itself is ScanQrTest's job).
 */
public class ScanLoginTest extends ProgramTest {

    /**
     * Builds the JSON text the scanner reads for a web login; the test shows the same text twice,
     * so both scans carry the same token.
     */
    private static String code(String token) {
        return "{\"type\":\"scan_login\",\"data\":{\"token\":\"" + token + "\"}}";
    }

    @Test
    public void backRefusesTheLoginAndTheSameCodeAgainIsRefused() throws Exception {
        Login.newUser();
        String token = HomeArea.newScanLogin("198.51.100.2", "Firefox on Windows", "Oslo");
        MainActivity main = StartSteps.toMain();
        ScanQrTest.showToCamera(ScanQrTest.openScanner(main), code(token));
        ScanLoginActivity screen = Screens.follow(ScanLoginActivity.class, 10_000);
        screen.onBackPressed();
        Screens.waitUntil(screen::isFinishing, 10_000, "the screen to close after the refusal");
        // String.valueOf turns a null state into "null", so an unknown token fails the assertion
        // instead of throwing.
        assertEquals("cancelled", String.valueOf(HomeArea.scanState(token)));

        // the same code again: the web login is over, the stand-in refuses it and no confirmation opens
        ScanQrTest.showToCamera(ScanQrTest.openScanner(main), code(token));
        Screens.waitUntil(() -> Screens.toast().contains("QR code expired"), 10_000, "the refusal's message");
        // Nothing may be queued as started. This holds because toMain granted notifications;
        // otherwise their request would be seen here as a started screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("cancelled", String.valueOf(HomeArea.scanState(token)));
    }
}

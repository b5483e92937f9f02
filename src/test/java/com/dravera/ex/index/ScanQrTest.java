package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.king.zxing.CameraScan;
import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.HomeArea;

/**
 * Job 6: a QR code scanned from the home screen. The camera is a device Robolectric lacks: the
 * scanner's album path decodes a QR image the test makes, and that text is what the camera hands
 * back to the home. A web page's login code opens the confirmation; a sign-up code opens register.
 */
public class ScanQrTest extends ProgramTest {

    /** A QR image of the text, as the album's document picker hands it over (a content URI). */
    private static Uri qrImage(String text) {
        Bitmap qr = CodeUtils.createQRCode(text, 400);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/qr" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** The scanner with its album: the picked image decoded; returns the text it hands back. */
    private static String decodeFromAlbum(Uri image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra(QrCodeActivity.REQUEST_EXTRA_ALBUM, true);
        Activity scanner = Screens.launch(intent);
        Screens.click(Screens.view(scanner, R.id.iv_album));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        Screens.waitUntil(scanner::isFinishing, 10_000, "the scanner to decode the image");
        return shadowOf(scanner).getResultIntent().getStringExtra(CameraScan.SCAN_RESULT);
    }

    /** The home's scan button: the scanner opens; its result is the text the test's QR image holds. */
    private static void scanFromHome(String text) {
        Activity main = Screens.launch(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.waitUntil(() -> main.findViewById(R.id.iv_scan) != null, 15_000, "the home's title bar");
        Screens.click(main.findViewById(R.id.iv_scan));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        String decoded = decodeFromAlbum(qrImage(text));
        assertEquals(text, decoded);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, decoded));
        Screens.idle();
    }

    @Test
    public void scanningTheWebPagesCodeLogsItIn() {
        Login.newUser();
        String token = HomeArea.newScanLogin("192.0.2.10", "Safari on macOS", "Berlin");
        scanFromHome("{\"type\":\"scan_login\",\"data\":{\"token\":\"" + token + "\"}}");
        ScanLoginActivity screen = Screens.follow(ScanLoginActivity.class, 10_000);
        assertEquals("Safari on macOS", Screens.<TextView>view(screen, R.id.tv_device).getText().toString());
        Screens.click(Screens.view(screen, R.id.tv_login));
        Screens.waitUntil(screen::isFinishing, 10_000, "the confirmation");
        assertEquals("confirmed", String.valueOf(HomeArea.scanState(token)));
    }

    @Test
    public void aSignUpCodeOpensRegisterWithTheReferrer() {
        scanFromHome("https://www.tradehub.example/sign-up?r_user_id=10000042");
        RegisterActivity register = Screens.follow(RegisterActivity.class, 10_000);
        assertEquals("10000042", register.getIntent().getStringExtra("referralCode"));
    }
}

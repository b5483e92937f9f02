/*
 * Feeds QR codes to the home screen's scanner without a camera. openScanner grants the camera
 * permission, taps the home's scan button and follows QrCodeActivity. showToCamera renders the
 * text as a QR bitmap, decodes it with ZXing and publishes the decoded Result into the scanner's
 * result LiveData by reflection. The scanner then finishes and its result goes back to the home,
 * which routes the text: a scan_login JSON opens ScanLoginActivity and a sign-up link opens
 * RegisterActivity. ScanLoginTest reuses both helpers.
 */
package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.dravera.ex.R;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.HomeArea;

/**
 * A QR code scanned from the home screen. The camera is a device Robolectric lacks: the
 * frame it would show is a QR image the test makes, decoded as the scanner's analyzer decodes a
 * frame, and the result goes where the analyzer puts it. A web page's login code opens the
 * confirmation; a sign-up code opens register.
 */
public class ScanQrTest extends ProgramTest {

    /** The home's scan button (camera allowed): the scanner the home opens. */
    static Activity openScanner(MainActivity main) {
        // Granted before the tap, so the scanner opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.click(Screens.view(main, R.id.iv_scan));
        return Screens.follow(QrCodeActivity.class, 10_000);
    }

    /** The camera shows the scanner a QR code of the text; the scanner hands the text back to the home. */
    @SuppressWarnings("unchecked")
    static void showToCamera(Activity scanner, String text) throws ReflectiveOperationException {
        // A 400-pixel square code. Its pixels are copied row by row, with a stride equal to the
        // width, into px for the luminance source.
        Bitmap qr = CodeUtils.createQRCode(text, 400);
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result frame;
        try {
            // the image is the bare code, as made (without this hint about 1 in 300 made codes was missed)
            frame = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                    java.util.Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        } catch (com.google.zxing.NotFoundException e) {
            // An unreadable image fails the test at once instead of leaving the scanner waiting
            // for a result.
            throw new AssertionError("the QR image can't be read", e);
        }
        // Both fields are private. mCameraScan on QrCodeActivity holds the DefaultCameraScan, and
        // its mResultLiveData is where decoded frames are published. getDeclaredField throws
        // NoSuchFieldException if either field is absent.
        Field scan = QrCodeActivity.class.getDeclaredField("mCameraScan");
        scan.setAccessible(true);
        Field results = DefaultCameraScan.class.getDeclaredField("mResultLiveData");
        results.setAccessible(true);
        ((MutableLiveData<Result>) results.get(scan.get(scanner))).setValue(frame);
        // After handling the value the scanner finishes, and returnResult passes its result to the
        // home.
        Screens.waitUntil(scanner::isFinishing, 10_000, "the scanner to hand the code back");
        Screens.returnResult(scanner);
    }

    @Test
    public void scanningTheWebPagesCodeLogsItIn() throws Exception {
        Login.newUser();
        String token = HomeArea.newScanLogin("192.0.2.10", "Safari on macOS", "Berlin");
        // The same login JSON that ScanLoginTest.code builds.
        showToCamera(openScanner(StartSteps.toMain()), "{\"type\":\"scan_login\",\"data\":{\"token\":\"" + token + "\"}}");
        ScanLoginActivity screen = Screens.follow(ScanLoginActivity.class, 10_000);
        // The confirmation screen shows the device string given to newScanLogin.
        assertEquals("Safari on macOS", Screens.<TextView>view(screen, R.id.tv_device).getText().toString());
        Screens.click(Screens.view(screen, R.id.tv_login));
        Screens.waitUntil(screen::isFinishing, 10_000, "the confirmation");
        // Only once the screen has finished after the login tap is the token expected to be
        // confirmed in HomeArea.
        assertEquals("confirmed", String.valueOf(HomeArea.scanState(token)));
    }

    @Test
    public void aSignUpCodeOpensRegisterWithTheReferrer() throws Exception {
        // The r_user_id query value must reach RegisterActivity as the referralCode extra. This
        // path needs no logged-in user.
        showToCamera(openScanner(StartSteps.toMain()), "https://www.tradehub.example/sign-up?r_user_id=10000042");
        RegisterActivity register = Screens.follow(RegisterActivity.class, 10_000);
        assertEquals("10000042", register.getIntent().getStringExtra("referralCode"));
    }
}

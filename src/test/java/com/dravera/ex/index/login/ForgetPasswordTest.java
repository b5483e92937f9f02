/*
 * Runs the forgotten-password flow on registered accounts; askReset types the e-mail on
 * ForgetActivity and follows to ResetPasswordActivity. The first test sets a new password,
 * confirms it with the e-mail code read back from Accounts, and returns the reset result to the
 * forget screen. It then checks through Accounts which password logs in. The second test asks for
 * a reset three times on one forget screen and expects the third request to raise the slider
 * captcha, solved through AccountSteps.solveCaptcha.
 */
package com.dravera.ex.index.login;

import static com.dravera.ex.index.login.AccountSteps.solveCaptcha;
import static com.dravera.ex.index.login.AccountSteps.type;
import static com.dravera.ex.index.login.AccountSteps.waitToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dravera.ex.R;
import com.dravera.ex.index.forget.ForgetActivity;
import com.dravera.ex.index.forget.reset.ResetPasswordActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;

import java.io.File;

import standin.Accounts;

/** A forgotten password reset by e-mail code, then the new password logs in; and the captcha before a code. */
public class ForgetPasswordTest extends ProgramTest {

    /**
     * Both passwords pass the reset screen's checks and differ from each other, so old and new
     * logins can be told apart.
     */
    private static final String OLD = "Old#Pass2024x";
    private static final String NEW = "New#Pass2025y";

    /** Forget screen: the e-mail typed and "Next" tapped; returns the reset screen it leads to. */
    private static ResetPasswordActivity askReset(ForgetActivity forget, String email) {
        type(Screens.view(forget, R.id.et_email), email);
        Screens.click(Screens.view(forget, R.id.tv_request));
        return Screens.follow(ResetPasswordActivity.class, 15_000);
    }

    @Test
    public void resetByEmailCodeThenTheNewPasswordLogsIn() {
        String email = "rita@mail.example";
        Accounts.register(email, null, OLD);
        ForgetActivity forget = AccountSteps.openForget();
        ResetPasswordActivity reset = askReset(forget, email);

        type(Screens.view(reset, R.id.et_password), NEW);
        type(Screens.view(reset, R.id.et_confirm_password), NEW);
        Screens.click(Screens.view(reset, R.id.tv_submit));
        // Submitting valid, matching passwords opens the verification sheet instead of resetting
        // at once.
        Dialog verify = Screens.latestDialog();
        assertNotNull("the verification sheet", verify);
        Screens.click(verify.findViewById(R.id.xi_email).findViewById(R.id.tv_fun));   // "Get code"
        Screens.waitUntil(() -> Accounts.sentCode(email, "2") != null, 15_000, "the e-mail code");
        // Writes a screenshot of the sheet under target/shots; it checks nothing.
        Screens.shot(verify.getWindow().getDecorView(), new File("target/shots/forget-verify.png"));
        type(verify.findViewById(R.id.xi_email), Accounts.sentCode(email, "2"));
        Screens.click(verify.findViewById(R.id.tv_confirm_dialog_confirm));
        // Confirming the right code finishes the reset screen.
        Screens.waitUntil(reset::isFinishing, 15_000, "the reset to finish");

        // Returning the reset's result to the forget screen makes it show the success toast and
        // finish.
        Screens.returnResult(reset);
        waitToast(forget.getString(R.string.pwd_update_success));
        assertTrue(forget.isFinishing());
        Accounts.login(email, NEW);    // throws when refused
        try {
            // The AssertionError below is an Error, not a RuntimeException, so the catch lets it
            // through. Only a refused login is caught.
            Accounts.login(email, OLD);
            throw new AssertionError("the old password still logs in");
        } catch (RuntimeException refused) {
            // expected
        }
    }

    @Test
    public void aThirdCodeRequestNeedsTheSliderCaptcha() throws Exception {
        String email = "sam@mail.example";
        Accounts.register(email, null, OLD);
        ForgetActivity forget = AccountSteps.openForget();
        // Each pass reaches the reset screen and backs out, leaving the forget screen in front for
        // the next tap.
        for (int i = 0; i < 2; i++) {       // two checks pass without the captcha
            ResetPasswordActivity reset = askReset(forget, email);
            reset.onBackPressed();
            Screens.idle();
        }
        // This third tap must be followed by the captcha dialog rather than the reset screen.
        Screens.click(Screens.view(forget, R.id.tv_request));
        // The wait needs the dialog showing and its WebView sent to a URL, because solveCaptcha
        // fetches that URL.
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
                && shadowOf(AccountSteps.webView(Screens.latestDialog())).getLastLoadedUrl() != null, 15_000, "the captcha");
        Dialog captcha = Screens.latestDialog();
        // An answer thirty pixels off is refused and the dialog stays. The second call fetches the
        // last loaded URL again, so it reads the fresh challenge.
        assertFalse("a piece dropped off the gap is refused", solveCaptcha(captcha, 30));
        assertTrue(captcha.isShowing());
        assertTrue("the page reloaded, the piece dropped on the gap", solveCaptcha(captcha, 0));
        assertFalse(captcha.isShowing());
        // The accepted captcha lets the request through to the reset screen.
        assertNotNull(Screens.follow(ResetPasswordActivity.class, 15_000));
    }
}

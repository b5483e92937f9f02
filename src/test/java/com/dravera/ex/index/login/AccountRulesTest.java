/*
 * Checks verification and password rules through the real screens, with Accounts holding the
 * server's account state. An account is registered, the screens are reached through AccountSteps,
 * and Accounts is queried for sent codes and sessions. The first test gives LoginSafeActivity a
 * wrong e-mail code, then the right one. The second gives ResetPasswordActivity mismatched, then
 * weak passwords, and checks that no verification sheet appeared.
 */
package com.dravera.ex.index.login;

import static com.dravera.ex.index.login.AccountSteps.type;
import static com.dravera.ex.index.login.AccountSteps.waitToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dravera.ex.R;
import com.dravera.ex.index.forget.ForgetActivity;
import com.dravera.ex.index.forget.reset.ResetPasswordActivity;
import com.dravera.ex.index.safevalidate.login.LoginSafeActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.json.JSONObject;
import org.junit.Test;

import standin.Accounts;

/** The rules login, register and password reset rest on: a wrong verification code, and the new password's checks before any code is sent. */
public class AccountRulesTest extends ProgramTest {

    /**
     * A shared password strong enough to pass the screens' password checks.
     */
    private static final String PWD = "Rules#Pass2024";

    @Test
    public void aWrongLoginCodeIsShownAndTheRightOneStillWorks() throws Exception {
        String email = "kai@mail.example";
        Accounts.register(email, null, PWD);
        LoginTest.logIn(AccountSteps.openLogin(), email, PWD);
        LoginSafeActivity step = Screens.follow(LoginSafeActivity.class, 15_000);
        // The temporary token the code step received, kept to check later that it is no longer a
        // session.
        String pending = step.getIntent().getStringExtra(LoginSafeActivity.TEMP_TOKEN);
        Screens.waitUntil(() -> Accounts.sentCode(email, "1") != null, 15_000, "the e-mail code");
        String code = Accounts.sentCode(email, "1");
        // Builds a six-digit code one above the sent code, wrapping at a million: 123456 gives
        // 123457 and 999999 gives 000000, so it always differs from the sent code.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        EditText input = Screens.view(step, R.id.et_code);
        input.setText(wrong);
        // The wrong code must show the error and leave the step open.
        Screens.waitUntil(() -> Screens.view(step, R.id.tv_error_code).getVisibility() == View.VISIBLE, 15_000, "the code error");
        assertFalse(step.isFinishing());

        input.setText(code);
        Screens.waitUntil(step::isFinishing, 15_000, "the step to finish");
        // The step's result carries the user JSON. Its token must be a live session, while the
        // temporary token no longer has one.
        JSONObject user = new JSONObject(shadowOf(step).getResultIntent().getStringExtra(LoginSafeActivity.SAFE_DATE));
        assertFalse("the temporary token is over", Accounts.session(pending) != null);
        assertTrue(Accounts.session(user.getString("token")) != null);
    }

    @Test
    public void theNewPasswordIsCheckedBeforeAnyCode() {
        Accounts.register("kim@mail.example", null, PWD);
        ForgetActivity forget = AccountSteps.openForget();
        type(Screens.view(forget, R.id.et_email), "kim@mail.example");
        Screens.click(Screens.view(forget, R.id.tv_request));
        ResetPasswordActivity reset = Screens.follow(ResetPasswordActivity.class, 15_000);
        type(Screens.view(reset, R.id.et_password), "Other#Pass2024");
        type(Screens.view(reset, R.id.et_confirm_password), "Other#Pass2025");
        Screens.click(Screens.view(reset, R.id.tv_submit));
        // Mismatched passwords are refused first, with their own message.
        waitToast(reset.getString(R.string.key_login_inconsistent_password));
        type(Screens.view(reset, R.id.et_password), "weakpass");
        type(Screens.view(reset, R.id.et_confirm_password), "weakpass");
        Screens.click(Screens.view(reset, R.id.tv_submit));
        // Matching but weak passwords are refused with the password-rule message.
        waitToast(reset.getString(R.string.key_common_enter_128_password_number));
        // No dialog shown during the test may hold the e-mail code input, so neither refusal got
        // as far as sending a code.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertNull("no verification sheet", d.findViewById(R.id.xi_email));
        }
    }
}

/*
 * Drives the registration screens end to end under Robolectric, then checks the account state that
 * Accounts keeps. Each test opens RegisterActivity through AccountSteps.openRegister, types the
 * e-mail and password with AccountSteps.type, ticks the terms and taps register. A new e-mail then
 * leads to RegisterSafeActivity, whose code field is filled with the code Accounts recorded as
 * sent. The tests share no state: each uses its own e-mail, and any referrer or existing account
 * is created through Accounts.register before the screen opens. The password rules are read back
 * as a string of five flags built by rulesMet.
 */
package com.dravera.ex.index.login;

import static com.dravera.ex.index.login.AccountSteps.type;
import static com.dravera.ex.index.login.AccountSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.index.safevalidate.register.RegisterSafeActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;

import standin.Accounts;

/** Register with e-mail, password rules, referral code and terms, then the e-mail code; an existing account is refused. */
public class RegisterTest extends ProgramTest {

    /**
     * Meets all five password rules, so rulesMet returns "11111" for it.
     */
    private static final String PWD = "Fresh#Pass2024";

    /** Which of the five password rules the screen shows as met. */
    private static String rulesMet(RegisterActivity screen) {
        // Builds one character per rule row, in adapter order: '1' when the row's iv_rule image
        // was created from the checked checkbox icon, and '0' otherwise. For "abc" only the second
        // row is checked, which gives "01000".
        RecyclerView rules = Screens.view(screen, R.id.rv_password_rule);
        StringBuilder met = new StringBuilder();
        for (int i = 0; i < rules.getAdapter().getItemCount(); i++) {
            ImageView flag = rules.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_rule);
            met.append(shadowOf(flag.getDrawable()).getCreatedFromResId() == R.mipmap.icon_checkbox5_checked ? '1' : '0');
        }
        return met.toString();
    }

    @Test
    public void registerWithReferralThenEmailCode() {
        Accounts.User referrer = Accounts.register("ref@mail.example", null, PWD);
        String email = "new.user@mail.example";
        RegisterActivity screen = AccountSteps.openRegister();
        type(Screens.view(screen, R.id.et_email), email);
        type(Screens.view(screen, R.id.et_password), "abc");
        // Gives the rule list time to redraw after the password changed, before its icons are
        // read.
        Screens.idle(50);
        assertEquals("only the lower-case rule is met", "01000", rulesMet(screen));
        type(Screens.view(screen, R.id.et_password), PWD);
        Screens.idle(50);
        assertEquals("11111", rulesMet(screen));
        Screens.click(Screens.view(screen, R.id.ll_referral));
        type(Screens.view(screen, R.id.et_referral), referrer.id);

        // This first tap comes before the terms box is ticked, so registration is refused with the
        // read-and-agree toast and no screen opens.
        Screens.click(Screens.view(screen, R.id.tv_register));
        waitToast(screen.getString(R.string.key_login_pls_read_and_agree_terms_of_service));
        Screens.click(Screens.view(screen, R.id.iv_terms));
        Screens.click(Screens.view(screen, R.id.tv_register));

        // After iv_terms is ticked and register is tapped again, the e-mail code step opens; the
        // code is read only after Accounts has recorded one for this e-mail.
        RegisterSafeActivity step = Screens.follow(RegisterSafeActivity.class, 15_000);
        Screens.waitUntil(() -> Accounts.sentCode(email, "0") != null, 15_000, "the register e-mail code");
        // Setting the whole code on et_code sends the registration; the test then waits until the
        // app holds a logged-in user.
        Screens.<EditText>view(step, R.id.et_code).setText(Accounts.sentCode(email, "0"));
        Screens.waitUntil(() -> App.getApp().getUserInfo() != null, 15_000, "the new user logged in");

        Accounts.User created = Accounts.find(email);
        assertNotNull("registered on the server", created);
        // The referral code typed into et_referral was the referrer's id, so the new account must
        // carry that id under "referrer".
        assertEquals(referrer.id, created.data.get("referrer"));
        assertEquals(created.id, App.getApp().getUserInfo().id);
        assertTrue(step.isFinishing());
    }

    @Test
    public void leavingTheCodeStepWhileRegistering() {
        String email = "leaving.user@mail.example";
        RegisterActivity screen = AccountSteps.openRegister();
        type(Screens.view(screen, R.id.et_email), email);
        type(Screens.view(screen, R.id.et_password), PWD);
        Screens.click(Screens.view(screen, R.id.iv_terms));
        Screens.click(Screens.view(screen, R.id.tv_register));
        RegisterSafeActivity step = Screens.follow(RegisterSafeActivity.class, 15_000);
        Screens.waitUntil(() -> Accounts.sentCode(email, "0") != null, 15_000, "the register e-mail code");
        // the full code sends the registration; the user leaves the step before its answer
        Screens.<EditText>view(step, R.id.et_code).setText(Accounts.sentCode(email, "0"));
        // Finishing the step and returning its result before the server answers means the
        // registration's answer arrives after the code step is gone.
        step.finish();
        Screens.returnResult(step);
        // The account must still appear at the server, and the idle gives the late answer time to
        // be handled; the test passes as long as nothing throws.
        Screens.waitUntil(() -> Accounts.find(email) != null, 15_000, "the registration at the server");
        Screens.idle(500);
    }

    @Test
    public void anExistingAccountIsRefused() {
        // Creates the account first, so registering the same e-mail is refused.
        Accounts.register("taken@mail.example", null, PWD);
        RegisterActivity screen = AccountSteps.openRegister();
        type(Screens.view(screen, R.id.et_email), "taken@mail.example");
        type(Screens.view(screen, R.id.et_password), PWD);
        Screens.click(Screens.view(screen, R.id.iv_terms));
        Screens.click(Screens.view(screen, R.id.tv_register));
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing(), 15_000, "the account-exists dialog");
        // The refusal shows a dialog instead of starting the code step, so no activity start is
        // queued.
        assertEquals(null, shadowOf(App.getApp()).getNextStartedActivity());
    }
}

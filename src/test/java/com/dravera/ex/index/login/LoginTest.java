/*
 * Logs in through LoginActivity with accounts registered in Accounts, and checks both the app's
 * stored user and the server's session. logIn types the account and password and taps login;
 * AccountRulesTest reuses it. The e-mail test first shows a wrong password refused with no user
 * stored. It then passes LoginSafeActivity with the code read from Accounts and returns the result
 * to the login screen. The phone test picks the country in CountryActivity by search before the
 * same code step.
 */
package com.dravera.ex.index.login;

import static com.dravera.ex.index.login.AccountSteps.type;
import static com.dravera.ex.index.login.AccountSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.index.safevalidate.login.LoginSafeActivity;
import com.dravera.ex.person_center.others.CountryActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;
import com.ice.work.lib.BaseConstants;

import org.junit.Test;

import java.io.File;

import standin.Accounts;

/** Log in with e-mail and password, then the e-mail code of the 2FA step; a wrong password is refused. */
public class LoginTest extends ProgramTest {

    /**
     * This password meets the password rules, so a login is refused only when the test types
     * another.
     */
    private static final String PWD = "Login#Pass2024";

    /** The login screen with the account and password typed and "Log in" tapped. */
    static void logIn(LoginActivity login, String account, String pwd) {
        // Types into the e-mail field, so this helper serves only the e-mail path.
        type(Screens.view(login, R.id.et_email), account);
        type(Screens.view(login, R.id.et_password), pwd);
        Screens.click(Screens.view(login, R.id.tv_login));
    }

    @Test
    public void emailPasswordThenEmailCode() {
        String email = "lena@mail.example";
        Accounts.register(email, null, PWD);
        LoginActivity login = AccountSteps.openLogin();
        Screens.shot(login, new File("target/shots/login.png"));

        logIn(login, email, "Wrong#Pass2024");
        waitToast("Incorrect account or password");
        // The refused attempt must leave no user stored. The private assertNull below reports a
        // stored user as not logged in.
        assertNull(App.getApp().getUserInfo());

        logIn(login, email, PWD);
        // The right password leads to the code step, not straight into the app.
        LoginSafeActivity step = Screens.follow(LoginSafeActivity.class, 15_000);
        Screens.waitUntil(() -> Accounts.sentCode(email, "1") != null, 15_000, "the login's e-mail code");
        Screens.<EditText>view(step, R.id.et_code).setText(Accounts.sentCode(email, "1"));   // six digits submit
        Screens.waitUntil(step::isFinishing, 15_000, "the verification step to finish");
        // The step's result goes back to LoginActivity, which must then hold a stored user and be
        // finishing.
        Screens.returnResult(step);

        UserInfo user = App.getApp().getUserInfo();
        assertNotNull("logged in", user);
        assertEquals(email, user.email_origin);
        // The stored token must be the one BaseConstants returns as the access string. The server
        // must hold it as a full session, not a pending one.
        assertEquals(user.token, BaseConstants.getAccessStr());
        Accounts.Session session = Accounts.session(user.token);
        assertTrue("a full session on the server", session != null && !session.pending);
        assertTrue(login.isFinishing());
    }

    /** Phone login: the Phone tab, the country picked in the country list (searched), then the SMS code. */
    @Test
    public void phoneWithCountryThenSmsCode() {
        Accounts.User u = Accounts.register(null, "1701234567", PWD);
        // The country is set on the Accounts record before login, so the number is registered
        // under country code 49.
        u.countryId = 3;
        u.countryCode = "49";
        LoginActivity login = AccountSteps.openLogin();
        RecyclerView tabs = Screens.view(login, R.id.nt_type);
        // Position 1 of the type tabs is tapped as the phone tab; its input is et_phone.
        Screens.click(tabs.findViewHolderForAdapterPosition(1).itemView);   // "Phone"
        View phone = Screens.view(login, R.id.et_phone);
        // The country label fills asynchronously. Its parent is the tap target that opens the
        // picker.
        Screens.waitUntil(() -> ((TextView) phone.findViewById(R.id.tv_fun_name)).length() > 0, 10_000, "the default country");
        Screens.click((View) phone.findViewById(R.id.tv_fun_name).getParent());

        CountryActivity picker = Screens.follow(CountryActivity.class, 10_000);
        type(Screens.view(picker, R.id.et_search), "germ");
        RecyclerView list = Screens.view(picker, R.id.rv_country);
        // The search must narrow the list to exactly one entry, which is then picked.
        assertEquals("one country matches", 1, list.getAdapter().getItemCount());
        Screens.click(list.findViewHolderForAdapterPosition(0).itemView);
        Screens.returnResult(picker);
        // The picker's result sets the label to the country code with a plus sign.
        assertEquals("+49", ((TextView) phone.findViewById(R.id.tv_fun_name)).getText().toString());

        type(phone, "1701234567");
        type(Screens.view(login, R.id.et_password), PWD);
        Screens.click(Screens.view(login, R.id.tv_login));
        LoginSafeActivity step = Screens.follow(LoginSafeActivity.class, 15_000);
        Screens.waitUntil(() -> Accounts.sentCode("1701234567", "1") != null, 15_000, "the login's SMS code");
        Screens.<EditText>view(step, R.id.et_code).setText(Accounts.sentCode("1701234567", "1"));
        Screens.waitUntil(step::isFinishing, 15_000, "the verification step to finish");
        Screens.returnResult(step);
        // The user now logged in must be the phone account registered above.
        assertEquals(u.id, App.getApp().getUserInfo().id);
    }

    /**
     * A local replacement for assertNull with a fixed message; it is the only assertNull this
     * class calls.
     */
    private static void assertNull(Object o) {
        assertFalse("not logged in", o != null);
    }
}

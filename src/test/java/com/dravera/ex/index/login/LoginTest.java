package com.dravera.ex.index.login;

import static com.dravera.ex.index.login.AccountSteps.type;
import static com.dravera.ex.index.login.AccountSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.index.safevalidate.login.LoginSafeActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;
import com.ice.work.lib.BaseConstants;

import org.junit.Test;

import java.io.File;

import standin.Accounts;

/** Job 1: log in with e-mail and password, then the e-mail code of the 2FA step; a wrong password is refused. */
public class LoginTest extends ProgramTest {

    private static final String PWD = "Login#Pass2024";

    /** The login screen with the account and password typed and "Log in" tapped. */
    static void logIn(LoginActivity login, String account, String pwd) {
        type(Screens.view(login, R.id.et_email), account);
        type(Screens.view(login, R.id.et_password), pwd);
        Screens.click(Screens.view(login, R.id.tv_login));
    }

    @Test
    public void emailPasswordThenEmailCode() {
        String email = "lena@mail.example";
        Accounts.register(email, null, PWD);
        LoginActivity login = Screens.launch(LoginActivity.class);
        Screens.shot(login, new File("target/shots/p8-login.png"));

        logIn(login, email, "Wrong#Pass2024");
        waitToast("Incorrect account or password");
        assertNull(App.getApp().getUserInfo());

        logIn(login, email, PWD);
        LoginSafeActivity step = Screens.follow(LoginSafeActivity.class, 15_000);
        Screens.waitUntil(() -> Accounts.sentCode(email, "1") != null, 15_000, "the login's e-mail code");
        Screens.<EditText>view(step, R.id.et_code).setText(Accounts.sentCode(email, "1"));   // six digits submit
        Screens.waitUntil(step::isFinishing, 15_000, "the verification step to finish");
        Screens.returnResult(step);

        UserInfo user = App.getApp().getUserInfo();
        assertNotNull("logged in", user);
        assertEquals(email, user.email_origin);
        assertEquals(user.token, BaseConstants.getAccessStr());
        Accounts.Session session = Accounts.session(user.token);
        assertTrue("a full session on the server", session != null && !session.pending);
        assertTrue(login.isFinishing());
    }

    private static void assertNull(Object o) {
        assertFalse("not logged in", o != null);
    }
}

/*
 * Logs a user in without going through the login screens. Accounts grants a session, and
 * Accounts.userInfo builds the server's answer. That answer is turned into JSON and read back as
 * the app's UserInfo, which App.logInApi then takes as it would after a real login. newUser and as
 * both end in logIn, and account maps a UserInfo back to its Accounts user by id.
 */
package com.dravera.ex.support;

import android.app.Application;

import com.dravera.ex.tools.bean.UserInfo;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Accounts;
import standin.Api;

/**
 * A logged-in user for tests of other screens: the user is registered on the server's stand-in
 * (when missing), the stand-in opens a session for it as it does after the login's verification
 * step, and the program stores that answer the way LoginActivity does on success
 * (App.logInApi: token for the requests, local user, login event). Call it after the stand-in
 * has started (ProgramTest does) and before the screens that need the user are opened.
 * The login screens themselves are tested through their real steps (index/login tests).
 */
public final class Login {
    private Login() {
    }

    public static final String PASSWORD = "Secret#2024x";
    /**
     * Counter that keeps each newUser address different even if nanoTime repeats.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A new user (a fresh e-mail address) logged in; returns the user as the program holds it. */
    public static UserInfo newUser() {
        return as("tester" + SEQ.incrementAndGet() + "." + System.nanoTime() + "@mail.example", PASSWORD);
    }

    /** The stand-in's account of this e-mail (registered with this password when missing), logged in. */
    public static UserInfo as(String email, String password) {
        Accounts.User u = Accounts.find(email);
        // An existing account is reused as it is, so the password matters only when a new account
        // is registered.
        if (u == null) u = Accounts.register(email, null, password);
        return logIn(u);
    }

    /** Logs the stand-in's user u in: a full session, answered and stored as after a real login. */
    public static UserInfo logIn(Accounts.User u) {
        Accounts.Session session = Accounts.grant(u);
        // The round trip through JSON makes UserInfo come out as the app would parse the server's
        // reply, with fields matched by their JSON names.
        String answer = Api.GSON.toJson(Accounts.userInfo(u, session));
        UserInfo user = new Gson().fromJson(answer, UserInfo.class);
        // Remembers the account as the login screen would: the e-mail, or the phone when the
        // e-mail is empty, with the type stored as true for e-mail.
        Hawk.put("remember_login_account", u.email.isEmpty() ? u.phone : u.email);
        Hawk.put("remember_login_type", !u.email.isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        try {
            // App.logInApi(user), through reflection so this helper compiles while App is still
            // on the left-out list
            app.getClass().getMethod("logInApi", UserInfo.class).invoke(app, user);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("App.logInApi failed", e);
        }
        // Lets the work logInApi started, such as the login event, run before the caller goes on.
        Screens.idle();
        return user;
    }

    /** The stand-in's account behind the logged-in user. */
    public static Accounts.User account(UserInfo user) {
        // Looks the account up by the id that the UserInfo carries.
        return Accounts.byId(user.id);
    }
}

/*
 * Opens the Me page from the home avatar and checks what it shows for a new user: the UID, the
 * copy action and the KYC banner. It then logs out through the confirmation dialog and checks that
 * the logout takes effect both in App and in the Accounts session table. openMe is public and
 * static because the settings, KYC and security tests reuse it as their entry point into Me. It
 * only works once the program can reach MainActivity through Screens.toMain().
 */
package com.dravera.ex.person.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;

import org.junit.Test;

import java.io.File;

import standin.Accounts;

/** The Me page from the home's avatar: the UID copied, the KYC banner, and logging out. */
public class MeLogOutTest extends ProgramTest {

    /**
     * Reads a TextView's current text as a String; Screens.view fails first if the id is missing.
     */
    private static String text(Activity a, int id) {
        return Screens.<TextView>view(a, id).getText().toString();
    }

    /** The program started as a user starts it; the home screen's avatar opens Me. */
    public static MeActivity openMe() {
        // Goes through the normal start to the main screen, so whatever user and settings the test
        // set up beforehand are in effect. The avatar is awaited because the home's title bar may
        // not be built yet when MainActivity is returned.
        Activity main = Screens.toMain();
        Screens.waitUntil(() -> main.findViewById(R.id.iv_home_title_left_icon) != null, 15_000, "the home's title bar");
        Screens.click(main.findViewById(R.id.iv_home_title_left_icon));
        return Screens.follow(MeActivity.class, 10_000);
    }

    /**
     * New user, Me page: the label shows the id with a UID: prefix, but the copy button puts only
     * the bare id on the clipboard. Logging out must end both the local user and the server
     * session.
     */
    @Test
    public void copyTheUidThenLogOut() {
        UserInfo user = Login.newUser();
        MeActivity me = openMe();
        assertEquals("UID:" + user.id, text(me, R.id.tv_uid));
        Screens.click(Screens.view(me, R.id.iv_copy));
        ClipboardManager clip = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.id, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the KYC banner (URL_GET_IDENTITY_STATUS): not verified yet
        Screens.waitUntil(() -> Screens.view(me, R.id.cl_kyc_unverified).getVisibility() == View.VISIBLE, 15_000, "the KYC banner");
        assertEquals(me.getString(R.string.key_personal_unverified), text(me, R.id.tv_kyc_status));
        Screens.shot(me, new File("target/shots/me.png"));

        // tv_exit opens a confirmation dialog; logout happens only after its positive button, then
        // Me finishes.
        Screens.click(Screens.view(me, R.id.tv_exit));
        Dialog confirm = Screens.latestDialog();
        Screens.click(confirm.findViewById(R.id.tv_positive));
        Screens.waitUntil(me::isFinishing, 15_000, "Me to close after logging out");
        assertNull("logged out in the app", App.getApp().getUserInfo());
        // Checked against Accounts directly with the old token, proving the app told the server to
        // end the session rather than only forgetting the user locally.
        assertNull("the session is over on the server", Accounts.session(user.token));
    }

    @Test
    public void theKycBannerOpensTheVerification() {
        // Without any KYC submission the banner's verify-now link is shown, and it leads straight
        // to the verification overview.
        Login.newUser();
        MeActivity me = openMe();
        Screens.waitUntil(() -> Screens.view(me, R.id.cl_kyc_unverified).getVisibility() == View.VISIBLE, 15_000, "the KYC banner");
        Screens.click(Screens.view(me, R.id.tv_kyc_unverified_verify_now));
        Screens.follow(IdentityVerificationDetailActivity.class, 10_000);
    }
}

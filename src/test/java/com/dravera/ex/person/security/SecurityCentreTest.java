/*
 * Exercises the security centre from Me > Security: anti-phishing code, login password, devices,
 * closing the account, authenticator binding, and the gesture and fingerprint locks. Each test
 * sets up a user through Login, drives the screens, and then checks the effect in Accounts'
 * server-side state (sessions, passwords, codes, secrets) or in local storage (Hawk, SpUtils). The
 * helpers carry the shared rules: centre() is the entry point, and finished() both waits for a
 * screen to close and returns its result to its caller, which later screens rely on. The gesture
 * test then restarts the program to check the lock at start.
 */
package com.dravera.ex.person.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.index.safevalidate.delete_account.DeleteAccountSafeActivity;
import com.dravera.ex.index.safevalidate.disable_account.DisableAccountSafeActivity;
import com.dravera.ex.person.security.bind.google.GoogleKeyActivity;
import com.dravera.ex.person.security.bind.google.GoogleKeyGuidActivity;
import com.dravera.ex.person.security.devices.ManagerDevicesActivity;
import com.dravera.ex.person.security.manage.ManageAccountActivity;
import com.dravera.ex.person.security.manage.confirm.delete.DeleteConfirmActivity;
import com.dravera.ex.person.security.manage.confirm.disable.DisableConfirmActivity;
import com.dravera.ex.person.security.manage.reason.DeleteReasonActivity;
import com.dravera.ex.person.security.manage.reason.DisableReasonActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.person.security.finger.FingerActivity;
import com.dravera.ex.person.security.gesture.GesturePwdSetActivity;
import com.dravera.ex.person.security.gesture.GestureValidateActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.ice.work.lib.utils.SpUtils;
import com.orhanobut.hawk.Hawk;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import org.junit.Test;

import java.io.File;

import standin.Accounts;
import standin.Api;

/**
 * The security centre against the server's stand-in, through the screens from
 * Me > Security (SecurityCenterActivity).
 */
public class SecurityCentreTest extends ProgramTest {
    /**
     * Upper bound in milliseconds for waits and follows in these tests; package-private so other
     * tests in this package can share it.
     */
    static final long WAIT = 8000;

    /** Me > Security, from the program's start. */
    static SecurityCenterActivity centre() {
        // Requires a started program, since it goes through openMe, then taps the security row on
        // Me.
        Screens.click(Screens.view(com.dravera.ex.person.me.MeLogOutTest.openMe(), R.id.ll_set_security));
        return Screens.follow(SecurityCenterActivity.class, WAIT);
    }

    /**
     * Unlike KycTest's helper, this one sets the text without requesting focus first, then idles
     * so text listeners have run.
     */
    static void type(Activity a, int id, String text) {
        MeetBaseInputView v = Screens.view(a, id);
        v.setEditTextContent(text);
        Screens.idle();
    }

    /** Taps the function button (e.g. "get code") of a FunInputView2. */
    static void tapFun(View input) {
        View v = input.findViewById(R.id.tv_fun);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        Screens.click(v);
    }

    /**
     * Waits for the activity to finish, then delivers its result to the activity that started it.
     * Without the second step the caller never sees the result and does not close or refresh.
     */
    static void finished(Activity a) {
        Screens.waitUntil(a::isFinishing, WAIT, a.getClass().getSimpleName() + " to finish");
        Screens.returnResult(a);
    }

    @Test
    public void antiPhishingCode() {
        // The first code, abc-1234, breaks the rule (too long, with a hyphen): the screen stays
        // open and the server's code for the user stays empty. Ab12x9 is accepted and saved.
        UserInfo user = Login.newUser();
        SecurityCenterActivity centre = centre();
        Screens.shot(centre, new File("/tmp/security-centre.png"));
        Screens.click(Screens.view(centre, R.id.ll_anti_phishing));
        Activity code = Screens.follow(AntiPhishingCodeActivity.class, WAIT);
        // the program's rule: up to 6 letters or digits; refused without a request
        type(code, R.id.et_anti_phishing, "abc-1234");
        Screens.click(Screens.view(code, R.id.tv_confirm));
        assertTrue(!code.isFinishing());
        assertEquals("", Accounts.userInfo(Login.account(user), null).get("anti_phishing_code"));

        type(code, R.id.et_anti_phishing, "Ab12x9");
        Screens.click(Screens.view(code, R.id.tv_confirm));
        finished(code);
        assertEquals("Ab12x9", Login.account(user).data.get("anti_phishing_code"));
        // shown on the row when the centre comes back
        centre.onResume();
        assertEquals("Ab12x9", ((TextView) Screens.view(centre, R.id.tv_anti_phishing_flag)).getText().toString());
    }

    /** The centre shown with no user in memory (as when restored after the process ended). */
    @Test
    public void antiPhishingRowWithoutAUser() {
        // Launched directly with no login, the centre has no user. Tapping the anti-phishing row
        // must then start no activity instead of opening the code screen.
        SecurityCenterActivity centre = Screens.launch(SecurityCenterActivity.class);
        Screens.click(Screens.view(centre, R.id.ll_anti_phishing));
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changeLoginPassword() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_change_password));
        Activity pwd = Screens.follow(UpdatePwdActivity.class, WAIT);
        // Three refusals come first, each checked against the account's password: a weak password,
        // a confirmation that differs, and a wrong current password. Only then does the right
        // combination go through.
        String next = "Fresh#2025y";
        // weak, then unmatched: refused on the screen
        type(pwd, R.id.et_old, Login.PASSWORD);
        type(pwd, R.id.et_new, "weakpass1");
        type(pwd, R.id.et_confirm, "weakpass1");
        Screens.click(Screens.view(pwd, R.id.tv_submit));
        type(pwd, R.id.et_new, next);
        type(pwd, R.id.et_confirm, next + "z");
        Screens.click(Screens.view(pwd, R.id.tv_submit));
        assertTrue(account.checkPassword(Login.PASSWORD));
        // a wrong current password: the stand-in refuses it
        type(pwd, R.id.et_old, "Wrong#2024x");
        type(pwd, R.id.et_confirm, next);
        Screens.click(Screens.view(pwd, R.id.tv_submit));
        Screens.idle(1500);
        assertTrue(!pwd.isFinishing());
        assertTrue(account.checkPassword(Login.PASSWORD));

        // With the current password corrected the change succeeds; the account's password becomes
        // next.
        type(pwd, R.id.et_old, Login.PASSWORD);
        Screens.click(Screens.view(pwd, R.id.tv_submit));
        finished(pwd);
        assertTrue(account.checkPassword(next));
        // the old session is gone; the new password logs in, the old one doesn't
        assertNull(Accounts.session(user.getToken()));
        assertNotNull(Accounts.login(account.email, next));
        try {
            Accounts.login(account.email, Login.PASSWORD);
            fail("the old password still logs in");
        } catch (Api.ApiError expected) {
        }
    }

    @Test
    public void manageDevices() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        // A second session is granted and marked as seen from a Web device through
        // SecurityArea.seen, so the device list holds two rows: this one and the web one.
        Accounts.Session other = Accounts.grant(account);
        // the other device shows up once it has used its session
        standin.SecurityArea.seen(account, other.token, "Web");
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_manage_devices));
        ManagerDevicesActivity devices = Screens.follow(ManagerDevicesActivity.class, WAIT);
        RecyclerView list = Screens.first(devices.getWindow().getDecorView(), RecyclerView.class);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, WAIT, "two devices");
        Screens.shot(devices, new File("/tmp/security-devices.png"));
        // log the web device out through its row and the confirmation
        View webRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Web".contentEquals(((TextView) row.findViewById(R.id.tv_devices_type)).getText())) webRow = row;
        }
        assertNotNull("no row of the web device", webRow);
        Screens.click(webRow.findViewById(R.id.tv_logout));
        Screens.click(Screens.latestDialog().findViewById(R.id.tv_positive));
        // Logging out the web row must end only that session; the test's own token must still be
        // valid.
        Screens.waitUntil(() -> Accounts.session(other.token) == null, WAIT, "the web session to end");
        assertNotNull(Accounts.session(user.getToken()));
    }


    @Test
    public void disableAccount() {
        // Shares closeAccount with deleteAccount; the flag selects the disable screens and the
        // wrong-code check.
        closeAccount(false);
    }

    @Test
    public void deleteAccount() {
        closeAccount(true);
    }

    /** Delete account: the balance box says the assets can't be had back once the account is deleted. */
    @Test
    public void deleteConfirmTellsTheAssetsAreLost() {
        // Opened directly with a logged-in user, the delete confirmation's balance box must begin
        // with the after-deleting warning text.
        Login.newUser();
        DeleteConfirmActivity confirm = Screens.launch(DeleteConfirmActivity.class);
        String balance = ((TextView) Screens.view(confirm, R.id.tv_check_balance_aaa)).getText().toString();
        assertTrue(balance, balance.startsWith(confirm.getString(R.string.key_personal_that_after_deleting)));
    }

    /** Me > Security > Manage account: disable or delete, a reason, the consequences, the code. */
    private static void closeAccount(boolean delete) {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_manage_account));
        Activity manage = Screens.follow(ManageAccountActivity.class, WAIT);
        // Disabling goes straight to the reason list. Deleting first shows a dialog whose
        // tv_cancel button is the one that goes on to delete.
        Screens.click(Screens.view(manage, delete ? R.id.v_delete : R.id.v_disable));
        // delete asks first: "delete" sits on the dialog's cancel button
        if (delete) Screens.click(Screens.latestDialog().findViewById(R.id.tv_cancel));
        // The next activity is followed without naming its class and checked afterwards, so one
        // path serves both the disable and delete screens.
        Activity reason = Screens.follow(WAIT);
        assertEquals(delete ? DeleteReasonActivity.class : DisableReasonActivity.class, reason.getClass());
        RecyclerView reasons = Screens.view(reason, R.id.rv_reason);
        Screens.waitUntil(() -> reasons.getChildCount() > 0, WAIT, "the reasons");
        Screens.click(reasons.getChildAt(0));
        Screens.click(Screens.view(reason, R.id.tv_continue));
        Activity confirm = Screens.follow(WAIT);
        assertEquals(delete ? DeleteConfirmActivity.class : DisableConfirmActivity.class, confirm.getClass());
        // The confirmation screen may open with a dialog of its own; it is dismissed when showing
        // so it cannot block the checkboxes.
        if (Screens.latestDialog() != null && Screens.latestDialog().isShowing()) Screens.latestDialog().dismiss();
        // Both checkboxes must be ticked before continue goes on; deletion then shows a risk
        // warning whose positive button proceeds.
        Screens.click(Screens.view(confirm, R.id.cb_consequences));
        Screens.click(Screens.view(confirm, R.id.cb_balance));
        Screens.click(Screens.view(confirm, R.id.tv_continue));
        if (delete) Screens.click(Screens.latestDialog().findViewById(R.id.tv_positive)); // the risk warning
        Activity safe = Screens.follow(WAIT);
        assertEquals(delete ? DeleteAccountSafeActivity.class : DisableAccountSafeActivity.class, safe.getClass());
        // This user has an e-mail but no phone, so the safety check must show only the e-mail code
        // input.
        View email = Screens.view(safe, R.id.xi_email);
        Screens.waitUntil(() -> email.getVisibility() == View.VISIBLE, WAIT, "the e-mail code input");
        assertEquals(View.GONE, Screens.view(safe, R.id.xi_phone).getVisibility());
        tapFun(email);
        // Accounts.sentCode returns the code sent to this e-mail under the type "20", which this
        // flow uses.
        Screens.waitUntil(() -> Accounts.sentCode(account.email, "20") != null, WAIT, "the e-mail code");
        if (!delete) {
            // a wrong code is refused and the account stays
            type(safe, R.id.xi_email, "000000".equals(Accounts.sentCode(account.email, "20")) ? "111111" : "000000");
            Screens.click(Screens.view(safe, R.id.tv_submit));
            Screens.idle(500);
            assertNull(account.data.get("closed"));
        }
        type(safe, R.id.xi_email, Accounts.sentCode(account.email, "20"));
        Screens.click(Screens.view(safe, R.id.tv_submit));
        // The three screens are finished top down, safe check, then confirmation, then reason,
        // each returning its result to the one below.
        finished(safe);
        finished(confirm);
        finished(reason);
        // Afterwards the account is marked deleted or disabled, its session is gone, and its
        // password no longer logs in.
        assertEquals(delete ? "deleted" : "disabled", account.data.get("closed"));
        assertNull(Accounts.session(user.getToken()));
        try {
            Accounts.login(account.email, Login.PASSWORD);
            fail("a closed account still logs in");
        } catch (Api.ApiError expected) {
        }
    }

    @Test
    public void bindGoogleAuthenticator() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_google_auth));
        Activity guide = Screens.follow(GoogleKeyGuidActivity.class, WAIT);
        Screens.click(Screens.view(guide, R.id.tv_next));
        Activity key = Screens.follow(GoogleKeyActivity.class, WAIT);
        // The key screen asks the server for a new secret, which is held on the account as
        // google_pending until binding is confirmed; the test reads it from there.
        Screens.waitUntil(() -> account.data.get("google_pending") != null, WAIT, "the key");
        String secret = (String) account.data.get("google_pending");
        Screens.idle(300);
        Screens.click(Screens.view(key, R.id.tv_go));
        // Binding needs two codes in one dialog: the e-mail code (type "3") and an authenticator
        // code.
        Dialog dialog = Screens.latestDialog();
        View email = dialog.findViewById(R.id.xi_email);
        assertEquals(View.VISIBLE, email.getVisibility());
        tapFun(email);
        Screens.waitUntil(() -> Accounts.sentCode(account.email, "3") != null, WAIT, "the e-mail code");
        ((MeetBaseInputView) email).setEditTextContent(Accounts.sentCode(account.email, "3"));
        // a code of another secret is refused
        ((MeetBaseInputView) dialog.findViewById(R.id.xi_google)).setEditTextContent(Accounts.googleCode(Accounts.newGoogleSecret(), "other"));
        Screens.click(dialog.findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.idle(500);
        assertNull(account.googleSecret);
        ((MeetBaseInputView) dialog.findViewById(R.id.xi_google)).setEditTextContent(Accounts.googleCode(secret, "test"));
        Screens.click(dialog.findViewById(R.id.tv_confirm_dialog_confirm));
        // With a code from the pending secret the binding goes through, and googleSecret becomes
        // that secret.
        Screens.waitUntil(() -> secret.equals(account.googleSecret), WAIT, "the authenticator to be bound");
        finished(key);
        assertTrue(Accounts.checkGoogle(account, Accounts.googleCode(secret, "test")));
    }

    /** Draws a pattern with one finger over the given cells (0..8, row by row) of the 3x3 grid. */
    private static void draw(Activity a, int... cells) {
        // Works out the 3x3 grid from the view's content area: the grid is a square of the smaller
        // side, centred. For example, a 300 by 400 view without padding gives side 100, left 0 and
        // top 50, so cell 5 (row 1, column 2) is touched at x 250, y 150.
        PatternLockerView v = Screens.view(a, R.id.pattern_lock_view);
        float w = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(), h = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
        float side = Math.min(w, h) / 3f, left = v.getPaddingLeft() + (w - side * 3) / 2, top = v.getPaddingTop() + (h - side * 3) / 2;
        assertTrue("the pattern grid has a size", side > 0);
        long t = SystemClock.uptimeMillis();
        // Sends one event more than there are cells: DOWN on the first cell, MOVE through the
        // rest, then UP on the last cell again, which Math.min clamps. Events are 20 ms apart, all
        // measured from one down time.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, left + side * (c % 3 + 0.5f), top + side * (c / 3 + 0.5f), 0));
        }
        Screens.idle();
    }

    @Test
    public void gestureLockSetThenAtStart() {
        Login.newUser();
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // With fingerNeed set beforehand, the test can check that turning on the gesture lock
        // switches the fingerprint lock off.
        sp.syncSaveBoolean("fingerNeed", true); // the fingerprint lock was on: the gesture lock replaces it
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ck_gesture));
        Activity set = Screens.follow(GesturePwdSetActivity.class, WAIT);
        // A three-cell pattern is not counted; the six-cell pattern drawn twice (set, then
        // confirm) is saved as its cell digits, 012587, under Hawk's gesture_pwd key.
        draw(set, 0, 1, 2);             // fewer than six cells: not counted
        draw(set, 0, 1, 2, 5, 8, 7);
        draw(set, 0, 1, 2, 5, 8, 7);    // drawn again to confirm
        finished(set);
        assertEquals("012587", Hawk.get("gesture_pwd"));
        assertTrue(sp.getBoolean("gestureNeed", false));
        assertTrue(!sp.getBoolean("fingerNeed", true));

        // the next start asks for it; a wrong pattern is refused, the right one goes on
        Hawk.put("app_first_install", false);
        Screens.startProgram();
        Activity check = Screens.follow(GestureValidateActivity.class, 30_000);
        // A pattern of different cells leaves the check open; the saved one finishes it with the
        // gesture extra set to 203.
        draw(check, 0, 3, 6, 7, 8, 5);
        assertTrue(!check.isFinishing());
        draw(check, 0, 1, 2, 5, 8, 7);
        assertTrue(check.isFinishing());
        assertEquals(203, org.robolectric.Shadows.shadowOf(check).getResultIntent().getIntExtra("gesture", 0));
        Screens.returnResult(check);
        // A one-element array lets the lambda store the intent it polls for, so it can be checked
        // after the wait.
        android.content.Intent[] next = new android.content.Intent[1];
        Screens.waitUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, WAIT, "the start to go on");
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void fingerprintLock() {
        Login.newUser();
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // gestureNeed is set beforehand so the test can check that turning on the fingerprint lock
        // switches the gesture lock off.
        sp.syncSaveBoolean("gestureNeed", true); // the gesture lock was on: the fingerprint lock replaces it
        BiometricManager sensor = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(sensor)).setCanAuthenticate(true);
        SecurityCenterActivity centre = centre();
        // three fingers that don't match: refused, the lock stays off
        Screens.click(Screens.view(centre, R.id.iv_finger));
        Activity finger = Screens.follow(FingerActivity.class, WAIT);
        // Three failed matches end the prompt and close the finger screen, leaving fingerNeed off
        // and gestureNeed still on.
        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            Screens.idle();
        }
        finished(finger);
        assertTrue(!sp.getBoolean("fingerNeed", false));
        assertTrue(sp.getBoolean("gestureNeed", false));
        // a matching one turns it on and the gesture lock off
        Screens.click(Screens.view(centre, R.id.iv_finger));
        Activity again = Screens.follow(FingerActivity.class, WAIT);
        // One successful match closes the screen with the fingerprint lock on and the gesture lock
        // off.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        finished(again);
        assertTrue(sp.getBoolean("fingerNeed", false));
        assertTrue(!sp.getBoolean("gestureNeed", true));
    }
}

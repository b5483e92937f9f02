/*
 * Drives a logged-in user through the security screens under Robolectric and checks each change
 * both on screen and in the Accounts user record it ends up in. Each test starts from the centre
 * and follows the next activity. Where a verification dialog appears, code() taps its send button,
 * waits for a fresh code from Accounts and types it, and confirm() submits it. showing() and
 * shown() find that dialog among those Robolectric recorded, preferring the newest one still up.
 * Most tests first submit a wrong code made by wrong(), check that the record is unchanged, then
 * resubmit the right code in the same dialog.
 */
package com.dravera.ex.person.security;

import static com.dravera.ex.person.security.SecurityCentreTest.WAIT;
import static com.dravera.ex.person.security.SecurityCentreTest.centre;
import static com.dravera.ex.person.security.SecurityCentreTest.finished;
import static com.dravera.ex.person.security.SecurityCentreTest.tapFun;
import static com.dravera.ex.person.security.SecurityCentreTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dravera.ex.R;
import com.dravera.ex.person.security.bind.BindEmailActiivty;
import com.dravera.ex.person.security.bind.BindPhoneActivity;
import com.dravera.ex.person.security.bind.detail.BindDetailActivity;
import com.dravera.ex.person.security.bind.google.GoogleKeyGuidActivity;
import com.dravera.ex.person.security.fund.FundPasswordActivity;
import com.dravera.ex.person.security.white.TibiWhiteListActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.junit.Test;

import standin.Accounts;

/**
 * Binding, changing and turning off the verification methods, the fund password and the
 * withdrawal whitelist and new-address lock, through the screens from Me > Security against the
 * server's stand-in.
 */
public class SecurityVerificationTest extends ProgramTest {

    /** Asks for the code of a verification dialog's input and types the one sent to target for purpose. */
    private static void code(Dialog d, int id, String target, String purpose) {
        // The input has to be visible before its send button is tapped; a hidden input means the
        // dialog is not asking for this kind of code.
        View in = d.findViewById(id);
        assertEquals(View.VISIBLE, in.getVisibility());
        // The code already on record is kept so that the wait below ends only on a new one; in
        // bindPhone the second e-mail code for purpose "4" would otherwise match the first at
        // once.
        String before = Accounts.sentCode(target, purpose);
        tapFun(in);
        Screens.waitUntil(() -> Accounts.sentCode(target, purpose) != null && !Accounts.sentCode(target, purpose).equals(before), WAIT, "the code for " + purpose);
        ((MeetBaseInputView) in).setEditTextContent(Accounts.sentCode(target, purpose));
    }

    /**
     * Overwrites an input without asking for a new code, so a test can swap between a wrong and
     * the right code in the same dialog.
     */
    private static void enter(Dialog d, int id, String text) {
        ((MeetBaseInputView) d.findViewById(id)).setEditTextContent(text);
    }

    private static String wrong(String code) {
        // Always returns a six-digit code that differs from the one given: "000000" gives
        // "111111", and anything else, e.g. "482913", gives "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** The dialog shown last that is still showing and holds a view of this id, or null. */
    private static Dialog showing(int id) {
        // Robolectric keeps every dialog ever shown, so walking back from the end finds the
        // newest; isShowing skips those already dismissed.
        java.util.List<Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) return all.get(i);
        }
        return null;
    }

    /**
     * Like showing(), but fails the test at once, naming the id, when no dialog holding that view
     * is up.
     */
    private static Dialog shown(int id) {
        Dialog d = showing(id);
        if (d == null) throw new AssertionError("no dialog shows " + id);
        return d;
    }

    private static boolean off(Accounts.User u, int type) {
        // A missing sec_off entry counts as an empty set, so on a fresh user every type reads as
        // not off.
        return ((java.util.Set<?>) u.data.getOrDefault("sec_off", java.util.Set.of())).contains(type);
    }

    private static void confirm(Dialog d) {
        // Submits a verification dialog; whether it closes depends on the server's answer, which
        // the callers check afterwards.
        Screens.click(d.findViewById(R.id.tv_confirm_dialog_confirm));
    }

    /** Taps the positive button of the BicDialog shown last. */
    private static Dialog positive() {
        Dialog d = shown(R.id.tv_positive);
        Screens.click(d.findViewById(R.id.tv_positive));
        // The dialog is returned so that a caller can wait for it to close, as
        // withdrawalWhitelistOnAndOff does.
        return d;
    }

    @Test
    public void bindPhone() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        // The remainder keeps at most seven digits after "555" and varies per run, so each test
        // binds a different number.
        String phone = "555" + (System.nanoTime() % 10_000_000);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_phone_auth));
        BindPhoneActivity bind = Screens.follow(BindPhoneActivity.class, WAIT);
        // Waits until the screen has loaded a country id before typing the number.
        Screens.waitUntil(() -> !bind.getCountryId().isEmpty(), WAIT, "the country");
        type(bind, R.id.et_phone, phone);
        tapFun(Screens.view(bind, R.id.et_phone_code));
        // The SMS code goes to the new number itself, under the same purpose string as the e-mail
        // code asked for later.
        Screens.waitUntil(() -> Accounts.sentCode(phone, "4") != null, WAIT, "the SMS code");
        String sms = Accounts.sentCode(phone, "4");
        // a wrong code of the new phone: refused, nothing bound
        type(bind, R.id.et_phone_code, wrong(sms));
        Screens.click(Screens.view(bind, R.id.tv_go));
        // Submitting opens a dialog that holds only the e-mail input; the phone input must be
        // hidden.
        Dialog dialog = shown(R.id.xi_email);
        assertEquals(View.GONE, dialog.findViewById(R.id.xi_phone).getVisibility());
        code(dialog, R.id.xi_email, account.email, "4");
        confirm(dialog);
        Screens.idle(500);
        // Half a second lets the refused request finish; the record's phone is still the empty
        // string.
        assertEquals("", account.phone);

        // The old dialog is dismissed so that shown() below finds the one the next submit opens
        // and not this one.
        dialog.dismiss();
        type(bind, R.id.et_phone_code, sms);
        Screens.click(Screens.view(bind, R.id.tv_go));
        dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "4");
        confirm(dialog);
        finished(bind);
        // Only after both the right SMS code and a fresh e-mail code does the record take the
        // number and the screen finish.
        assertEquals(phone, account.phone);
        // The app's cached user info must also report a bound phone, not just the server record.
        assertTrue(((com.dravera.ex.App) org.robolectric.RuntimeEnvironment.getApplication()).getUserInfo().isBindPhone());
    }

    @Test
    public void changeEmail() {
        // A unique old address lets the test tell the old and new codes apart by target.
        Accounts.User account = Accounts.register("old." + System.nanoTime() + "@mail.example", null, Login.PASSWORD);
        Login.logIn(account);
        String next = "new." + System.nanoTime() + "@mail.example";
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_email_auth));
        Activity detail = Screens.follow(BindDetailActivity.class, WAIT);
        Screens.click(Screens.view(detail, R.id.ll_change));
        // The change path starts with a warning dialog that must be accepted before the change
        // screen opens.
        positive();
        BindEmailActiivty change = Screens.follow(BindEmailActiivty.class, WAIT);
        Screens.idle(500);
        type(change, R.id.et_email, next);
        tapFun(Screens.view(change, R.id.et_code));
        // The first code goes to the new address under purpose "23"; the dialog then asks for one
        // sent to the old address.
        Screens.waitUntil(() -> Accounts.sentCode(next, "23") != null, WAIT, "the code of the new e-mail");
        type(change, R.id.et_code, Accounts.sentCode(next, "23"));
        Screens.click(Screens.view(change, R.id.tv_go));
        Dialog dialog = shown(R.id.xi_email);
        // the old address's code is asked for too
        code(dialog, R.id.xi_email, account.email, "23");
        confirm(dialog);
        finished(change);
        // The record's e-mail is replaced by the new address only after both codes are given.
        assertEquals(next, account.email);
    }

    /** A user with a Google authenticator bound, logged in. */
    private static Accounts.User googleUser() {
        Accounts.User account = Accounts.register("g." + System.nanoTime() + "@mail.example", null, Login.PASSWORD);
        // Giving the record a secret before login makes the account show a bound authenticator.
        account.googleSecret = Accounts.newGoogleSecret();
        Login.logIn(account);
        return account;
    }

    @Test
    public void turnGoogleOffAndOn() {
        Accounts.User account = googleUser();
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_google_auth));
        Activity detail = Screens.follow(BindDetailActivity.class, WAIT);
        View toggle = Screens.view(detail, R.id.iv_switch);
        // The switch is enabled only once the screen has loaded its state, so a tap before that
        // would be lost.
        Screens.waitUntil(toggle::isEnabled, WAIT, "the switch");
        Screens.click(toggle);
        Dialog dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "10");
        // a wrong e-mail code: refused, Google stays on
        String right = ((MeetBaseInputView) dialog.findViewById(R.id.xi_email)).getContent();
        enter(dialog, R.id.xi_email, wrong(right));
        // The Google code is valid, so the refusal below can only come from the wrong e-mail code.
        enter(dialog, R.id.xi_google, Accounts.googleCode(account.googleSecret, "test"));
        confirm(dialog);
        Screens.idle(500);
        // Half a second after the refused submit, the record's sec_off set must still lack type 2.
        assertFalse(off(account, 2));
        enter(dialog, R.id.xi_email, right);
        confirm(dialog);
        Screens.waitUntil(() -> off(account, 2), WAIT, "Google to be turned off");
        // The dialog must be gone and the switch enabled again before the second tap, or that tap
        // hits a screen still busy with the first.
        Screens.waitUntil(() -> !dialog.isShowing() && toggle.isEnabled(), WAIT, "the switch again");
        // on again: no codes asked
        Screens.click(toggle);
        // Turning it back on goes through no dialog; the record clears the type straight after the
        // tap.
        Screens.waitUntil(() -> !off(account, 2), WAIT, "Google to be on again");
    }

    @Test
    public void deleteGoogle() {
        Accounts.User account = googleUser();
        // The secret is kept here because a successful delete sets the record's googleSecret to
        // null.
        String secret = account.googleSecret;
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_google_auth));
        Activity detail = Screens.follow(BindDetailActivity.class, WAIT);
        Screens.waitUntil(() -> Screens.view(detail, R.id.iv_switch).isEnabled(), WAIT, "the security settings");
        Screens.click(Screens.view(detail, R.id.ll_change));
        // Accepts the warning that comes before the codes for deleting the authenticator.
        positive();
        Dialog dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "24");
        String right = ((MeetBaseInputView) dialog.findViewById(R.id.xi_email)).getContent();
        enter(dialog, R.id.xi_google, Accounts.googleCode(secret, "test"));
        // a wrong e-mail code is refused
        enter(dialog, R.id.xi_email, wrong(right));
        confirm(dialog);
        Screens.idle(500);
        // The refused submit leaves the record's secret untouched.
        assertEquals(secret, account.googleSecret);
        enter(dialog, R.id.xi_email, right);
        confirm(dialog);
        // After a successful delete the guide for binding a new authenticator opens, the record
        // has no secret, and the detail screen finishes.
        Screens.follow(GoogleKeyGuidActivity.class, WAIT);
        assertNull(account.googleSecret);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void setThenChangeFundPassword() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_set_fundpassword));
        Activity set = Screens.follow(FundPasswordActivity.class, WAIT);
        Screens.idle(500);
        // unmatched, then too short: refused on the screen
        type(set, R.id.et_new, "135790");
        type(set, R.id.et_confirm, "135791");
        Screens.click(Screens.view(set, R.id.tv_go));
        type(set, R.id.et_new, "13579");
        type(set, R.id.et_confirm, "13579");
        Screens.click(Screens.view(set, R.id.tv_go));
        // Both refusals happen on the screen itself: no verification dialog was ever opened.
        assertNull(showing(R.id.xi_email));
        type(set, R.id.et_new, "135790");
        type(set, R.id.et_confirm, "135790");
        Screens.click(Screens.view(set, R.id.tv_go));
        Dialog dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "6");
        confirm(dialog);
        finished(set);
        // The record keeps the fund password as the plain string typed.
        assertEquals("135790", account.data.get("fund_password"));

        // change it: the warning first, then the new password with a fresh code
        centre.onResume();
        Screens.click(Screens.view(centre, R.id.ll_set_fundpassword));
        Activity change = Screens.follow(FundPasswordActivity.class, WAIT);
        // A warning now comes before the change form; the code asked for afterwards is under
        // purpose "11", not "6".
        positive();
        Screens.idle(500);
        type(change, R.id.et_new, "246802");
        type(change, R.id.et_confirm, "246802");
        Screens.click(Screens.view(change, R.id.tv_go));
        dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "11");
        confirm(dialog);
        finished(change);
        assertEquals("246802", account.data.get("fund_password"));
    }

    @Test
    public void withdrawalWhitelistOnAndOff() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_white_list));
        Activity white = Screens.follow(TibiWhiteListActivity.class, WAIT);
        View toggle = Screens.view(white, R.id.iv_switch);
        // The switch gets its click listener only once the whitelist state has loaded, so the test
        // waits for it before tapping.
        Screens.waitUntil(toggle::hasOnClickListeners, WAIT, "the whitelist state");
        // on, with the new-address lock
        Screens.click(toggle);
        // Turning on needs only the confirmation dialog, and it sets both white_on and lock_on in
        // the record.
        Dialog enable = positive();
        Screens.waitUntil(() -> !enable.isShowing() && toggle.hasOnClickListeners(), WAIT, "the whitelist state");
        assertTrue(account.data.containsKey("white_on"));
        assertTrue(account.data.containsKey("lock_on"));
        // off: confirmed, then the codes; a wrong one is refused
        Screens.click(toggle);
        // Turning off asks for confirmation first, then opens the code dialog.
        positive();
        Dialog dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "26");
        String right = ((MeetBaseInputView) dialog.findViewById(R.id.xi_email)).getContent();
        enter(dialog, R.id.xi_email, wrong(right));
        confirm(dialog);
        Screens.idle(500);
        // The refused submit leaves the whitelist on.
        assertTrue(account.data.containsKey("white_on"));
        enter(dialog, R.id.xi_email, right);
        confirm(dialog);
        Screens.waitUntil(() -> !account.data.containsKey("white_on"), WAIT, "the whitelist to be off");
        // Turning the whitelist off clears the new-address lock with it.
        assertFalse(account.data.containsKey("lock_on"));
    }

    private static boolean on(View toggle) {
        // Reads which resource the switch's drawable came from and compares it with the on icon,
        // since the view exposes no checked state.
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId() == R.mipmap.icon_switch_on;
    }

    @Test
    public void newAddressLockOnAndOff() {
        UserInfo user = Login.newUser();
        Accounts.User account = Login.account(user);
        // Setting white_on straight in the record puts the account in that state without going
        // through the screens.
        account.data.put("white_on", Boolean.TRUE);   // the whitelist is on, the lock off
        SecurityCenterActivity centre = centre();
        Screens.click(Screens.view(centre, R.id.ll_white_list));
        Activity white = Screens.follow(TibiWhiteListActivity.class, WAIT);
        View lock = Screens.view(white, R.id.iv_new_address_lock);
        Screens.waitUntil(lock::hasOnClickListeners, WAIT, "the lock state");
        assertFalse(on(lock));
        Screens.click(lock);
        // Turning the lock on asks for no code; the test waits until the icon shows on and the
        // listener is back.
        Screens.waitUntil(() -> on(lock) && lock.hasOnClickListeners(), WAIT, "the lock to show on");
        assertTrue(account.data.containsKey("lock_on"));
        // off: confirmed, then the code
        Screens.click(lock);
        positive();
        Dialog dialog = shown(R.id.xi_email);
        code(dialog, R.id.xi_email, account.email, "30");
        confirm(dialog);
        Screens.waitUntil(() -> !account.data.containsKey("lock_on"), WAIT, "the lock to be off");
        // Turning the lock off leaves the whitelist itself on.
        assertTrue(account.data.containsKey("white_on"));
    }
}

/*
 * Drives the Me page, About us, the home's More grid and the share card through their real
 * screens, checking each effect both on screen and in shared state: App, Hawk, the cache
 * directory, StandIn.market() and SettingsArea.logs(). Each test starts from MeLogOutTest.openMe()
 * or Screens.toMain(), then moves screen to screen with Screens.click and Screens.follow.
 * Asynchronous results are awaited with Screens.waitUntil under the common WAIT limit, never with
 * fixed sleeps. The update test edits the market data and restores it in a finally block, so a
 * failed assertion cannot leave a newer version offered to later tests.
 */
package com.dravera.ex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.index.home.service.HomeFunServiceActivity;
import com.dravera.ex.person.me.MeActivity;
import com.dravera.ex.person.me.MeLogOutTest;
import com.dravera.ex.person_center.asset.recharge.RechargeActivity;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Base64;

import standin.SettingsArea;
import standin.StandIn;

/**
 * Me and About us: the theme switch, the update check, the cache, the diagnostic log, the web
 * pages of the More grid with their page-to-app bridge, and inviting friends.
 */
public class MeSettingsTest extends ProgramTest {
    /**
     * Upper bound in milliseconds for every Screens.follow and Screens.waitUntil here; a step that
     * does not happen within it fails the test with the given description.
     */
    private static final long WAIT = 8000;

    /**
     * Finds a view inside the bic_title bar rather than anywhere in the activity, so an id reused
     * elsewhere on the page cannot match. It asserts the view exists, so a missing id fails here
     * instead of as a NullPointerException later.
     */
    private static View bicTitleView(Activity a, int id) {
        View v = Screens.<View>view(a, R.id.bic_title).findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** From a fresh start (dark), Me's first theme tap turns the program light; the next screen opens light too. */
    @Test
    public void themeSwitchesFromMe() {
        // Opening Me through the home avatar means App's theme flag is whatever the fresh start
        // left, which this test expects to be dark (false).
        MeActivity me = MeLogOutTest.openMe();
        assertFalse(App.getApp().getIsLight());
        // The right-hand icon of the title bar is the theme toggle: one tap flips the in-memory
        // flag and persists it under the Hawk key app_theme.
        Screens.click(bicTitleView(me, R.id.iv_right));
        assertTrue(App.getApp().getIsLight());
        assertEquals(true, Hawk.get("app_theme", false));
        // The icon must be re-read after the tap, because the toggle swaps its drawable.
        // getCreatedFromResId reports which resource the new drawable came from.
        ImageView icon = (ImageView) bicTitleView(me, R.id.iv_right);
        assertEquals(R.mipmap.icon_switch_theme_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Opening About us after the switch checks that a screen created later also reads the
        // light flag: its root background must be the light colour, not only the screen that was
        // tapped.
        Screens.click(Screens.view(me, R.id.ll_about));
        Activity about = Screens.follow(AboutUsActivity.class, WAIT);
        int bg = ((ColorDrawable) Screens.view(about, R.id.ll_about_parent).getBackground()).getColor();
        assertEquals(ContextCompat.getColor(about, R.color.bic_bg_color_light), bg);
    }

    /** About us: a newer version is offered, the cache is cleared, ten taps upload the log. */
    @Test
    public void aboutUsUpdateCacheAndLog() throws Exception {
        MeActivity me = MeLogOutTest.openMe();
        // Makes the market answer offer version code 2_3_20, which the dialog is expected to show
        // as V2.3.20; type is set to 1 alongside it. Both fields are put back in the finally block
        // below.
        StandIn.market().data.getAsJsonObject("android").addProperty("version_code", "2_3_20");
        StandIn.market().data.getAsJsonObject("android").addProperty("type", 1);
        try {
            Screens.click(Screens.view(me, R.id.ll_about));
            AboutUsActivity about = Screens.follow(AboutUsActivity.class, WAIT);
            // The badge depends on the version check's reply, so it is awaited rather than
            // asserted right after the screen opens.
            Screens.waitUntil(() -> Screens.view(about, R.id.ll_upgrade).getVisibility() == View.VISIBLE, WAIT, "the new-version badge");
            Screens.click(Screens.view(about, R.id.ll_check_update));
            // latestDialog is read twice per poll, so the condition holds only once a dialog
            // exists and is actually showing.
            Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing(), WAIT, "the upgrade dialog");
            TextView version = Screens.latestDialog().findViewById(R.id.tv_version);
            assertTrue(version.getText().toString().contains("V2.3.20"));
            Screens.latestDialog().dismiss();

            // A 4096-byte file is written into the app's cache directory, giving the clear-cache
            // action something whose removal can be observed.
            File junk = new File(about.getCacheDir(), "junk.bin");
            try (FileOutputStream out = new FileOutputStream(junk)) {
                out.write(new byte[4096]);
            }
            // The cache row asks for confirmation first; only the dialog's positive button starts
            // the clearing, which then runs asynchronously, hence the wait for the file to
            // disappear.
            Screens.click(Screens.view(about, R.id.ll_cache));
            Screens.click(Screens.latestDialog().findViewById(R.id.tv_positive));
            Screens.waitUntil(() -> !junk.exists(), WAIT, "the cache cleared");

            // A fresh random 32-byte key is Base64-encoded into the system property getSeU before
            // the taps, so no run depends on a fixed key.
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            System.setProperty("getSeU", Base64.getEncoder().encodeToString(key));
            // The log count is taken before tapping, so the wait below checks for exactly one new
            // upload rather than an absolute number.
            int before = SettingsArea.logs().size();
            TextView tap = Screens.view(about, R.id.tv_version);
            // Ten taps on the version text are the trigger for the diagnostic log upload; fewer
            // should leave SettingsArea.logs() unchanged.
            for (int i = 0; i < 10; i++) Screens.click(tap);
            Screens.waitUntil(() -> SettingsArea.logs().size() == before + 1, WAIT, "the log uploaded");
        } finally {
            // Runs even when an assertion above fails, so StandIn.market() never keeps offering
            // the newer version to the next test.
            StandIn.market().data.getAsJsonObject("android").addProperty("version_code", "");
            StandIn.market().data.getAsJsonObject("android").addProperty("type", 0);
        }
    }

    /** More > Blog opens the page in the web screen; the page's deposit link opens Deposit. */
    @Test
    public void morePagesAndTheirBridge() throws Exception {
        // A logged-in user is needed because the web bridge later must hand back this user's
        // token.
        Login.newUser();
        Activity main = Screens.toMain();
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_fun) != null, WAIT, "the home's functions");
        RecyclerView fun = main.findViewById(R.id.rv_home_fun);
        // The last item of the home's function grid is the More entry, so its index is computed
        // from the adapter's item count rather than fixed.
        Screens.click(Screens.row(fun, fun.getAdapter().getItemCount() - 1));   // More
        Activity more = Screens.follow(HomeFunServiceActivity.class, WAIT);
        // The More screen's list is found as the first RecyclerView under its decor view, so the
        // test does not depend on that list's id.
        RecyclerView rv = Screens.first(more.getWindow().getDecorView(), RecyclerView.class);
        View blog = null;
        // Rows are bound only once laid out, so each position is scrolled to and the main looper
        // idled before asking for its ViewHolder. The loop condition stops at the first row whose
        // tv_name matches the Blog string.
        for (int pos = 0; pos < rv.getAdapter().getItemCount() && blog == null; pos++) {
            rv.scrollToPosition(pos);
            Screens.idle();
            // findViewHolderForAdapterPosition can still return null for a position that has not
            // been laid out; such rows are skipped rather than failing.
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            TextView name = h == null ? null : h.itemView.findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().equals(more.getString(R.string.fixed_text_blog))) blog = h.itemView;
        }
        assertNotNull("the Blog entry", blog);
        Screens.click(blog);
        WebActivity web = Screens.follow(WebActivity.class, WAIT);
        WebView wv = Screens.first(web.getWindow().getDecorView(), WebView.class);
        ShadowWebView sw = shadowOf(wv);
        // The assertion message is the loaded URL itself, so a failure shows which page the web
        // screen opened instead of the blog.
        assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().contains("/blog"));

        // getJavascriptInterface returns the object WebActivity registered on the WebView under
        // the name WebInterface. Its webBridge(String, String) method is called by reflection,
        // just as page script would call it by name.
        Object bridge = sw.getJavascriptInterface("WebInterface");
        // The token action returns a string that must contain the logged-in user's token; the page
        // receives this text directly.
        String token = (String) bridge.getClass().getMethod("webBridge", String.class, String.class).invoke(bridge, "token", "");
        assertTrue(token.contains(App.getApp().getUserInfo().token));
        // A toPage action whose JSON names the deposit router, with USDT as a parameter, must
        // start RechargeActivity.
        bridge.getClass().getMethod("webBridge", String.class, String.class)
                .invoke(bridge, "toPage", "{\"router\":\"deposit\",\"params\":{\"coin\":\"USDT\"}}");
        Screens.follow(RechargeActivity.class, WAIT);

        // a Telegram link goes to an outside app
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tg:resolve?domain=stand_in_community");
        // Passing the tg: URL to the WebViewClient's shouldOverrideUrlLoading hands it to the
        // system: the next started activity is an ACTION_VIEW intent carrying that URL.
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertTrue(out.getDataString().contains("stand_in_community"));
    }

    /** Me > Share shows the invitation card with the download link's QR code. */
    @Test
    public void inviteFriendsShowsTheShareCard() {
        // A user is logged in first so the share card has an invitation to show.
        Login.newUser();
        MeActivity me = MeLogOutTest.openMe();
        Screens.click(Screens.view(me, R.id.ll_share));
        // Share opens its card as a dialog rather than a new activity, so it is read from
        // Screens.latestDialog().
        Dialog d = Screens.latestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        ImageView qr = d.findViewById(R.id.iv_qr_code);
        // The QR image is produced after the dialog appears, so its drawable is awaited instead of
        // asserted at once.
        Screens.waitUntil(() -> qr.getDrawable() != null, WAIT, "the QR code");
        // Written as assertFalse on "not VISIBLE", this passes only when cl_content is exactly
        // VISIBLE; INVISIBLE and GONE both fail.
        assertFalse(d.findViewById(R.id.cl_content).getVisibility() != View.VISIBLE);
    }

}

/*
 * Checks the notification settings screen against the push settings the server side keeps for the
 * user under "push_settings". open walks Me, Settings and Notifications, and leaves the
 * SettingActivity in the array it is given so a test can reopen Notifications from it. icon reads
 * which drawable resource a switch shows, and settings reads the stored map after letting pending
 * work run. The first test flips one switch and picks a language, then checks that each change
 * lands on the server and survives reopening the screen. The second turns the app's notifications
 * off through Robolectric's NotificationManager shadow, then checks that the switches show off,
 * ignore taps, and that the banner leads to the system's settings.
 */
package com.dravera.ex.index.push_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.person.me.MeLogOutTest;
import com.dravera.ex.person.settings.NotificationMultiLanguageActivity;
import com.dravera.ex.person.settings.SettingActivity;
import com.dravera.ex.person.settings.Rows;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Accounts;

/**
 * Me > Settings > Notifications: the switches and the notification language as the server keeps
 * them (URL_PUSH_NOTIFICATION_SETTINGS_INFO / _UPDATE), and the switches locked while the system
 * has the app's notifications off.
 */
public class PushSettingsTest extends ProgramTest {

    private static int icon(ImageView v) {
        // Returns 0 when the view has no drawable, so a comparison against R.mipmap.icon_switch_on
        // is simply false instead of throwing.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Me > Settings > Notifications, from the program's start. */
    private static PushNotificationActivity open(SettingActivity[] settings) {
        Screens.click(Screens.view(MeLogOutTest.openMe(), R.id.ll_set_other));
        // The array works as an out-parameter: the caller keeps the settings screen so it can
        // reopen Notifications later.
        settings[0] = Screens.follow(SettingActivity.class, 5_000);
        Screens.click(Screens.view(settings[0], R.id.ll_notifications));
        return Screens.follow(PushNotificationActivity.class, 5_000);
    }

    private static Map<String, Object> settings(Accounts.User u) {
        // Idles first, so a request the screen just sent has been handled before the map is read.
        Screens.idle();
        // The supplier gives null while the user has no push settings stored yet; the second test
        // waits until that changes.
        return u.data("push_settings", () -> null);
    }

    @Test
    public void switchesAndLanguageAreKeptByTheServer() {
        Accounts.User user = Login.account(Login.newUser());
        SettingActivity[] settings = new SettingActivity[1];
        PushNotificationActivity screen = open(settings);
        ImageView market = Screens.view(screen, R.id.iv_push_market);
        // The market switch shows on only after the server's settings have arrived, so every later
        // check starts from the loaded state.
        Screens.waitUntil(() -> icon(market) == R.mipmap.icon_switch_on, 10_000, "the server's settings");

        Screens.click(market);
        Screens.waitUntil(() -> Boolean.FALSE.equals(settings(user).get("market_movement_alerts")), 10_000, "the switch to reach the server");
        Screens.waitUntil(() -> icon(market) != R.mipmap.icon_switch_on, 10_000, "the switch to show off");
        // Only the tapped switch changes; the trading switch stays true.
        assertEquals(true, settings(user).get("trading_notifications"));

        Screens.click(Screens.view(screen, R.id.ll_push_language));
        NotificationMultiLanguageActivity languages = Screens.follow(NotificationMultiLanguageActivity.class, 5_000);
        Screens.click(Rows.row(languages.getRecyclerView(), "German"));
        // The language screen closes only after the server accepted the choice, so the stored
        // value can be checked right after.
        Screens.waitUntil(languages::isFinishing, 10_000, "the language screen to close once the server took it");
        assertEquals("de", settings(user).get("language"));

        // Closing this screen and reopening it from the kept settings screen reads the settings
        // again, so the label proves that German came back from the server.
        screen.finish();
        Screens.click(Screens.view(settings[0], R.id.ll_notifications));
        PushNotificationActivity again = Screens.follow(PushNotificationActivity.class, 5_000);
        TextView language = Screens.view(again, R.id.tv_push_language);
        Screens.waitUntil(() -> "German".contentEquals(language.getText()), 10_000, "the new language shown");
    }

    @Test
    public void withTheAppsNotificationsOffTheSwitchesAreLocked() {
        Accounts.User user = Login.account(Login.newUser());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Turns the app's notifications off at system level before the screen opens; the trading
        // switch then shows off even though the server still holds true for it.
        shadowOf(nm).setNotificationsEnabled(false);
        PushNotificationActivity screen = open(new SettingActivity[1]);
        Screens.waitUntil(() -> settings(user) != null, 10_000, "the server's settings");
        ImageView trading = Screens.view(screen, R.id.iv_push_trading);
        assertNotEquals(R.mipmap.icon_switch_on, icon(trading));

        Screens.click(trading);
        // Gives a request time to go out if the tap sent one; the stored value must still be true.
        Screens.idle(500);
        assertEquals(true, settings(user).get("trading_notifications"));

        View banner = Screens.view(screen, R.id.ll_push_enable);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Screens.click(banner);
        // The banner's intent targets the app's own notification page, named by its package in
        // EXTRA_APP_PACKAGE.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertTrue(RuntimeEnvironment.getApplication().getPackageName().equals(opened.getStringExtra(Settings.EXTRA_APP_PACKAGE)));
    }
}

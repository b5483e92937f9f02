/*
 * Tests that start the app from its launch screen with chosen server answers and check the dialogs
 * MainActivity opens over itself. Each test overwrites entries of StandIn.market().data. The
 * @Before method keeps the popups, android and restrictions entries, and the @After method puts
 * them back, so one test's answers don't reach the next. startToMain runs the start with the
 * first-install guide off and notifications allowed, and shownWith finds a showing dialog by a
 * view id it contains.
 */
package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.StandIn;

/**
 * What the main screen shows over itself after the start: the popup promotion, the upgrade
 * prompt (a forced one can't be dismissed), and the IP / VPN restriction, each as the stand-in
 * reports it (its popups, android and restrictions data).
 */
public class MainDialogsTest extends ProgramTest {

    /**
     * The original entries, kept for restoreStandInData. set replaces an entry with a newly parsed
     * element instead of editing it, so these stay as they were.
     */
    private JsonElement popups, android, restrictions;

    @Before
    public void keepStandInData() {
        JsonObject d = StandIn.market().data;
        popups = d.get("popups");
        android = d.get("android");
        restrictions = d.get("restrictions");
    }

    @After
    public void restoreStandInData() {
        JsonObject d = StandIn.market().data;
        // Gson's add replaces the key's value. A kept null is stored as JSON null.
        d.add("popups", popups);
        d.add("android", android);
        d.add("restrictions", restrictions);
    }

    private static void set(String key, String json) {
        // Parses json and stores it under key, replacing the previous value. Malformed json throws
        // before anything changes.
        StandIn.market().data.add(key, JsonParser.parseString(json));
    }

    /** The start (not the first one: no guide) up to the main screen. */
    private static MainActivity startToMain() {
        // Setting app_first_install to false skips the guide, so the start goes straight on to
        // MainActivity.
        Hawk.put("app_first_install", false);
        StartSteps.allowNotifications();
        Screens.startProgram();
        // The start gets a longer limit than other waits. Idling with 500 afterwards lets the
        // dialogs queued after the start appear.
        MainActivity main = Screens.follow(MainActivity.class, 30_000);
        Screens.idle(500);
        return main;
    }

    private static Dialog shownWith(int id) {
        // Looks through every dialog Robolectric recorded as shown and returns the first one that
        // is still showing and contains id. Returns null when there is none, which some tests
        // assert.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    @Test
    public void popupPromotionAndForcedUpgrade() {
        set("popups", "[{\"id\":71,\"image\":\"/img/promo71.png\",\"type\":\"webview\",\"url\":\"https://promo.example/71\",\"noReminders\":false}]");
        set("android", "{\"type\":2,\"upgrade_point\":\"Faster charts\",\"version_code\":\"9_9_99\"}");
        startToMain();

        Dialog upgrade = shownWith(R.id.tv_version);
        assertNotNull("the upgrade prompt is shown", upgrade);
        // version_code 9_9_99 is displayed as V9.9.99: the underscores become dots after a V.
        assertEquals("V9.9.99", ((TextView) upgrade.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Faster charts", ((TextView) upgrade.findViewById(R.id.tv_upgrade_info)).getText().toString());
        // type 2 makes the prompt forced. Back is ignored and the prompt stays showing.
        upgrade.onBackPressed();
        Screens.idle();
        assertTrue("a forced upgrade can't be dismissed", upgrade.isShowing());

        Dialog popup = shownWith(R.id.tv_go);
        assertNotNull("the popup promotion is shown", popup);
        // The popup ignores back as well. Tapping go starts WebActivity with the popup's url and
        // closes the popup.
        popup.onBackPressed();
        assertTrue(popup.isShowing());
        Screens.click(popup.findViewById(R.id.tv_go));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://promo.example/71", web.getStringExtra("url"));
        assertFalse("the last page gone, the popup closes", popup.isShowing());
    }

    @Test
    public void forcedUpgradeToANewMajorVersionIsOffered() {
        // the installed 2.3.19 is older than 3.0.0
        set("android", "{\"type\":2,\"upgrade_point\":\"New charts\",\"version_code\":\"3_0_0\"}");
        startToMain();

        Dialog upgrade = shownWith(R.id.tv_version);
        assertNotNull("the upgrade prompt is shown", upgrade);
        assertEquals("V3.0.0", ((TextView) upgrade.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void closedPopupStaysClosedOnTheNextStart() {
        set("popups", "[{\"id\":72,\"image\":\"/img/promo72.png\",\"type\":\"notice\",\"url\":\"https://promo.example/72\",\"noReminders\":false}]");
        startToMain();
        Dialog popup = shownWith(R.id.iv_close);
        assertNotNull(popup);
        // Closing the popup records its id, as the string 72, in the Hawk set activity_close_new.
        Screens.click(popup.findViewById(R.id.iv_close));
        assertFalse(popup.isShowing());
        Set<String> closed = Hawk.get("activity_close_new");
        assertTrue(closed.contains("72"));

        // closeAll ends the first run. On the second start that set keeps popup 72 from showing
        // again.
        Screens.closeAll();
        startToMain();
        assertEquals(null, shownWith(R.id.iv_close));
    }

    @Test
    public void vpnRestrictionBlocksWithADialog() {
        set("restrictions", "{\"VPNRestriction\":false,\"otherRestriction\":true}");
        MainActivity main = startToMain();
        // With otherRestriction true and VPNRestriction false, MainActivity shows a dialog under
        // cl_bic_dialog_parent, titled with the unable-to-load string, that back doesn't close.
        Dialog vpn = shownWith(R.id.cl_bic_dialog_parent);
        assertNotNull("the VPN dialog is shown", vpn);
        assertEquals(main.getString(R.string.key_login_unable_load_content),
                ((TextView) vpn.findViewById(R.id.tv_title)).getText().toString());
        vpn.onBackPressed();
        assertTrue("it can't be dismissed", vpn.isShowing());
    }

    @Test
    public void otherRestrictionOpensTheRestrictionScreen() {
        set("restrictions", "{\"VPNRestriction\":true,\"otherRestriction\":false}");
        startToMain();
        // With the flags the other way round, the start leads to IPRestrictionActivity instead.
        Screens.follow(IPRestrictionActivity.class, 10_000);
    }
}

/*
 * Starts the program cold with Screens.startProgram and follows the activities it opens: from
 * Splash to GuideActivity, through the guide's pages, and out to MainActivity or LoginActivity.
 * The first test checks that the spot coin table was filled during the start. It also checks that
 * leaving the guide clears Hawk's app_first_install flag and that a second start goes straight to
 * MainActivity. The second test shows GUIDE_FLAG 1 sending the main screen on to login.
 */
package com.dravera.ex.person_center.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravera.ex.R;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.index.login.LoginActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

/**
 * The start as a person meets it: Splash fills the database from the stand-in's home data and a
 * first start shows the guide (a failed home request: ErrorActivityTest).
 */
public class StartTest extends ProgramTest {

    private static String text(Activity a, int id) {
        return Screens.<TextView>view(a, id).getText().toString();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAsGuest() {
        Activity splash = Screens.startProgram();
        assertTrue(splash instanceof SplashActivity);
        // The 30-second limit covers Splash loading the home data and filling the database before
        // the guide opens.
        GuideActivity guide = Screens.follow(GuideActivity.class, 30_000);
        assertFalse(SpotCoinManager.INSTANCE.getInstance().querySpotAllList().isEmpty());
        assertEquals("1/5", text(guide, R.id.tv_guide_page));
        // The start button stays hidden until the last page.
        assertEquals(View.GONE, Screens.view(guide, R.id.tv_guide_start).getVisibility());

        // Item 4 is the fifth and last page, the one that shows the start button.
        Screens.<ViewPager>view(guide, R.id.vp_guide).setCurrentItem(4);
        Screens.idle();
        assertEquals("5/5", text(guide, R.id.tv_guide_page));
        Screens.click(Screens.view(guide, R.id.tv_guide_start));
        MainActivity main = Screens.follow(MainActivity.class, 10_000);
        // Leaving through the start button gives GUIDE_FLAG 0, or no flag at all, unlike the login
        // button.
        assertEquals(0, main.getIntent().getIntExtra(GuideActivity.GUIDE_FLAG, 0));
        // Hawk's default of true comes back only when the key is missing, so false shows that
        // leaving the guide stored the flag.
        assertFalse(Hawk.get("app_first_install", true));

        // the next start skips the guide
        Screens.closeAll();
        // With the flag stored, the new start must reach MainActivity within the time limit.
        Screens.startProgram();
        Screens.follow(MainActivity.class, 30_000);
    }

    @Test
    public void theGuideLeadsToLoginOrRegistration() {
        Screens.startProgram();
        GuideActivity guide = Screens.follow(GuideActivity.class, 30_000);
        Screens.click(Screens.view(guide, R.id.tv_guide_login));
        MainActivity main = Screens.follow(MainActivity.class, 10_000);
        assertEquals(1, main.getIntent().getIntExtra(GuideActivity.GUIDE_FLAG, 0));
        // GUIDE_FLAG 1: the main screen goes on to the login screen
        Screens.follow(LoginActivity.class, 10_000);
    }
}

package com.dravera.ex.person.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.person.me.MeActivity;
import com.dravera.ex.person.me.MeLogOutTest;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.utils.LanguageType;
import com.dravera.ex.tools.utils.PriceType;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Accounts;

/**
 * Me > Language and Me > Settings > Currency: the choice is kept, the program restarts in the
 * chosen language, and Korean / KRW are offered only to users on the Korean whitelist, who lose
 * them again when they log out.
 */
public class LanguageAndCurrencyTest extends ProgramTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChosenLanguageRestartsTheProgramInIt() {
        NewMultiLanguageActivity screen = Screens.launch(NewMultiLanguageActivity.class);
        assertEquals("English", Rows.checked(screen.getRecyclerView()));
        assertFalse(Rows.texts(screen.getRecyclerView()).contains("Korean"));

        Screens.click(Rows.row(screen.getRecyclerView(), "German"));

        // App.reStartApp: the screens close and the launcher activity starts afresh
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull("the program restarts", restart);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());
        assertTrue(screen.isFinishing());
        assertEquals(LanguageType.De, App.getApp().getLanguageType());
        assertEquals(LanguageType.De.getLanguageInteger(), (int) Hawk.get("language_new_local", 0));
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // the screens come back in German
        NewMultiLanguageActivity again = Screens.launch(NewMultiLanguageActivity.class);
        assertEquals("Sprache", Screens.<TextView>view(again, R.id.tv_title).getText().toString());
        assertEquals("Deutsch", Rows.checked(again.getRecyclerView()));
    }

    @Test
    public void aChosenCurrencyIsKeptAndShown() {
        Screens.click(Screens.view(MeLogOutTest.openMe(), R.id.ll_set_other));
        SettingActivity settings = Screens.follow(SettingActivity.class, 5_000);
        TextView currency = Screens.view(settings, R.id.tv_currency_value);
        assertEquals("USD", currency.getText().toString());
        Screens.click(Screens.view(settings, R.id.ll_currency));
        MultiPriceActivity screen = Screens.follow(MultiPriceActivity.class, 5_000);
        assertEquals("USD", Rows.checked(screen.getRecyclerView()));
        assertFalse(Rows.texts(screen.getRecyclerView()).contains("KRW"));

        Screens.click(Rows.row(screen.getRecyclerView(), "EUR"));

        assertTrue(screen.isFinishing());
        assertEquals("EUR", currency.getText().toString());
        assertEquals(PriceType.EUR, App.getApp().getPriceType());
        assertEquals(PriceType.EUR, Hawk.get("local_currency_type"));
        Screens.click(Screens.view(settings, R.id.ll_currency));
        assertEquals("EUR", Rows.checked(Screens.follow(MultiPriceActivity.class, 5_000).getRecyclerView()));
    }

    @Test
    public void koreanAndKrwOnlyForTheWhitelistAndGoneAtLogout() {
        Accounts.User u = Accounts.register("kr" + System.nanoTime() + "@mail.example", null, Login.PASSWORD);
        u.koreanWhite = true;
        Login.logIn(u);

        MeActivity me = MeLogOutTest.openMe();
        Screens.click(Screens.view(me, R.id.ll_set_other));
        Screens.click(Screens.view(Screens.follow(SettingActivity.class, 5_000), R.id.ll_currency));
        MultiPriceActivity prices = Screens.follow(MultiPriceActivity.class, 5_000);
        Screens.click(Rows.row(prices.getRecyclerView(), "KRW"));
        assertEquals(PriceType.KRW, App.getApp().getPriceType());
        Screens.click(Screens.view(me, R.id.ll_set_language));
        NewMultiLanguageActivity languages = Screens.follow(NewMultiLanguageActivity.class, 5_000);
        Screens.click(Rows.row(languages.getRecyclerView(), "Korean"));
        assertEquals(LanguageType.Ko, App.getApp().getLanguageType());

        // a guest is on no whitelist: logging out falls back to USD and English
        App.getApp().logOutApi(false);
        Screens.idle();
        assertEquals(PriceType.USD, App.getApp().getPriceType());
        assertEquals(PriceType.USD, Hawk.get("local_currency_type"));
        assertEquals(LanguageType.En, App.getApp().getLanguageType());
    }
}

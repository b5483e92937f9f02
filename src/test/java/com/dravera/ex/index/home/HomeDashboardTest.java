/*
 * Checks the Home tab of MainActivity against data prepared in AssetsArea. A new user's spot
 * account is credited 1000 USDT before the program starts, so the total-asset card has a known
 * figure to show, hide and restore. The same MainActivity then opens the first top coin, the
 * announcements list and the first banner page. Each opened screen is finished, so the next click
 * lands on the main screen again.
 */
package com.dravera.ex.index.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.StartSteps;
import com.dravera.ex.home.article.ArticleListActivity;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.orhanobut.hawk.Hawk;
import com.youth.banner.Banner;

import org.junit.Test;

import standin.AssetsArea;

/** The Home tab's total-asset card, the banner, the top coins and the announcements' "more". */
public class HomeDashboardTest extends ProgramTest {

    /**
     * String.valueOf keeps a null text from throwing inside the wait conditions.
     */
    private static String text(MainActivity main, int id) {
        return String.valueOf(Screens.<TextView>view(main, id).getText());
    }

    @Test
    public void totalAssetHidesAndTheCardsOpenTheirScreens() {
        AssetsArea.credit(Login.account(Login.newUser()), AssetsArea.SPOT, "USDT", 1000);
        // The credit and this flag must be in place before Screens.startProgram. That is why this
        // test starts the program itself rather than through StartSteps.toMain.
        Hawk.put("app_first_install", false);
        StartSteps.allowNotifications();
        Screens.startProgram();
        MainActivity main = Screens.follow(MainActivity.class, 30_000);
        // Either grouping is accepted, since the test does not fix how the amount is formatted.
        Screens.waitUntil(() -> text(main, R.id.tv_total_currency).contains("1,000")
                || text(main, R.id.tv_total_currency).contains("1000"), 20_000, "the total asset");
        String amount = text(main, R.id.tv_total_currency);
        Screens.click(Screens.view(main, R.id.iv_home_hide));
        Screens.idle();
        // While hidden, both total fields show the same masking text, and it differs from the
        // visible amount.
        assertNotEquals(amount, text(main, R.id.tv_total_currency));
        assertEquals(text(main, R.id.tv_total_currency), text(main, R.id.tv_total_asset_btc));
        Screens.click(Screens.view(main, R.id.iv_home_hide));
        Screens.idle();
        assertEquals(amount, text(main, R.id.tv_total_currency));

        Screens.waitUntil(() -> !text(main, R.id.tv_rect_name01).isEmpty(), 15_000, "the top coins");
        Screens.click(Screens.view(main, R.id.cl_rect01));
        // Finishing the chart brings the main screen back to the front for the next click.
        Screens.follow(SpotKChartActivity.class, 10_000).finish();

        Screens.click(Screens.view(main, R.id.tv_home_announcement_more));
        Screens.follow(ArticleListActivity.class, 10_000).finish();

        Banner<?, ?> banner = Screens.view(main, R.id.banner_home);
        Screens.waitUntil(() -> banner.getRealCount() > 0, 15_000, "the banners");
        // The banner's pages are children of the first RecyclerView inside it. The first laid-out
        // page is tapped and must open WebActivity.
        RecyclerView pages = Screens.first(banner, RecyclerView.class);
        Screens.waitUntil(() -> pages.getChildCount() > 0, 10_000, "a banner page");
        Screens.click(pages.getChildAt(0));
        Screens.follow(WebActivity.class, 10_000);
    }
}

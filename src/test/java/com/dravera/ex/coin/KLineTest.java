/*
 * Runs the spot and futures K-line screens end to end and checks both what they compute and what
 * they hand on. openTopCoinChart is the shared entry, and PriceAlertTest also uses it together
 * with the static user it sets. Every chart check starts from more than 30 loaded candles. Several
 * tests recompute an indicator (MA, WR) from those candles and compare it with the value the chart
 * stored. RecyclerViews are measured and laid out by hand at 1080 px wide, so their rows exist to
 * be read or clicked.
 */
package com.dravera.ex.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.market.MarketsTest;
import com.dravera.ex.coin.bitcoin.market.MarketFragemt2;
import com.dravera.ex.coin.bitcoin.market.base_child.futures.FuturesMarketFragment;
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment;
import com.dravera.ex.deal.SpotTradeFragment2;
import com.dravera.ex.deal.TradeSteps;
import com.dravera.ex.deal.token.TokenInfoFragment;
import com.dravera.ex.deal.select.SelectSpotCoinFragment;
import com.dravera.ex.tools.bean.HomeCoin;
import standin.StandIn;
import com.dravera.ex.newfutures.NewFuturesFragment;
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity;
import com.dravera.ex.core.db.merge.FuturesCoinManager;
import com.dravera.ex.index.kline.futures.FuturesKLineFragment;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.home.parent.NewHomeFragment2;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.widget.newtab.NewTabData;
import com.dravera.ex.widget.newtab.NewTabLayout;
import com.dravera.ex.widget.newtab.NewTabLayout3;
import com.dravera.ex.base.kline.KLineDepthAdapter;
import com.dravera.ex.index.kline.indicator_setting.IndicatorSettingActivity;
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainMaIndicatorActivity;
import com.dravera.ex.index.kline.interval_setting.IntervalSettingActivity;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;
import com.dravera.klinelib.DateType;
import com.orhanobut.hawk.Hawk;
import com.dravera.ex.person_center.others.share.ShareActivity2;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import com.dravera.klinelib.KLineChartView;
import com.dravera.klinelib.KLineEntity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The spot K-line as a guest opens it from the Home top coins: candles, indicators, intervals. */
public class KLineTest extends ProgramTest {

    /** The user logged in by openTopCoinChart(true). */
    static UserInfo user;
    /**
     * Set on every openTopCoinChart call. Tests use it after the chart finishes to find the trade
     * fragments in the main screen's fragment manager.
     */
    static MainActivity main;

    /** Main (as a new user when login), then the first top coin of Home tapped: its spot K-line with candles loaded. */
    public static SpotKChartActivity openTopCoinChart(boolean login) {
        main = Screens.toMain();
        // User is replaced only when login is true. With false, the static keeps whatever an
        // earlier call stored.
        if (login) user = Login.newUser();
        NewHomeFragment2 home = MarketsTest.find(main.getSupportFragmentManager(), NewHomeFragment2.class);
        TextView name = home.requireView().findViewById(R.id.tv_rect_name01);
        // Waits past both an empty text and the "--" placeholder, so the first card shows a real
        // coin before it is tapped.
        Screens.waitUntil(() -> name.getText().length() > 0 && !name.getText().toString().equals("--"), 15_000, "the top coins of Home");
        Screens.click(home.requireView().findViewById(R.id.cl_rect01));
        SpotKChartActivity chart = Screens.follow(SpotKChartActivity.class, 10_000);
        KLineChartView view = chartView(chart);
        // More than 30 candles guarantees the tests can read the last five or seven closes and two
        // consecutive dates.
        Screens.waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > 30, 15_000, "the candles");
        return chart;
    }

    public static KLineChartView chartView(Activity a) {
        // Takes the first KLineChartView under the decor view. It serves both the spot and futures
        // chart activities.
        return Screens.first(a.getWindow().getDecorView(), KLineChartView.class);
    }

    static long step(KLineChartView view) {
        int n = view.getAdapter().getCount();
        // The spacing of the two newest candles, in the Date field's units. For example, dates
        // 1000 and 1900 give 900. Needs at least two candles.
        return ((KLineEntity) view.getItem(n - 1)).Date - ((KLineEntity) view.getItem(n - 2)).Date;
    }

    /** The order book (filled from the depth answer and pushes) and, on its tab, the latest trades. */
    static void bookAndTradesFill(Activity chart) {
        RecyclerView book = Screens.view(chart, R.id.rv_depth_kline);
        // The book counts as filled as soon as the depth adapter's list holds any entry.
        Screens.waitUntil(() -> !((KLineDepthAdapter<?>) book.getAdapter()).getList().isEmpty(), 10_000, "the order book");
        // Tab 1 of the bottom tabs shows the latest trades in rv_bottom.
        Screens.<NewTabLayout3>view(chart, R.id.nr_bottom).setItemCheck(1, true);
        RecyclerView trades = Screens.view(chart, R.id.rv_bottom);
        Screens.waitUntil(() -> {
            // Re-measured and laid out on every poll, so rows bound since the last poll become
            // children that can be read.
            trades.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            trades.layout(0, 0, 1080, trades.getMeasuredHeight());
            TextView price = trades.getChildCount() == 0 ? null : trades.getChildAt(0).findViewById(R.id.tv_price);
            // Only a price with a nonzero digit ends the wait, so texts like "0.00" or "--" keep
            // it polling.
            return price != null && price.getText().toString().matches(".*[1-9].*");
        }, 10_000, "the latest trades");
    }

    @Test
    public void topCoinOpensTheSpotChartWithCandlesAndIndicatorsAndSwitchesInterval() {
        SpotKChartActivity chart = openTopCoinChart(false);
        KLineChartView view = chartView(chart);
        // The intent's pair, e.g. BTC_USDT, must appear in the title as BTC/USDT.
        assertEquals(chart.getIntent().getStringExtra("name").replace("_", "/"), Screens.<TextView>view(chart, R.id.tv_name).getText().toString());
        // the default period (15 min) and the MA of the main chart computed from the closes
        assertEquals(DateType.min15, view.getDateTimeFormatter());
        // Kept for the hourly check below: hourly candles must be spaced exactly four times this.
        long quarter = step(view);
        assertTrue(quarter > 0);
        int n = view.getAdapter().getCount();
        float sum = 0;
        // MA1 of the newest candle must equal the mean of the last five closes. The tolerance is a
        // thousandth of the sum, i.e. five thousandths of the mean. For example, closes summing to
        // 500 allow 0.5 around a mean of 100.
        for (int i = n - 5; i < n; i++) sum += ((KLineEntity) view.getItem(i)).Close;
        assertEquals(sum / 5, ((KLineEntity) view.getItem(n - 1)).MAValue1Price, 1e-3 * Math.abs(sum));
        // Written at fixed paths under target/screens, overwriting earlier runs.
        Screens.shot(chart, new File("target/screens/kline-spot.png"));
        Screens.shot(view, new File("target/screens/kline-spot-chart.png"));
        // The book and trades are checked while the first tab of the title is still selected.
        bookAndTradesFill(chart);
        // About: the coin's details from the server, its issue date as the page formats it
        Screens.<NewTabLayout3>view(chart, R.id.tb_k_chart_title).setItemCheck(1, true);
        // The base coin is the part before the underscore, e.g. BTC from BTC_USDT. The About page
        // is ready once its name shows it.
        String base = chart.getIntent().getStringExtra("name").split("_")[0];
        Screens.waitUntil(() -> TradeSteps.INSTANCE.fragment(chart, TokenInfoFragment.class) != null, 10_000, "the About page");
        View about = TradeSteps.INSTANCE.fragment(chart, TokenInfoFragment.class).requireView();
        Screens.waitUntil(() -> base.equals(((TextView) about.findViewById(R.id.tv_token_name)).getText().toString()), 10_000, "the coin's details");
        // Only requires four digits in a row, such as a year, anywhere in the formatted date.
        assertTrue(((TextView) about.findViewById(R.id.tv_token_issue_date)).getText().toString().matches(".*\\d{4}.*"));
        // Back to the chart tab before the interval is switched.
        Screens.<NewTabLayout3>view(chart, R.id.tb_k_chart_title).setItemCheck(0, true);

        // the 1h tab: the chart reloads hourly candles
        NewTabLayout tabs = Screens.first(chart.getWindow().getDecorView(), NewTabLayout.class);
        List<NewTabData> list = tabs.getTabListData();
        int hour = -1;
        // Finds the 1h tab by its DateType extra rather than by position. If several match, the
        // last wins. If none matches, hour stays -1 and the next assert fails.
        for (int i = 0; i < list.size(); i++) if (list.get(i).getExtra() == DateType.hour1) hour = i;
        assertNotEquals(-1, hour);
        tabs.changeSelect(hour);
        // The spacing must become four times the 15-minute one, e.g. 900 turning into 3600, which
        // shows the candles were reloaded and not just relabelled.
        Screens.waitUntil(() -> view.getAdapter().getCount() > 30 && step(view) == 4 * quarter, 15_000, "hourly candles");
        assertEquals(DateType.hour1, view.getDateTimeFormatter());
        assertTrue(tabs.getSelectData().getExtra() == DateType.hour1);

        // the drawer: another pair of its list takes the chart's place
        String symbol = chart.getIntent().getStringExtra("name");
        Screens.click(Screens.view(chart, R.id.v_change_mask));
        // A one-slot array lets the lambda store the fragment it finds, because lambdas capture
        // only effectively final locals.
        SelectSpotCoinFragment[] page = new SelectSpotCoinFragment[1];
        Screens.waitUntil(() -> (page[0] = TradeSteps.INSTANCE.fragment(chart, SelectSpotCoinFragment.class)) != null
                && page[0].getListBaseData().size() > 2, 10_000, "the pairs of the drawer");
        RecyclerView pairs = Screens.first(page[0].getView(), RecyclerView.class);
        // Lays the list out so findViewHolderForAdapterPosition below has holders. A row beyond
        // 4000 px would not get one.
        pairs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        pairs.layout(0, 0, 1080, pairs.getMeasuredHeight());
        int other = 0;
        while (((HomeCoin) page[0].getListBaseData().get(other)).symbol.equals(symbol)) other++;
        pairs.findViewHolderForAdapterPosition(other).itemView.performClick();
        Screens.idle();
        // After the tap, Hawk's spot_local holds the chosen pair, which must not be the one the
        // chart opened with.
        String chosen = Hawk.get("spot_local");
        assertNotEquals(symbol, chosen);
        Screens.waitUntil(() -> Screens.<TextView>view(chart, R.id.tv_name).getText().toString().equals(chosen.replace("_", "/")), 10_000, "the chosen pair's title");
        // The chosen pair's current price from StandIn's market. A newest close within 10% of it
        // shows that pair's candles were loaded. For example, 100 accepts closes strictly between
        // 90 and 110.
        double price = StandIn.market().price(StandIn.market().pair(chosen), System.currentTimeMillis());
        Screens.waitUntil(() -> view.getAdapter().getCount() > 30
                && Math.abs(((KLineEntity) view.getItem(view.getAdapter().getCount() - 1)).Close - price) < price * 0.1, 30_000, "the chosen pair's candles");

        // Buy hands the pair on to the Spot trade tab of the main screen
        Screens.click(Screens.view(chart, R.id.tv_left));
        // Buy leaves spot_local on the chosen pair and finishes the chart.
        assertEquals(chosen, Hawk.get("spot_local"));
        assertTrue(chart.isFinishing());
        SpotTradeFragment2 trade = MarketsTest.find(main.getSupportFragmentManager(), SpotTradeFragment2.class);
        // The spot trade fragment must be added and not hidden in the main screen left behind.
        Screens.waitUntil(() -> trade.isAdded() && !trade.isHidden(), 10_000, "the Spot trade tab");
    }

    @Test
    public void wrSpansTheConfiguredPeriod() {
        KLineChartView view = chartView(openTopCoinChart(false));
        // The WR period the chart library is set to. Above 1 so each window spans several bars.
        int wr = DataHelper.wr;
        assertTrue(wr > 1);
        int n = view.getAdapter().getCount();
        // Checks every bar from the first full window up to, but excluding, the newest one (index
        // n - 1).
        for (int i = wr - 1; i < n - 1; i++) {
            float high = -Float.MAX_VALUE, low = Float.MAX_VALUE;
            for (int j = i - wr + 1; j <= i; j++) {
                KLineEntity bar = (KLineEntity) view.getItem(j);
                high = Math.max(high, bar.getHighPrice());
                low = Math.min(low, bar.getLowPrice());
            }
            float close = ((KLineEntity) view.getItem(i)).getClosePrice();
            // Williams %R over the wr bars ending at i: -100 × (highest high − close) / (highest
            // high − lowest low), and 0 when the range is flat. For example, high 110, low 90 and
            // close 100 give -50. Compared within 0.01.
            float expected = high == low ? 0 : -100 * (high - close) / (high - low);
            assertEquals("WR of bar " + i, expected, ((KLineEntity) view.getItem(i)).r, 1e-2f);
        }
    }

    static Dialog shownDialog() {
        Dialog d = Screens.latestDialog();
        // Fails at once when no dialog is up, so later findViewById calls never run on a closed or
        // missing dialog.
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog is showing");
        return d;
    }

    /** The row of the list (laid out at a phone's size) showing this text. */
    static View row(RecyclerView rv, String text) {
        // Lays the list out up to 6000 px tall so its rows exist. Each row's first TextView must
        // match the text exactly. Rows beyond that height cannot be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = Screens.first(rv.getChildAt(i), TextView.class);
            if (t != null && t.getText().toString().equals(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static List<Object> tabExtras(NewTabLayout tabs) {
        List<Object> out = new ArrayList<>();
        // The extras in tab order. On the chart's interval tabs these are DateType values,
        // compared below with Arrays.asList lists.
        for (NewTabData t : tabs.getTabListData()) out.add(t.getExtra());
        return out;
    }

    @Test
    public void intervalSettingsTakeExactlyFourAndBecomeTheTabs() {
        SpotKChartActivity chart = openTopCoinChart(false);
        NewTabLayout tabs = Screens.first(chart.getWindow().getDecorView(), NewTabLayout.class);
        // Line comes first, then the four default intervals.
        assertEquals(Arrays.asList(DateType.Line, DateType.min15, DateType.hour1, DateType.hour4, DateType.day1), tabExtras(tabs).subList(0, 5));
        // More opens the picker, whose setting row opens the intervals page
        tabs.changeSelect(tabs.getTabListData().size() - 1);
        Screens.click(shownDialog().findViewById(R.id.ll_select_prop));
        IntervalSettingActivity page = Screens.follow(IntervalSettingActivity.class, 10_000);
        RecyclerView list = Screens.first(page.getWindow().getDecorView(), RecyclerView.class);
        TextView count = Screens.view(page, R.id.tv_current_count);
        // The chosen-interval count starts at four, the most allowed.
        assertEquals("4", count.getText().toString());
        // a fifth is refused; 15m off and 5m on makes four again
        Screens.click(row(list, page.getString(DateType.min5.getShowTextRes())));
        assertEquals(page.getString(R.string.key_futures_orders_Select_Up_To), Screens.toast());
        assertEquals("4", count.getText().toString());
        Screens.click(row(list, page.getString(DateType.min15.getShowTextRes())));
        // Unticking 15m frees a place.
        assertEquals("3", count.getText().toString());
        // confirming three is refused too
        Screens.click(Screens.view(page, R.id.tv_confirm));
        assertFalse(page.isFinishing());
        Screens.click(row(list, page.getString(DateType.min5.getShowTextRes())));
        Screens.click(Screens.view(page, R.id.tv_confirm));
        assertTrue(page.isFinishing());
        // Delivers the finished page's result to the chart, which rebuilds its tabs from it.
        Screens.returnResult(page);
        assertEquals(Arrays.asList(DateType.Line, DateType.min5, DateType.hour1, DateType.hour4, DateType.day1), tabExtras(tabs).subList(0, 5));
        // The four intervals are saved in Hawk under spot_kline_font, in tab order.
        assertEquals(Arrays.asList(DateType.min5, DateType.hour1, DateType.hour4, DateType.day1), Hawk.get("spot_kline_font"));
    }

    @Test
    public void indicatorsChosenAndTheirPeriodsAppliedToTheChart() {
        SpotKChartActivity chart = openTopCoinChart(false);
        KLineChartView view = chartView(chart);
        // the indicator picker: KDJ joins the sub charts
        Screens.click(Screens.view(chart, R.id.iv_kline_indicator_setting));
        Dialog d = shownDialog();
        // The KDJ row of the sub-indicator list adds KDJ to the chart's child draws.
        Screens.click(row(d.findViewById(R.id.rv_sub_indicators_list), chart.getString(ChildView.KDJ.getShowStrRes())));
        assertTrue(view.getChildDraws().contains(ChildView.KDJ));
        // its settings: MA periods; a zero period is refused, 7 replaces 5
        Screens.click(d.findViewById(R.id.ll_select_prop));
        IndicatorSettingActivity settings = Screens.follow(IndicatorSettingActivity.class, 10_000);
        Screens.click(Screens.view(settings, R.id.rl_main_ma));
        MainMaIndicatorActivity ma = Screens.follow(MainMaIndicatorActivity.class, 10_000);
        RecyclerView rows = Screens.first(ma.getWindow().getDecorView(), RecyclerView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // The first row's field holds the first MA period.
        EditText first = Screens.first(rows.getChildAt(0), EditText.class);
        // 0 turns into 1 as it is typed; a period twice (10 as in the second row) is refused
        first.setText("0");
        assertEquals("1", first.getText().toString());
        // 10 repeats the second row's period, so confirming fails with the repeated-value toast.
        first.setText("10");
        Screens.click(Screens.view(ma, R.id.tv_confirm));
        assertFalse(ma.isFinishing());
        assertEquals(ma.getString(R.string.key_kline_the_indicator_value_you_selected_is_repeated_please_check), Screens.toast());
        first.setText("7");
        Screens.click(Screens.view(ma, R.id.tv_confirm));
        assertTrue(ma.isFinishing());
        // The MA page's result goes back to the settings page. Backing out of settings then hands
        // its result to the chart.
        Screens.returnResult(ma);
        Screens.click(Screens.view(settings, R.id.bic_title).findViewById(R.id.iv_back));
        Screens.returnResult(settings);
        int n = view.getAdapter().getCount();
        float sum = 0;
        // MA1 is now the mean of the last seven closes, within the same tolerance of a thousandth
        // of their sum.
        for (int i = n - 7; i < n; i++) sum += ((KLineEntity) view.getItem(i)).Close;
        assertEquals(sum / 7, ((KLineEntity) view.getItem(n - 1)).MAValue1Price, 1e-3 * Math.abs(sum));
    }

    @Test
    public void futuresRowOfTheMarketsOpensTheFuturesChartWithCandles() {
        MainActivity main = Screens.toMain();
        MarketFragemt2 market = MarketsTest.markets(main);
        // Tab 2 of Markets is the futures list. Its first child page lists all contracts.
        MarketsTest.tab(market, 2);
        FuturesMarketFragment futures = MarketsTest.find(market.getChildFragmentManager(), FuturesMarketFragment.class);
        MarketDetailFragment all = futures.getFragmentList().get(0);
        Screens.waitUntil(() -> !all.getListBaseData().isEmpty(), 10_000, "the futures rows");
        RecyclerView list = Screens.first(all.getView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Tapping the first futures row opens the futures chart.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        NewFuturesKChartActivity chart = Screens.follow(NewFuturesKChartActivity.class, 10_000);
        KLineChartView view = chartView(chart);
        Screens.waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > 30, 15_000, "the futures candles");
        // The futures chart also starts on 15 minutes.
        assertEquals(DateType.min15, view.getDateTimeFormatter());
        Screens.shot(chart, new File("target/screens/kline-futures.png"));
        bookAndTradesFill(chart);
        // Open hands the contract on to the Futures tab of the main screen
        String symbol = chart.getIntent().getStringExtra("name");
        Screens.click(Screens.view(chart, R.id.tv_left));
        // Open stores the contract in Hawk under futures_new_local and finishes the chart.
        assertEquals(symbol, Hawk.get("futures_new_local"));
        assertTrue(chart.isFinishing());
        NewFuturesFragment trade = MarketsTest.find(main.getSupportFragmentManager(), NewFuturesFragment.class);
        Screens.waitUntil(() -> trade.isAdded() && !trade.isHidden(), 10_000, "the Futures tab");
    }

    @Test
    public void futuresOpenOrdersShowAgainAfterFairPriceAndBackToLatest() {
        MainActivity main = Screens.toMain();
        // The chart is opened for BTC_USDT only after FuturesCoinManager has that pair.
        Screens.waitUntil(() -> FuturesCoinManager.INSTANCE.getInstance().queryCoinByName("BTC_USDT") != null, 10_000, "the futures pairs");
        NewFuturesKChartActivity.INSTANCE.open(main, "BTC_USDT");
        NewFuturesKChartActivity chart = Screens.follow(NewFuturesKChartActivity.class, 10_000);
        FuturesKLineFragment kline = MarketsTest.find(chart.getSupportFragmentManager(), FuturesKLineFragment.class);
        // Each pass opens the price-type dialog and taps one of its rows: first row 1, then row 0,
        // so the chart ends back on the latest price.
        for (int row : new int[]{1, 0}) {   // fair price, then latest price
            Screens.click(kline.requireView().findViewById(R.id.ll_price_type));
            Screens.click(Screens.row(Screens.first(Screens.latestDialog().getWindow().getDecorView(), RecyclerView.class), row));
        }
        // Reads the chart view's private mCurrentEntrustDraw by reflection. After the round trip
        // it must be true again.
        assertTrue(ReflectionHelpers.<Boolean>getField(chartView(chart), "mCurrentEntrustDraw"));
    }

    @Test
    public void shareShowsTheChartWithTheUsersReferralCodeAndSendsIt() {
        // Logged in, so the share page has a referral code to show.
        SpotKChartActivity chart = openTopCoinChart(true);
        Screens.click(Screens.view(chart, R.id.iv_share));
        ShareActivity2 share = Screens.follow(ShareActivity2.class, 10_000);
        TextView code = Screens.view(share, R.id.tv_referral);
        Screens.waitUntil(() -> code.getText().length() > 0, 10_000, "the referral code");
        // The expected code is the account's invite_code. When the account has none, the supplier
        // gives "none".
        assertEquals(Login.account(user).data("invite_code", () -> "none"), code.getText().toString());
        assertTrue(Screens.<ImageView>view(share, R.id.iv_show).getDrawable() != null);
        // Gives iv_code time to receive its drawable after the chart image has one.
        Screens.idle(500);
        assertTrue(Screens.<ImageView>view(share, R.id.iv_code).getDrawable() != null);
        Screens.shot(share, new File("target/screens/kline-share.png"));
        Screens.click(Screens.view(share, R.id.ll_02));
        // The application shadow records started intents. The share tap must start a chooser
        // wrapping an ACTION_SEND intent.
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}

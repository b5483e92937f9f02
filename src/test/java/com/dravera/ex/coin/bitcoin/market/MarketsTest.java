/*
 * Drives the Markets screen of the main activity under Robolectric as a guest, checking the spot
 * and futures lists against the local database and the ticker pushes. The static helpers open the
 * page (markets), switch its tab (tab) and locate fragments (find), while rows turns a spot page's
 * data into HomeCoin objects so prices and volumes can be read. The spot test runs as one chain:
 * wait for every database row, see a price change, sort by volume both ways, favourite a row by
 * long-press, then open its chart. Each step works on the list the step before left behind, so
 * their order matters.
 */
package com.dravera.ex.coin.bitcoin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.market.base_child.favorites.FavoriteMarketFragment;
import com.dravera.ex.coin.bitcoin.market.base_child.futures.FuturesMarketFragment;
import com.dravera.ex.coin.bitcoin.market.base_child.spot.SpotMarketFragment;
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.newfutures.FuturesDataWrapper;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.bean.HomeDetail;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Markets as a guest meets them: the spot list from the database Splash filled, its prices
 * moving with the ticker pushes, the volume order of the header, a long-press that makes a
 * favourite (kept locally for a guest) and a row that opens the K-line; the futures list moving
 * with its own ticker pushes.
 */
public class MarketsTest extends ProgramTest {

    /** Taps Markets in the main screen's bottom bar; returns the Markets page. */
    public static MarketFragemt2 markets(MainActivity main) {
        // find does not wait, so the tap must already have attached MarketFragemt2 to the
        // activity's manager; if it has not, find throws an AssertionError.
        Screens.click(Screens.view(main, R.id.rb_market));
        return find(main.getSupportFragmentManager(), MarketFragemt2.class);
    }

    /** Taps the Markets page's tab at pos (Favorites, Spot, Futures). */
    public static void tab(MarketFragemt2 market, int pos) {
        // The tabs are items of a RecyclerView, so a tab is tapped through its view holder. The
        // position must already be laid out, because the holder is read directly. The tests use 0
        // for Favorites, 1 for Spot and 2 for Futures.
        Screens.click(market.requireView().<RecyclerView>findViewById(R.id.ntb_title_wallet).findViewHolderForAdapterPosition(pos).itemView);
    }

    /**
     * Looks only at the fragments this manager holds, not at their children, and returns the first
     * instance of cls. When there is none, the AssertionError names the class, so the failure
     * message says what was missing.
     */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Casts every item to HomeCoin, so it suits spot pages only. Futures pages hold
     * FuturesDataWrapper items, which would throw ClassCastException here.
     */
    private static List<HomeCoin> rows(MarketDetailFragment page) {
        List<HomeCoin> out = new ArrayList<>();
        for (IMarketData d : page.getListBaseData()) out.add((HomeCoin) d);
        return out;
    }

    @Test
    public void spotListMovesWithTheTickersSortsByVolumeAndOffersFavouriteAndChart() {
        MainActivity main = Screens.toMain();
        MarketFragemt2 market = markets(main);
        tab(market, 1);
        SpotMarketFragment spot = find(market.getChildFragmentManager(), SpotMarketFragment.class);
        MarketDetailFragment all = spot.getFragmentList().get(0);
        // The database count is the size the list must reach. More than three rows are needed so
        // the sort checks below compare several neighbours.
        int inDb = SpotCoinManager.INSTANCE.getInstance().querySpotAllList().size();
        assertTrue(inDb > 3);
        Screens.waitUntil(() -> all.getListBaseData().size() == inDb, 10_000, "the spot rows of the database");

        // prices follow the spot tickers pushes (the database is updated, the list re-read)
        List<Double> first = new ArrayList<>();
        // Snapshot of the last prices in list order, which is the baseline for the push check.
        for (HomeCoin c : rows(all)) first.add(c.detail.last);
        Screens.waitUntil(() -> {
            List<HomeCoin> now = rows(all);
            // Compares position by position up to the shorter list. Any differing last price ends
            // the wait, even one caused by a reorder.
            for (int i = 0; i < now.size() && i < first.size(); i++) if (now.get(i).detail.last != first.get(i)) return true;
            return false;
        }, 15_000, "a pushed price in the list");

        // the volume header orders by the traded value the rows show ("Vol. <deal> <quote>"):
        // biggest first, then smallest first
        Screens.click(all.requireView().findViewById(R.id.ll_vol));
        // Gives the re-sort time to reach the list before the rows are read.
        Screens.idle(1200);
        List<HomeCoin> desc = rows(all);
        // Descending with ties allowed: deals of 500, 300, 300 pass, while 300 followed by 500
        // fails.
        for (int i = 1; i < desc.size(); i++) assertTrue(desc.get(i - 1).detail.deal >= desc.get(i).detail.deal);
        // A second tap on the same header flips the order to ascending.
        Screens.click(all.requireView().findViewById(R.id.ll_vol));
        Screens.idle(1200);
        List<HomeCoin> asc = rows(all);
        for (int i = 1; i < asc.size(); i++) assertTrue(asc.get(i - 1).detail.deal <= asc.get(i).detail.deal);
        Screens.shot(main, new File("target/screens/markets.png"));

        // long-press the first row: the popup's star makes it a favourite of the guest
        RecyclerView list = Screens.first(all.getView(), RecyclerView.class);
        // The list is still in ascending order here, so row 0 is asc.get(0), the row with the
        // smallest deal.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        HomeCoin pressed = asc.get(0);
        row.performLongClick();
        Screens.idle();
        // Robolectric records the last popup the application showed; null means the long-press
        // opened none.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // For a guest, the popup's iv_top item is hidden.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.iv_top).getVisibility());
        Screens.click(popup.getContentView().findViewById(R.id.iv_favorite));
        // Tapping the star also dismisses the popup.
        assertFalse(popup.isShowing());
        // The favourite reaches the database asynchronously, so the test polls querySpotAllList
        // until that symbol reports currentIsFavorite.
        Screens.waitUntil(() -> SpotCoinManager.INSTANCE.getInstance().querySpotAllList().stream()
                .anyMatch(c -> c.symbol.equals(pressed.symbol) && c.currentIsFavorite()), 10_000, "the favourite in the database");
        tab(market, 0);
        FavoriteMarketFragment favorites = find(market.getChildFragmentManager(), FavoriteMarketFragment.class);
        // The Favorites tab can hold several pages, and a match on any of them counts. The
        // instanceof check skips items that are not HomeCoin.
        Screens.waitUntil(() -> favorites.getFragmentList().stream().anyMatch(p -> p.getListBaseData().stream()
                .anyMatch(d -> d instanceof HomeCoin && ((HomeCoin) d).symbol.equals(pressed.symbol))), 10_000, "the favourites tab");

        // a row opens the spot K-line of its pair
        tab(market, 1);
        Screens.idle(1200);
        RecyclerView list2 = Screens.first(all.getView(), RecyclerView.class);
        // The rows are read again after returning to Spot, because the order may have changed; the
        // row tapped is position 0 of the current data.
        HomeCoin tapped = rows(all).get(0);
        list2.findViewHolderForAdapterPosition(0).itemView.performClick();
        // follow waits for the launched chart, whose intent must carry the row's symbol under
        // EXTRA_NAME.
        SpotKChartActivity chart = Screens.follow(SpotKChartActivity.class, 10_000);
        assertEquals(tapped.symbol, chart.getIntent().getStringExtra(SpotKChartActivity.INSTANCE.getEXTRA_NAME()));
    }

    @Test
    public void aPairQuotedWithoutDecimalsShowsAWholePrice() {
        HomeCoin coin = new HomeCoin();
        coin.detail = new HomeDetail();
        coin.detail.last = 64250.75;
        coin.quote_asset_precision = 0;
        // 64250.75 at precision 0 must show as "64,250": the decimals are dropped rather than
        // rounded up to 64,251, and a comma groups the thousands.
        assertEquals("64,250", coin.marketPriceStr());
    }

    @Test
    public void futuresListMovesWithTheTickers() {
        MainActivity main = Screens.toMain();
        MarketFragemt2 market = markets(main);
        tab(market, 2);
        // Page 0 is the first page of the futures list.
        MarketDetailFragment page = find(market.getChildFragmentManager(), FuturesMarketFragment.class).getFragmentList().get(0);
        Screens.waitUntil(() -> !page.getListBaseData().isEmpty(), 10_000, "the futures rows of the database");
        List<String> first = new ArrayList<>();
        // Each row is keyed as its symbol joined to its current price, so the list records which
        // pair showed which price.
        for (IMarketData d : page.getListBaseData()) first.add(((FuturesDataWrapper) d).getCoin().getSymbol() + ((FuturesDataWrapper) d).getTicker().getCurPrice());
        Screens.waitUntil(() -> {
            for (IMarketData d : page.getListBaseData()) {
                // Any key not in the snapshot ends the wait: a moved price or a symbol not seen
                // before.
                if (!first.contains(((FuturesDataWrapper) d).getCoin().getSymbol() + ((FuturesDataWrapper) d).getTicker().getCurPrice())) return true;
            }
            return false;
        }, 15_000, "a pushed futures price in the list");
    }
}

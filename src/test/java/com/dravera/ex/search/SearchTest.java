/*
 * Opens search from the Markets tab and checks the fragments of HomeSearchActivity. The top
 * searches and hot events load when the screen opens. The all-results fragment switches between
 * its empty state and its spot list as text is typed, and a result click opens SpotKChartActivity.
 * After that click, SearchArea must have counted the opened pair once, and Hawk's
 * home_search_history must start with it. The second test replaces the hot events route with a
 * reply of another shape, then registers SearchArea's routes again.
 */
package com.dravera.ex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.market.MarketFragemt2;
import com.dravera.ex.coin.bitcoin.market.MarketsTest;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.search.hot.HotEventsFragment;
import com.dravera.ex.search.result.all.SearchAllResultFragment;
import com.dravera.ex.search.top.spot.TopSpotSearchFragment;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;

import java.util.List;

import standin.SearchArea;
import standin.StandIn;

/**
 * Search from the Markets icon: the top searches and hot events, typed text filtering the database
 * (an unmatched text shows the empty state), and a result that opens its K-line, is posted to the
 * top searches and goes into the history.
 */
public class SearchTest extends ProgramTest {

    @Test
    public void typedTextFiltersThePairsAndAResultOpensItsChart() {
        MainActivity main = Screens.toMain();
        MarketFragemt2 market = MarketsTest.markets(main);
        Screens.click(market.getVSearch());
        HomeSearchActivity search = Screens.follow(HomeSearchActivity.class, 10_000);

        TopSpotSearchFragment top = MarketsTest.find(search.getSupportFragmentManager(), TopSpotSearchFragment.class);
        // Both lists fill from requests, so each is waited for instead of being read at once.
        Screens.waitUntil(() -> !top.getListBaseData().isEmpty(), 10_000, "the top searches");
        HotEventsFragment events = MarketsTest.find(search.getSupportFragmentManager(), HotEventsFragment.class);
        Screens.waitUntil(() -> !events.getListBaseData().isEmpty(), 10_000, "the hot events");

        EditText input = Screens.view(search, R.id.et_search);
        input.setText("QQZZXX");
        // Gives the search time to react to the typed text before the results fragment is looked
        // up.
        Screens.idle(800);
        View all = MarketsTest.find(search.getSupportFragmentManager(), SearchAllResultFragment.class).requireView();
        // A text that no pair matches must show v_empty.
        Screens.waitUntil(() -> all.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE, 5_000, "the empty state");

        input.setText("eth");
        RecyclerView spot = all.findViewById(R.id.rv_spot_list);
        // eth must give at least one spot result and hide the empty state.
        Screens.waitUntil(() -> spot.getVisibility() == View.VISIBLE && spot.getAdapter().getItemCount() > 0, 5_000, "the spot results");
        assertEquals(View.GONE, all.findViewById(R.id.v_empty).getVisibility());
        Screens.shot(search, new java.io.File("target/screens/search.png"));
        // Measures the list and lays it out at 1080 by up to 1920 pixels, so the holder at
        // position 0 exists before it is clicked.
        spot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        spot.layout(0, 0, 1080, spot.getMeasuredHeight());
        spot.findViewHolderForAdapterPosition(0).itemView.performClick();
        SpotKChartActivity chart = Screens.follow(SpotKChartActivity.class, 10_000);
        // The pair the chart was opened for, as passed in its intent.
        String symbol = chart.getIntent().getStringExtra(SpotKChartActivity.INSTANCE.getEXTRA_NAME());
        assertTrue(symbol, symbol.toUpperCase().contains("ETH"));
        // The opened pair must be counted exactly once by SearchArea, which keeps the top
        // searches.
        Screens.waitUntil(() -> SearchArea.opened("spot", symbol) == 1, 10_000, "the opened pair posted to the top searches");
        List<String> history = Hawk.get("home_search_history");
        // The newest history entry must be a prefix of the symbol, compared without regard to
        // case.
        assertTrue(history.get(0), symbol.toUpperCase().startsWith(history.get(0).toUpperCase()));
    }

    @Test
    public void hotEventsOfAnotherShapeAreNoCrash() {
        // The event list route answers with a plain list of strings instead of a page.
        StandIn.router().on("/api/v4/search/get-event-list", q -> List.of("not", "a", "page"));
        try {
            MarketFragemt2 market = MarketsTest.markets(Screens.toMain());
            Screens.click(market.getVSearch());
            HomeSearchActivity search = Screens.follow(HomeSearchActivity.class, 10_000);
            HotEventsFragment events = MarketsTest.find(search.getSupportFragmentManager(), HotEventsFragment.class);
            Screens.idle(1000);
            // The malformed reply must leave the hot events empty without crashing the screen.
            assertTrue(events.getListBaseData().isEmpty());
        } finally {
            // Registers SearchArea's routes again, so later tests get the usual event list.
            SearchArea.register(StandIn.router());
        }
    }
}

/*
 * Compares the Home tab's Hot, Gainers and New lists with rules applied to SpotCoinManager's full
 * spot list, which the start fills. shown reads the symbols a list fragment currently holds, and
 * change gives a pair's rise in percent, the Gainers sort key. Hot and New are expected to be the
 * flagged pairs sorted by flag_order and cut to seven. Gainers is polled, because its figures move
 * while the test runs.
 */
package com.dravera.ex.index.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.market.MarketsTest;
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.StartSteps;
import com.dravera.ex.index.home.base.BaseHomeFragment;
import com.dravera.ex.index.home.gainers.GainersFragment;
import com.dravera.ex.index.home.hot.HotFragment;
import com.dravera.ex.index.home.new_.NewFragment;
import com.dravera.ex.index.home.parent.NewHomeFragment2;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.HomeCoin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The Home tab's lists: Hot, Gainers and New as the database (filled by the start) sorts them, seven at most. */
public class HomeListsTest extends ProgramTest {

    /**
     * Every entry is cast to HomeCoin; any other IMarketData type in a list fails with
     * ClassCastException.
     */
    private static List<String> shown(BaseHomeFragment<?, ?> f) {
        List<String> out = new ArrayList<>();
        for (IMarketData d : f.getListBaseData()) out.add(((HomeCoin) d).symbol);
        return out;
    }

    /**
     * Gives the percent change from open to last: open 2 and last 3 give 50. A zero open would
     * divide by zero, so a rise from zero counts as 100 and anything else as 0.
     */
    private static double change(HomeCoin c) {
        if (c.detail.open == 0) return c.detail.last > 0 ? 100 : 0;
        return (c.detail.last - c.detail.open) * 100 / c.detail.open;
    }

    @Test
    public void hotGainersAndNewListedByTheirRules() {
        MainActivity main = StartSteps.toMain();
        // This database snapshot is what the Hot and New expectations are built from.
        List<HomeCoin> all = SpotCoinManager.INSTANCE.getInstance().querySpotAllList();
        assertFalse(all.isEmpty());
        NewHomeFragment2 home = MarketsTest.find(main.getSupportFragmentManager(), NewHomeFragment2.class);
        HotFragment hot = MarketsTest.find(home.getChildFragmentManager(), HotFragment.class);
        GainersFragment gainers = MarketsTest.find(home.getChildFragmentManager(), GainersFragment.class);
        NewFragment news = MarketsTest.find(home.getChildFragmentManager(), NewFragment.class);
        // a page fills when its tab is tapped (the pager tells it so)
        RecyclerView tabs = Screens.view(main, R.id.nt_home_coin);
        // Tab positions 1, 3 and 2 are the pages the following waits read: Hot, New, then Gainers.
        // Gainers is tapped last and not waited on here, because the polling loop below does the
        // waiting.
        Screens.click(tabs.findViewHolderForAdapterPosition(1).itemView);
        Screens.waitUntil(() -> !shown(hot).isEmpty(), 10_000, "the Hot list");
        Screens.click(tabs.findViewHolderForAdapterPosition(3).itemView);
        Screens.waitUntil(() -> !shown(news).isEmpty(), 10_000, "the New list");
        Screens.click(tabs.findViewHolderForAdapterPosition(2).itemView);

        // sorted is stable, so pairs with equal flag_order keep the database's order in the
        // expectation.
        List<String> hotWant = all.stream().filter(c -> "HOT".equals(c.flag)).sorted(Comparator.comparingInt(c -> c.flag_order))
                .limit(7).map(c -> c.symbol).collect(Collectors.toList());
        assertEquals(hotWant, shown(hot));
        List<String> newWant = all.stream().filter(c -> "NEW".equals(c.flag)).sorted(Comparator.comparingInt(c -> c.flag_order))
                .limit(7).map(c -> c.symbol).collect(Collectors.toList());
        assertEquals(newWant, shown(news));
        // gainers: only rising pairs, biggest rise first (the database's current figures; prices move, and Home
        // queries its lists again every second, so the list is compared with the rule until they meet)
        List<HomeCoin> now;
        List<String> gainWant, got;
        // Polls for up to ten seconds, querying again about every 300 milliseconds. The loop exits
        // holding the last pair of lists it compared, so a mismatch reports both.
        long end = System.currentTimeMillis() + 10_000;
        do {
            Screens.idle(300);
            now = SpotCoinManager.INSTANCE.getInstance().querySpotAllList();
            // Keeps strictly rising pairs only, sorts them by highest change first and takes seven
            // at most.
            gainWant = now.stream().filter(c -> c.detail.last - c.detail.open > 0)
                    .sorted(Comparator.comparingDouble(HomeListsTest::change).reversed()).limit(7).map(c -> c.symbol).collect(Collectors.toList());
            got = shown(gainers);
        } while (!gainWant.equals(got) && System.currentTimeMillis() < end);
        assertEquals(gainWant, got);
        // now is reassigned inside the loop, so the lambda cannot capture it; this copy is
        // effectively final.
        List<HomeCoin> rising = now;
        for (String s : got) assertTrue(rising.stream().anyMatch(c -> c.symbol.equals(s) && c.detail.last > c.detail.open));
    }
}

package com.dravera.ex.index.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.index.home.base.BaseHomeFragment;
import com.dravera.ex.index.home.gainers.GainersFragment;
import com.dravera.ex.index.home.hot.HotFragment;
import com.dravera.ex.index.home.new_.NewFragment;
import com.dravera.ex.index.home.rankings.RankingActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.HomeCoin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The rankings: Hot, Gainers and New as the database (filled by the start) sorts them. */
public class HomeListsTest extends ProgramTest {

    private static <T extends Fragment> T page(RankingActivity screen, Class<T> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static List<String> shown(BaseHomeFragment<?, ?> f) {
        List<String> out = new ArrayList<>();
        for (IMarketData d : f.getListBaseData()) out.add(((HomeCoin) d).symbol);
        return out;
    }

    private static double change(HomeCoin c) {
        if (c.detail.open == 0) return c.detail.last > 0 ? 100 : 0;
        return (c.detail.last - c.detail.open) * 100 / c.detail.open;
    }

    @Test
    public void rankingsListHotGainersAndNewByTheirRules() {
        Screens.startProgram();
        Screens.follow(GuideActivity.class, 30_000);
        List<HomeCoin> all = SpotCoinManager.INSTANCE.getInstance().querySpotAllList();
        assertFalse(all.isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class).putExtra(RankingActivity.Companion.getPARAMS_EXTRA(), 1);
        RankingActivity screen = (RankingActivity) Screens.launch(intent);
        assertEquals(1, screen.getCurrentPagePos());
        HotFragment hot = page(screen, HotFragment.class);
        GainersFragment gainers = page(screen, GainersFragment.class);
        NewFragment news = page(screen, NewFragment.class);
        // a page fills when it is shown (the pager tells it so)
        screen.select(0);
        Screens.waitUntil(() -> !shown(hot).isEmpty(), 10_000, "the Hot list");
        screen.select(2);
        Screens.waitUntil(() -> !shown(news).isEmpty(), 10_000, "the New list");
        screen.select(1);

        List<String> hotWant = all.stream().filter(c -> "HOT".equals(c.flag))
                .sorted(Comparator.comparingInt(c -> c.flag_order)).map(c -> c.symbol).collect(Collectors.toList());
        assertEquals(hotWant, shown(hot));
        List<String> newWant = all.stream().filter(c -> "NEW".equals(c.flag))
                .sorted(Comparator.comparingInt(c -> c.flag_order)).map(c -> c.symbol).collect(Collectors.toList());
        assertEquals(newWant, shown(news));
        // gainers: only rising pairs, biggest rise first (the database's current figures)
        Screens.idle(1500);
        List<HomeCoin> now = SpotCoinManager.INSTANCE.getInstance().querySpotAllList();
        List<String> gainWant = now.stream().filter(c -> c.detail.last - c.detail.open > 0)
                .sorted(Comparator.comparingDouble(HomeListsTest::change).reversed()).map(c -> c.symbol).collect(Collectors.toList());
        assertEquals(gainWant, shown(gainers));
        for (String s : shown(gainers)) assertTrue(now.stream().anyMatch(c -> c.symbol.equals(s) && c.detail.last > c.detail.open));
    }
}

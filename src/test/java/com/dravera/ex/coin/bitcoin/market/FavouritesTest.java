/*
 * Tests a logged-in user's favourites through Markets, checking each action in up to three places.
 * These are FavoritesArea's records for the user, the local database through SpotCoinManager, and
 * the rows the Markets pages list. markets() must run first in each test: it logs a new user in,
 * seeds FavoritesArea and opens Markets, setting the user field the checks read. The row helpers
 * act by adapter position, so the list must already hold a holder there. The last test writes an
 * old database by hand and checks what reopening keeps.
 */
package com.dravera.ex.coin.bitcoin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.editfavorite.EditFavoriteActivity;
import com.dravera.ex.coin.bitcoin.editfavorite.SelectableCoin;
import com.dravera.ex.coin.bitcoin.editfavorite.child.EditFavoriteFragment;
import com.dravera.ex.coin.bitcoin.market.base_child.favorites.FavoriteMarketFragment;
import com.dravera.ex.coin.bitcoin.market.base_child.spot.SpotMarketFragment;
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment;
import com.dravera.ex.core.db.DbOpenHelper;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.data.NewHome;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Accounts;
import standin.FavoritesArea;

/**
 * A logged-in user's favourites through Markets: the long-press star and the K-line star add and
 * remove one (FAVORITE_ADD / FAVORITE_DELETE, kept in the database too; the long-press also offers
 * the price alert), the recommended ones are added in one go, a favourite is pinned to the top
 * (FAVORITE_PIN), and Edit favourites deletes the ticked ones and saves the order a drag gave
 * (FAVORITE_DELETE, FAVORITE_UPDATE).
 */
public class FavouritesTest extends ProgramTest {

    /**
     * Set by markets(). Null until it runs.
     */
    private Accounts.User user;

    /** Main, on Markets, for a new user whose favourites the stand-in holds (symbol, market type). */
    private MarketFragemt2 markets(Object... favourites) {
        user = Login.account(Login.newUser());
        // Arguments come in pairs, e.g. ("BTC_USDT", SPOT, "ETH_USDT", SPOT) adds two. An odd
        // count throws ArrayIndexOutOfBoundsException on the last symbol. They are seeded before
        // the main screen opens.
        for (int i = 0; i < favourites.length; i += 2) FavoritesArea.add(user, (String) favourites[i], (Integer) favourites[i + 1]);
        MainActivity main = Screens.toMain();
        return MarketsTest.markets(main);
    }

    static MarketDetailFragment favouritesPage(MarketFragemt2 market) {
        MarketsTest.tab(market, 0);
        // Lets pending main-looper work run before the favourites fragment is looked up.
        Screens.idle();
        return MarketsTest.find(market.getChildFragmentManager(), FavoriteMarketFragment.class).getFragmentList().get(0);
    }

    static MarketDetailFragment spotPage(MarketFragemt2 market) {
        MarketsTest.tab(market, 1);
        MarketDetailFragment all = MarketsTest.find(market.getChildFragmentManager(), SpotMarketFragment.class).getFragmentList().get(0);
        // The spot page must list rows before tests read its first key.
        Screens.waitUntil(() -> !all.getListBaseData().isEmpty(), 10_000, "the spot rows");
        return all;
    }

    static List<String> keys(List<? extends IMarketData> rows) {
        List<String> out = new ArrayList<>();
        // Each row's favourite key, e.g. "BTC_USDT".
        for (IMarketData d : rows) out.add(d.getFavoriteCoinKey());
        return out;
    }

    /** The symbols of the stand-in's favourites, in their order. */
    static List<String> symbols(List<?> favourites) {
        List<String> out = new ArrayList<>();
        // Each favourite is a map, and its "symbol" entry is cast to String.
        for (Object f : favourites) out.add((String) ((Map<?, ?>) f).get("symbol"));
        return out;
    }

    static boolean inDatabase(String symbol) {
        // True when the local spot favourites list holds the symbol.
        return SpotCoinManager.INSTANCE.getInstance().querySpotFavoriteList().stream().anyMatch(c -> c.symbol.equals(symbol));
    }

    /** Long-presses the row at pos and returns the favourite popup's view. */
    static View longPress(MarketDetailFragment page, int pos) {
        RecyclerView list = Screens.first(page.requireView(), RecyclerView.class);
        // The row must already have a holder at pos. Otherwise the lookup returns null and this
        // throws.
        list.findViewHolderForAdapterPosition(pos).itemView.performLongClick();
        Screens.idle();
        // The latest popup the application shadow recorded is taken as the one the long press
        // opened, and it must be showing.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void longPressAddsThenRemovesTheFavouriteAndOffersAnAlert() {
        MarketDetailFragment all = spotPage(markets());
        String symbol = keys(all.getListBaseData()).get(0);
        Screens.click(longPress(all, 0).findViewById(R.id.iv_favorite));
        // The add counts only once both FavoritesArea and the database hold the symbol.
        Screens.waitUntil(() -> symbols(FavoritesArea.typed(user, FavoritesArea.SPOT)).contains(symbol) && inDatabase(symbol), 10_000, "the favourite on the server and in the database");
        Screens.waitUntil(() -> all.getListBaseData().get(0).currentIsFavorite(), 5_000, "the row's star");

        Screens.click(longPress(all, 0).findViewById(R.id.iv_favorite));
        // FavoritesArea.all empty means the favourite is gone from every type.
        Screens.waitUntil(() -> FavoritesArea.all(user).isEmpty() && !inDatabase(symbol), 10_000, "the favourite gone");

        // the bell: the user has no alert on the pair yet, so the new-alert dialog opens
        Screens.click(longPress(all, 0).findViewById(R.id.iv_alert));
        Screens.waitUntil(() -> Screens.latestDialog() instanceof com.dravera.ex.widget.dialog.bottom.custom.AlertDialog && Screens.latestDialog().isShowing(), 10_000, "the price-alert dialog");
    }

    @Test
    public void kLineStarAddsThenRemovesTheFavourite() {
        MarketDetailFragment all = spotPage(markets());
        String symbol = keys(all.getListBaseData()).get(0);
        Screens.first(all.requireView(), RecyclerView.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        SpotKChartActivity chart = Screens.follow(SpotKChartActivity.class, 10_000);
        Screens.click(Screens.view(chart, R.id.iv_favorite));
        Screens.waitUntil(() -> symbols(FavoritesArea.typed(user, FavoritesArea.SPOT)).contains(symbol) && inDatabase(symbol), 10_000, "the favourite on the server and in the database");
        ImageView star = Screens.view(chart, R.id.iv_favorite);
        // The star counts as checked when its drawable was created from icon_checkbox7_checked.
        Screens.waitUntil(() -> Shadows.shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.icon_checkbox7_checked, 5_000, "the chart's star checked");

        Screens.click(Screens.view(chart, R.id.iv_favorite));
        Screens.waitUntil(() -> FavoritesArea.all(user).isEmpty() && !inDatabase(symbol), 10_000, "the favourite gone");
    }

    @Test
    public void recommendedFavouritesAreAddedInOneGo() {
        MarketDetailFragment page = favouritesPage(markets());
        Screens.waitUntil(() -> {
            RecyclerView grid = page.requireView().findViewById(R.id.rv_recommend_list);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        }, 10_000, "the recommended pairs");
        List<String> recommended = new ArrayList<>();
        // The recommendations saved in Hawk are keyed as symbol/market_type, matching how
        // FavoritesArea entries are compared below.
        for (NewHome.FavoriteRecommend.FavoriteRecommendData d : Hawk.<NewHome.FavoriteRecommend>get("favorite_recommend_list").getAll()) {
            recommended.add(d.getSymbol() + "/" + d.getMarket_type());
        }

        Screens.click(page.requireView().findViewById(R.id.tv_recommend_add));
        // Equal sizes plus every entry being recommended means the same set was added, provided
        // neither list has duplicates.
        Screens.waitUntil(() -> FavoritesArea.all(user).size() == recommended.size(), 10_000, "the favourites on the server");
        for (Map<String, Object> f : FavoritesArea.all(user)) assertTrue(recommended.contains(f.get("symbol") + "/" + f.get("market_type")));
        Screens.waitUntil(() -> page.getListBaseData().size() == recommended.size(), 10_000, "the favourites listed");
    }

    @Test
    public void pinMovesAFavouriteToTheTop() {
        MarketDetailFragment page = favouritesPage(markets("BTC_USDT", FavoritesArea.SPOT, "ETH_USDT", FavoritesArea.SPOT));
        // FavoritesArea holds BTC then ETH, while the list shows the newer ETH first.
        Screens.waitUntil(() -> keys(page.getListBaseData()).equals(List.of("ETH_USDT", "BTC_USDT")), 10_000, "the user's favourites, newest first");

        // Row 1 is BTC, whose popup must offer the pin.
        View popup = longPress(page, 1);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_top).getVisibility());
        Screens.click(popup.findViewById(R.id.iv_top));
        // After the pin, FavoritesArea's order is BTC, ETH, and the list follows.
        Screens.waitUntil(() -> symbols(FavoritesArea.all(user)).equals(List.of("BTC_USDT", "ETH_USDT")), 10_000, "the pin on the server");
        Screens.waitUntil(() -> keys(page.getListBaseData()).equals(List.of("BTC_USDT", "ETH_USDT")), 10_000, "the pinned one first in the list");
    }

    /**
     * Drags the row at from by its handle down past the row at to, one row at a time (the row stays
     * inside the list, so ItemTouchHelper doesn't start scrolling it).
     */
    private static void dragDown(RecyclerView list, int from, int to) {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.iv_sort);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        // The handle's centre, converted into the list's coordinates, where the touches are sent.
        float x = r.centerX(), y = r.centerY();
        int h = row.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 1 px move after the down starts the drag before the larger steps.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        for (int i = 1; i <= to - from; i++) {
            // Step i moves the finger i rows plus a quarter row below the start. For example, with
            // h = 100 a one-row drag goes to y + 125, past the next row's midpoint.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, x, y + i * h + h / 4f, 0));
            Screens.idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + (to - from) * h + h / 4f, 0));
        // Lets the drag's swap and settling finish before the order is read.
        Screens.idle(500);
    }

    @Test
    public void editFavouritesDeletesTheTickedAndSavesTheDraggedOrder() {
        MarketFragemt2 market = markets("BTC_USDT", FavoritesArea.SPOT, "ETH_USDT", FavoritesArea.SPOT, "SOL_USDT", FavoritesArea.SPOT, "XRP_USDT", FavoritesArea.SPOT);
        MarketDetailFragment favourites = favouritesPage(market);
        Screens.waitUntil(() -> favourites.getListBaseData().size() == 4, 10_000, "the user's favourites");
        Screens.click(MarketsTest.find(market.getChildFragmentManager(), FavoriteMarketFragment.class).requireView().findViewById(R.id.iv_edit));
        EditFavoriteActivity edit = Screens.follow(EditFavoriteActivity.class, 10_000);
        EditFavoriteFragment<?> all = null;
        // Takes the first EditFavoriteFragment among the activity's fragments as the page to edit.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) if (f instanceof EditFavoriteFragment && all == null) all = (EditFavoriteFragment<?>) f;
        EditFavoriteFragment<?> page = all;
        Screens.waitUntil(() -> page.getListBaseData().size() == 4, 10_000, "the favourites to edit");
        RecyclerView list = Screens.first(page.requireView(), RecyclerView.class);

        // tick XRP and ETH (newest first: XRP, SOL, ETH, BTC) and delete them
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Screens.click(Screens.view(edit, R.id.tv_delete));
        // FavoritesArea must then list SOL before BTC, and the page keep two rows.
        Screens.waitUntil(() -> symbols(FavoritesArea.all(user)).equals(List.of("SOL_USDT", "BTC_USDT")) && page.getListBaseData().size() == 2, 10_000, "the two deleted");

        // drag SOL below BTC and save
        Screens.idle(500);
        dragDown(list, 0, 1);
        List<String> order = new ArrayList<>();
        for (SelectableCoin<?> c : page.getListBaseData()) order.add(c.getCoinData().getFavoriteCoinKey());
        // The drag alone reorders the page's data: BTC now precedes SOL.
        assertEquals(List.of("BTC_USDT", "SOL_USDT"), order);
        // The title's right button saves the order and finishes the editor.
        Screens.click(Screens.view(edit, R.id.tv_right));
        Screens.waitUntil(() -> edit.isFinishing() && symbols(FavoritesArea.all(user)).equals(List.of("BTC_USDT", "SOL_USDT")), 10_000, "the saved order");
        Screens.waitUntil(() -> keys(favourites.getListBaseData()).equals(List.of("BTC_USDT", "SOL_USDT")), 10_000, "the new order in Markets");
    }

    @Test
    public void upgradeKeepsTheFavouritesWhenOneSpotCoinIsGone() {
        // a version 15 database whose spot favourite 99 has no coin in coin_market any more
        Context app = RuntimeEnvironment.getApplication();
        // Closes the helper's database so the file can be deleted and rebuilt as version 15.
        DbOpenHelper.getInstance(app).closeDB();
        app.deleteDatabase("exchange.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("exchange.db"), null);
        old.execSQL("CREATE TABLE coin_market (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, spot_id long)");
        old.execSQL("INSERT INTO coin_market (name, spot_id) VALUES ('BTC_USDT', 1)");
        old.execSQL("CREATE TABLE tb_spot_favorite (coin_id INTEGER , add_order INTEGER PRIMARY KEY AUTOINCREMENT )");
        // Two spot favourites with coin ids 1 and 99. Only id 1 has a coin_market row (BTC_USDT).
        old.execSQL("INSERT INTO tb_spot_favorite (coin_id) VALUES (1), (99)");
        old.execSQL("CREATE TABLE tb_futures_favorite (symbol VARCHAR(20) , add_order INTEGER PRIMARY KEY AUTOINCREMENT )");
        old.execSQL("INSERT INTO tb_futures_favorite (symbol) VALUES ('ETH_USDT')");
        // Version 15, so the next open through DbOpenHelper upgrades from it.
        old.setVersion(15);
        old.close();

        List<String> kept = new ArrayList<>();
        // Reads the merged favourites newest-first by all_order, as "type coin_key" strings.
        try (Cursor c = DbOpenHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT type, coin_key FROM tb_all_favorite ORDER BY all_order DESC", null)) {
            while (c.moveToNext()) kept.add(c.getString(0) + " " + c.getString(1));
        }
        // Closed again so later tests open the database afresh.
        DbOpenHelper.getInstance(app).closeDB();
        // The favourite whose coin is gone is dropped. BTC_USDT keeps its spot entry through
        // coin_market's name, and ETH_USDT comes from the futures table.
        assertEquals(List.of("spot BTC_USDT", "futures ETH_USDT"), kept);
    }
}

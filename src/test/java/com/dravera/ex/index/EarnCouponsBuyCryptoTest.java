/*
 * Drives the app's screens under Robolectric against a scripted server to check earn subscriptions
 * and redemptions, bonus coupon claiming and use, and buying crypto through payment providers.
 * Each test makes a fresh logged-in user through user(), opens MainActivity and moves between
 * screens with tap, fromHome and Screens.follow. Screens.waitUntil polls for up to WAIT ms because
 * data loads asynchronously. Results are checked on the views and in server-side state read
 * through AssetsArea and EarnArea. Helpers such as visibleList, position and coinRow find lists
 * nested inside fragments, tabs and folding rows.
 */
package com.dravera.ex.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravera.ex.R;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.deal.SpotTradeFragment2;
import com.dravera.ex.deal.TradeSteps;
import com.dravera.ex.deal.history.SpotHistoryRecordActivity;
import com.dravera.ex.home.buycrypto.BuyCryptoActivity;
import com.dravera.ex.home.buycrypto.BuyCryptoCreateOrderData;
import com.dravera.ex.home.buycrypto.record.BuyCryptoDetailActivity;
import com.dravera.ex.index.coupons.CouponsActivity;
import com.dravera.ex.index.earn.buy.BuyEarnActivity;
import com.dravera.ex.index.earn.buy.BuySuccessActivity;
import com.dravera.ex.index.earn.history.EarnHistoryActivity;
import com.dravera.ex.index.earn.home.EarnActivity;
import com.dravera.ex.index.earn.redeem.RedeemActivity;
import com.dravera.ex.index.home.service.HomeFunServiceActivity;
import com.dravera.ex.newfutures.NewFuturesFragment;
import com.dravera.ex.person_center.asset.recharge.RechargeActivity;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.person_center.others.wallet.earn.EarnWalletFragment;
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import standin.Accounts;
import standin.Api;
import standin.AssetsArea;
import standin.BuyCryptoArea;
import standin.EarnArea;
import standin.StandIn;

/**
 * Against the server's stand-in, through the screens: earn (browse, subscribe, history,
 * redeem), futures bonus coupons (claim, use) and buying crypto through a provider.
 */
public class EarnCouponsBuyCryptoTest extends ProgramTest {
    /**
     * Timeout in milliseconds for every wait and follow here; a load slower than 8 s fails the
     * test with the description of what was awaited.
     */
    private static final long WAIT = 8000;

    /**
     * Creates and logs in a new account whose spot wallet holds usdt. The returned User is the
     * handle that the server-side checks (AssetsArea, EarnArea) take. Tests that need no funds
     * pass 0.
     */
    private static Accounts.User user(double usdt) {
        Accounts.User u = Login.account(Login.newUser());
        AssetsArea.credit(u, AssetsArea.SPOT, "USDT", usdt);
        // notifications allowed before: Main asks for nothing between the screens a test follows
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        return u;
    }


    /** Rows of a list without its header. */
    private static int rows(RecyclerView rv) {
        RecyclerView.Adapter<?> a = rv.getAdapter();
        if (a == null) return 0;
        // Only a BaseRecyclerViewAdapter is checked for a header. A non-null header takes one
        // adapter position, so 4 items with a header count as 3 rows. Other adapters are counted
        // in full, and no adapter counts as 0.
        boolean header = a instanceof BaseRecyclerViewAdapter && ((BaseRecyclerViewAdapter<?, ?>) a).getHeaderView() != null;
        return a.getItemCount() - (header ? 1 : 0);
    }

    /** Taps the row of a list (Home's functions, a tab bar, the services page) that shows this label, as a user picks it. */
    private static void tap(RecyclerView rv, int label) {
        String s = rv.getContext().getString(label);
        // Waits for rows first, since lists fill asynchronously. Without the wait, an empty list
        // would fall straight through to the AssertionError.
        Screens.waitUntil(() -> rows(rv) > 0, WAIT, "the list with " + s);
        // The first row whose subtree shows the label's text is clicked; any later rows with the
        // same text are ignored.
        for (int i = 0; i < rows(rv); i++) {
            View r = Screens.row(rv, i);
            if (Screens.withText(r, s) != null) {
                Screens.click(r);
                return;
            }
        }
        // Reached when the list has loaded but none of its rows carries the label.
        throw new AssertionError("no row shows " + s);
    }

    /** The screen that Home's function labelled label opens. */
    private static <T extends Activity> T fromHome(MainActivity main, int label, Class<T> screen) {
        // rv_home_fun is Home's function list. The tap launches a screen, and follow waits for it
        // and returns it as the requested class, failing after WAIT.
        tap(Screens.view(main, R.id.rv_home_fun), label);
        return Screens.follow(screen, WAIT);
    }

    /** Buy crypto from the services page (Home's More). */
    private static BuyCryptoActivity buyCrypto(Activity more) {
        // key_home_3_party_payment labels the Buy crypto entry. The page passed in must be the
        // services page, since list takes its first RecyclerView.
        tap(list(more), R.string.key_home_3_party_payment);
        return Screens.follow(BuyCryptoActivity.class, WAIT);
    }

    /** Buy crypto's record icon opens the fiat history; its one order's row opens the order's detail. */
    private static Activity onlyOrderDetail(BuyCryptoActivity buy) {
        // iv_right is the record icon in the title bar.
        Screens.click(Screens.view(buy, R.id.iv_right));
        FragmentActivity orders = Screens.follow(SpotHistoryRecordActivity.class, WAIT);
        // Exactly one row is required. visibleRows gives -1 while no page list is shown, so the
        // wait keeps polling until the page is visible and has loaded its order.
        Screens.waitUntil(() -> visibleRows(orders) == 1, WAIT, "the order in the fiat history");
        Screens.click(Screens.row(visibleList(orders), 0));
        return Screens.follow(BuyCryptoDetailActivity.class, WAIT);
    }

    private static RecyclerView list(Activity a) {
        // Takes the first RecyclerView found in the window's view tree; on screens with nested
        // lists this is the outer one.
        RecyclerView rv = Screens.first(a.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull("a list on " + a, rv);
        return rv;
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or a subclass of it.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        View v = Screens.view(a, id);
        // MeetBaseInputView content goes through setEditTextContent, and plain TextViews are set
        // directly. Screens.idle then lets text watchers and validation run before the caller
        // reads the views.
        if (v instanceof MeetBaseInputView) ((MeetBaseInputView) v).setEditTextContent(s);
        else ((TextView) v).setText(s);
        Screens.idle();
    }

    private static void confirmDialog() {
        // Waits until the latest dialog exists and is showing, then clicks its tv_positive button.
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing(), WAIT, "the confirmation");
        Dialog d = Screens.latestDialog();
        Screens.click(d.findViewById(R.id.tv_positive));
    }

    // ---------------------------------------------------------------- tests

    /** The products list, a term's buy page, refusals under the minimum and over the balance, then a subscription. */
    @Test
    public void subscribeToAnEarnProduct() throws Exception {
        // 1000 USDT lets the test reach both refusals: 5 falls under the minimum and 1500 goes
        // over the balance. The 300 subscription then succeeds.
        Accounts.User u = user(1000);
        EarnActivity earn = fromHome(Screens.toMain(), R.string.key_assets_earn_title, EarnActivity.class);
        RecyclerView products = list(earn);
        // The server offers three earn products, and row 0 is the USDT one.
        Screens.waitUntil(() -> rows(products) == 3, WAIT, "the earn products");
        View usdt = Screens.row(products, 0);
        Screens.click(usdt); // unfolds the USDT terms
        RecyclerView terms = Screens.first(usdt.findViewById(R.id.rv_earn_list), RecyclerView.class);
        Screens.click(Screens.row(terms, 0).findViewById(R.id.tv_subscribe)); // flexible, 6 %
        BuyEarnActivity buy = Screens.follow(BuyEarnActivity.class, WAIT);
        // The balance is formatted with a thousands separator, so 1000 shows as "1,000".
        Screens.waitUntil(() -> text(buy.getWindow().getDecorView(), R.id.tv_available).contains("1,000"), WAIT, "the balance");
        // Ticks the agreement before any amount is typed or submitted.
        Screens.click(Screens.view(buy, R.id.iv_agreement));

        type(buy, R.id.et_amount, "5");
        // An amount of 5 shows the inline warning as soon as it is typed, before any submit. The
        // toast comes from the submit itself.
        assertEquals(View.VISIBLE, Screens.view(buy, R.id.tv_illegality_info).getVisibility());
        Screens.click(Screens.view(buy, R.id.tv_submit));
        Screens.waitUntil(() -> Screens.toast().contains("minimum"), WAIT, "the refusal under the minimum");
        type(buy, R.id.et_amount, "1500");
        // Over the 1000 balance, the same warning line switches to the not-enough-asset text.
        assertEquals(buy.getString(R.string.key_earn_no_enough_asset), text(buy.getWindow().getDecorView(), R.id.tv_illegality_info));
        Screens.click(Screens.view(buy, R.id.tv_submit));
        Screens.waitUntil(() -> Screens.toast().contains("Insufficient"), WAIT, "the refusal over the balance");
        // Neither refused submit created a position on the server.
        assertTrue(EarnArea.positions(u).isEmpty());

        type(buy, R.id.et_amount, "300");
        Screens.click(Screens.view(buy, R.id.tv_submit));
        BuySuccessActivity done = Screens.follow(BuySuccessActivity.class, WAIT);
        RecyclerView info = Screens.view(done, R.id.rv_subscription_info);
        Screens.waitUntil(() -> rows(info) > 0, WAIT, "the subscription's dates");
        // Formats today in the JVM's default time zone. The assertion assumes the app shows the
        // date in that zone and that the test does not cross midnight.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(text(Screens.row(info, 0), R.id.tv_subscribe_date).startsWith(today)); // seconds, as the program reads them
        // 1000 - 300 = 700 stays in spot. The 300 becomes the user's only position, which is read
        // as element 0.
        assertEquals(700, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(300, EarnArea.positions(u).get(0).amount, 1e-9);
    }

    /** The Spot tab's Funds page offers "Savings x%" on a coin with an earn product; the tap opens its buy page. */
    @Test
    public void spotFundsOfferSavingsOnACoinWithAnEarnProduct() {
        user(100);
        // The Hawk key spot_local makes the Spot tab open on BTC_USDT, so the test does not have
        // to pick the pair; the wait below confirms BTC is shown.
        com.orhanobut.hawk.Hawk.put("spot_local", "BTC_USDT");
        MainActivity main = Screens.toMain();
        Screens.click(Screens.view(main, R.id.rb_deal));
        View spot = TradeSteps.INSTANCE.awaitFragment(main, SpotTradeFragment2.class).requireView();
        Screens.waitUntil(() -> TradeSteps.INSTANCE.text(spot.findViewById(R.id.tv_name_02)).contains("BTC"), WAIT, "BTC_USDT on the Spot tab");
        // Of the Spot tab's pagers, the one whose adapter has exactly two pages holds Funds at
        // index 1. get() throws if no such pager exists.
        TradeSteps.INSTANCE.all(spot, ViewPager.class, new java.util.ArrayList<>()).stream()
                .filter(vp -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2).findFirst().get().setCurrentItem(1);
        // v_coin may not exist until the page loads, so its null check comes before isShown.
        Screens.waitUntil(() -> spot.findViewById(R.id.v_coin) != null && spot.findViewById(R.id.v_coin).findViewById(R.id.tv_earn_savings).isShown(),
                WAIT, "the savings offer on BTC");
        View btc = spot.findViewById(R.id.v_coin);
        // The label reads the savings string, a space, and the rate with two decimals.
        assertEquals(main.getString(R.string.key_earn_savings) + " 2.50%", text(btc, R.id.tv_earn_savings));
        Screens.click(btc.findViewById(R.id.v_earn_ad));
        BuyEarnActivity buy = Screens.follow(BuyEarnActivity.class, WAIT);
        // The buy page gets the product term id as an int extra; 0 is only the fallback when the
        // extra is absent.
        assertEquals(202, buy.getIntent().getIntExtra(BuyEarnActivity.INSTANCE.getIntent_id(), 0)); // BTC's best term
    }

    /** On the wallet's Earn page, redeem part of a flexible position and a fixed one early; Earn's history shows both. */
    @Test
    public void redeemAndSeeTheHistory() {
        Accounts.User u = user(1000);
        // Subscriptions are made directly on the server, so the spot balance drops to 1000 - 300 -
        // 100 = 600 before any screen opens.
        EarnArea.subscribe(u, 101, 300);
        EarnArea.subscribe(u, 102, 100);
        MainActivity main = Screens.toMain();
        Screens.click(Screens.view(main, R.id.rb_wallet));
        // ntb_title_wallet is the wallet tab's tab bar, and tap picks its Earn tab by label.
        tap(wallet(main).getView().findViewById(R.id.ntb_title_wallet), R.string.key_assets_earn_title);

        Activity redeem = position(main, R.string.key_earn_flexible_savings);
        Screens.waitUntil(() -> text(redeem.getWindow().getDecorView(), R.id.tv_total).contains("300"), WAIT, "the position");
        type(redeem, R.id.redeem_input, "120");
        Screens.click(Screens.view(redeem, R.id.tv_redeem));
        confirmDialog();
        Screens.waitUntil(redeem::isFinishing, WAIT, "the flexible redemption");

        Activity early = position(main, R.string.key_earn_fixed_savings);
        Screens.waitUntil(() -> text(early.getWindow().getDecorView(), R.id.tv_total).contains("100"), WAIT, "the fixed position");
        // No amount is typed for the fixed position, so the early redemption covers its whole 100.
        Screens.click(Screens.view(early, R.id.tv_redeem));
        confirmDialog();
        Screens.waitUntil(early::isFinishing, WAIT, "the early redemption");
        // Spot is 600 after the subscriptions, plus 120 from the flexible position and 100 from
        // the early redemption, giving 820, written as 1000 - 300 + 120. EARN keeps the remaining
        // 300 - 120 = 180 of the flexible position.
        assertEquals(1000 - 300 + 120, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(180, AssetsArea.available(u, AssetsArea.EARN, "USDT"), 1e-9);

        // rb_main goes back to Home, whose Earn function leads to the history icon.
        Screens.click(Screens.view(main, R.id.rb_main));
        Screens.click(Screens.view(fromHome(main, R.string.key_assets_earn_title, EarnActivity.class), R.id.iv_right));
        FragmentActivity history = Screens.follow(EarnHistoryActivity.class, WAIT);
        // History page 0 lists the two subscriptions, and page 1 lists the two redemptions.
        Screens.waitUntil(() -> visibleRows(history) == 2, WAIT, "two subscriptions");
        page(history, 1);
        Screens.waitUntil(() -> visibleRows(history) == 2, WAIT, "two redemptions");
    }

    /** Opens the held position (its product labelled label) from the coin's row of the wallet's Earn page. */
    private static Activity position(MainActivity main, int label) {
        RecyclerView list = null;
        // Searches the wallet's child fragments for the Earn page's list. If several
        // EarnWalletFragments are present, the last one wins.
        for (Fragment f : wallet(main).getChildFragmentManager().getFragments()) if (f instanceof EarnWalletFragment) list = Screens.first(f.getView(), RecyclerView.class);
        // Copied into an effectively final local so the lambdas below can capture it.
        RecyclerView earn = list;
        Screens.waitUntil(() -> coinRow(earn) != null, WAIT, "the coin's row");
        // v_mask is clicked only while the positions list is hidden, so a row that is already open
        // is left as it is.
        if (coinRow(earn).findViewById(R.id.rv_coin_earn_list).getVisibility() != View.VISIBLE) {
            Screens.click(coinRow(earn).findViewById(R.id.v_mask)); // unfolds the coin's positions
        }
        tap(coinRow(earn).findViewById(R.id.rv_coin_earn_list), label);
        return Screens.follow(RedeemActivity.class, WAIT);
    }

    private static Fragment wallet(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof WalletFragment) return f;
        throw new AssertionError("no wallet tab");
    }

    private static View coinRow(RecyclerView earn) {
        // A coin row is the first row that holds v_mask. Rows without it are skipped, and null
        // keeps the caller's wait polling.
        for (int i = 0; i < rows(earn); i++) if (Screens.row(earn, i).findViewById(R.id.v_mask) != null) return Screens.row(earn, i);
        return null;
    }

    /** The list of the page a tabbed screen shows, or null. */
    private static RecyclerView visibleList(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Pager pages beside the current one can also be resumed and have views. The
            // visibility hint together with isShown narrows the choice to the page in front.
            if (f.isResumed() && f.getView() != null && f.getUserVisibleHint()) {
                RecyclerView rv = Screens.first(f.getView(), RecyclerView.class);
                if (rv != null && rv.isShown()) return rv;
            }
        }
        return null;
    }

    private static int visibleRows(FragmentActivity a) {
        RecyclerView rv = visibleList(a);
        // -1 means no list is visible yet. It never equals a row count that a wait expects.
        return rv == null ? -1 : rows(rv);
    }

    /** Swipes the pager of a tabbed screen to a page. */
    private static void page(Activity a, int index) {
        // Sets the page directly rather than swiping; idle lets the new page attach and start
        // loading.
        androidx.viewpager.widget.ViewPager vp = Screens.view(a, R.id.vp_content_viewpager);
        vp.setCurrentItem(index);
        Screens.idle();
    }

    /** Home's Coupons opens the coupons (through the OPEN_PAGE "coupon" event); a bonus's details, claimed, then used: Main shows futures. */
    @Test
    public void claimAndUseABonus() {
        user(0);
        MainActivity main = Screens.toMain();
        tap(Screens.view(main, R.id.rv_home_fun), R.string.key_futures_voucher_coupons);
        CouponsActivity coupons = Screens.follow(CouponsActivity.class, WAIT);
        RecyclerView rv = list(coupons);
        // Two bonuses are offered. Row 0 is the one whose details are opened, claimed and used.
        Screens.waitUntil(() -> rows(rv) == 2, WAIT, "the offered bonuses");
        RecyclerView lines = Screens.row(rv, 0).findViewById(R.id.rv_coupon_info); // each line's row is the TextView its adapter casts it to
        assertEquals("Amount: 10.00 USDT", ((TextView) Screens.row(lines, 0)).getText().toString());
        Screens.click(Screens.row(rv, 0).findViewById(R.id.v_left_click)); // its details
        // The details dialog lists three lines.
        assertEquals(3, rows(Screens.latestDialog().findViewById(R.id.rv_detail_list)));
        Screens.latestDialog().dismiss();
        Screens.click(Screens.row(rv, 0).findViewById(R.id.tv_trade)); // Claim
        // After Claim the list reloads; the wait requires both rows again and row 0's button
        // reading "Use".
        Screens.waitUntil(() -> rows(rv) == 2 && "Use".contentEquals(((TextView) Screens.row(rv, 0).findViewById(R.id.tv_trade)).getText()),
                WAIT, "the claimed bonus");
        Screens.click(Screens.row(rv, 0).findViewById(R.id.tv_trade)); // Use
        // Use finishes the coupons screen at once, within the click.
        assertTrue(coupons.isFinishing());
        // Hands the coupons screen's result back to Main. The wait then checks that a visible
        // NewFuturesFragment appears.
        Screens.returnResult(coupons);
        Screens.waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewFuturesFragment && f.isVisible()) return true;
            }
            return false;
        }, WAIT, "the futures tab");
    }

    /** Buying crypto: a provider's quote, the order, its checkout page in WebActivity, paid there; the coins arrive. */
    @Test
    public void buyCryptoThroughAProvider() throws Exception {
        Accounts.User u = user(0);
        Activity more = fromHome(Screens.toMain(), R.string.key_common_more, HomeFunServiceActivity.class);
        BuyCryptoActivity buy = buyCrypto(more);
        RecyclerView channels = (RecyclerView) Screens.view(buy, R.id.rv_channel);
        // Three providers are listed by default.
        Screens.waitUntil(() -> rows(channels) == 3, WAIT, "the providers");
        type(buy, R.id.et_spend, "100"); // USD, first coin, first provider
        Screens.click(Screens.view(buy, R.id.tv_confirm));
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().findViewById(R.id.iv_terms) != null,
                WAIT, "the order confirmation");
        Dialog d = Screens.latestDialog();
        Screens.click(d.findViewById(R.id.iv_terms)); // the provider's disclaimer
        Screens.click(d.findViewById(R.id.tv_confirm_dialog_confirm));
        // Confirming creates the order and finishes Buy crypto, passing the order as the "result"
        // extra read below.
        Screens.waitUntil(buy::isFinishing, WAIT, "the order");
        BuyCryptoCreateOrderData order = (BuyCryptoCreateOrderData) org.robolectric.Shadows.shadowOf(buy).getResultIntent().getSerializableExtra("result");
        Screens.returnResult(buy); // the services page opens the order's checkout page
        Activity checkout = Screens.follow(WebActivity.class, WAIT);

        // POSTs an empty body to the order's URL, as paying on the checkout page would. A 200
        // response means it was accepted.
        HttpURLConnection c = (HttpURLConnection) new URL(order.getUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        // Coins credited to spot; the check allows the amount to be below the 100 spent.
        assertTrue(AssetsArea.available(u, AssetsArea.SPOT, "USDT") > 90);

        // its orders: back on the services page, Buy crypto's record icon opens the fiat history; a row opens the order's detail
        checkout.finish();
        // The number on the detail screen must match getOrderNo of the order created above.
        assertEquals(order.getOrderNo(), text(onlyOrderDetail(buyCrypto(more)).getWindow().getDecorView(), R.id.tv_order_id));
    }

    /** A provider the program has no entry for is left out of Buy crypto's list, the known one is selected and quoted; an order of it opens its detail. */
    @Test
    public void buyCryptoLeavesOutAnUnknownProvider() {
        user(0);
        // Replaces the providers answer with two providers. The assertion below shows that the
        // list keeps only one of them.
        StandIn.router().on("/api/v1/third/getSource", q -> List.of(
                Map.of("name", "Mercuryo", "price", "100", "coin_min", "0.3", "coin_max", "100", "fiat_min", "30", "fiat_max", "10000", "select", false),
                Map.of("name", "Banxa", "price", "100", "coin_min", "0.3", "coin_max", "150", "fiat_min", "30", "fiat_max", "15000", "select", false)));
        // The history answer holds a single order, 880001, so onlyOrderDetail finds exactly one
        // row.
        StandIn.router().on("/api/v1/user/third/getOrderHistory", q -> Map.of("total", 1, "data", List.of(Api.obj("currency", "USD",
                "ecurrency", "USDT", "create_time", "2026-12-01 10:00:00", "crypto_amount", "99", "status", "1", "address", "",
                "source", "Mercuryo", "fee", "1", "price", "1", "amount", "100", "order_id", "880001"))));
        try {
            BuyCryptoActivity buy = buyCrypto(fromHome(Screens.toMain(), R.string.key_common_more, HomeFunServiceActivity.class));
            RecyclerView channels = Screens.view(buy, R.id.rv_channel);
            Screens.waitUntil(() -> rows(channels) > 0, WAIT, "the providers");
            type(buy, R.id.et_spend, "100"); // the first provider is selected
            Screens.click(Screens.view(buy, R.id.tv_confirm));
            Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().findViewById(R.id.iv_terms) != null,
                    WAIT, "the order confirmation");
            // Checked after the quote dialog appears, so the list has settled by then.
            assertEquals(1, rows(channels));
            Screens.latestDialog().dismiss();
            assertEquals("880001", text(onlyOrderDetail(buy).getWindow().getDecorView(), R.id.tv_order_id));
        } finally {
            // Re-registers the usual Buy crypto handlers so later tests get the default providers
            // and history, even when an assertion above fails.
            BuyCryptoArea.register(StandIn.router());
        }
    }

    /** Buying crypto's deposit gate (URL_USER_LIMIT): the coin's deposit page opens, or the KYC prompt while KYC is not done. */
    @Test
    public void buyCryptoDepositGate() {
        Accounts.User u = user(0);
        BuyCryptoActivity buy = buyCrypto(fromHome(Screens.toMain(), R.string.key_common_more, HomeFunServiceActivity.class));
        Screens.waitUntil(() -> rows(Screens.view(buy, R.id.rv_channel)) == 3, WAIT, "the providers");
        Screens.click(Screens.view(buy, R.id.tv_deposit));
        // Before the change below, deposit opens RechargeActivity, and buy stays underneath for
        // the second tap.
        Screens.follow(RechargeActivity.class, WAIT);
        // Changing the user's server-side data between the taps makes the next limit check answer
        // differently without reopening the screen.
        u.data.put("kyc_limit", 1); // KYC not submitted
        Screens.click(Screens.view(buy, R.id.tv_deposit));
        // The prompt is recognised by its tv_content text matching the complete-KYC string.
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().findViewById(R.id.tv_content) != null
                && buy.getString(R.string.key_personal_complete_kyc).contentEquals(text(Screens.latestDialog().getWindow().getDecorView(), R.id.tv_content)),
                WAIT, "the KYC prompt");
    }
}

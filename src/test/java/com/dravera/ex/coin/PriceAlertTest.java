/*
 * Checks a logged-in user's price alerts on the spot K-line against the alerts PriceAlertArea
 * holds for that user. Each test first calls KLineTest.openTopCoinChart(true) and only then reads
 * KLineTest.user, so that call must come first. Alerts are either created through the add dialog
 * and read back, or seeded in PriceAlertArea before the bell is tapped. Which seeded alerts exist
 * decides whether the bell opens the add dialog or the manage list. Lists are laid out by hand so
 * their rows can be clicked.
 */
package com.dravera.ex.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.alert.ManagePriceAlertActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.view.bic.TipView;
import com.dravera.klinelib.KLineChartView;

import org.junit.Test;

import java.util.List;

import standin.Accounts;
import standin.PriceAlertArea;
import standin.StandIn;

/** Price alerts of a logged-in user from the spot K-line: the add dialog, the chart's lines, the manage list. */
public class PriceAlertTest extends ProgramTest {

    private static Dialog shownDialog() {
        Dialog d = Screens.latestDialog();
        // Fails at once when no dialog is up, so the caller always gets a showing dialog.
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog is showing");
        return d;
    }

    private static void typePrice(Dialog d, String price) {
        // The price field is the first EditText under et_price.
        EditText et = Screens.first(d.findViewById(R.id.et_price), EditText.class);
        et.setText(price);
        // Runs pending main-looper work so anything posted in response to the new text has
        // happened before the next click.
        Screens.idle();
    }

    @Test
    public void bellAddsAnAlertRefusingAnEmptyPriceAndTheChartDrawsItsLine() {
        SpotKChartActivity chart = KLineTest.openTopCoinChart(true);
        Accounts.User u = Login.account(KLineTest.user);
        String symbol = chart.getIntent().getStringExtra("name");
        Screens.click(Screens.view(chart, R.id.iv_price_alert));
        // The wait requires et_price in the latest dialog, so a dialog without that field does not
        // end it.
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
                && Screens.latestDialog().findViewById(R.id.et_price) != null, 10_000, "the add alert dialog");
        Dialog d = shownDialog();
        // the price starts at the last price; an empty one is refused before any request
        String last = Screens.first(d.findViewById(R.id.et_price), EditText.class).getText().toString();
        // The prefilled price must parse as a positive number.
        assertTrue(Double.parseDouble(last) > 0);
        typePrice(d, "");
        Screens.click(d.findViewById(R.id.tv_save_alert));
        Screens.idle(500);
        assertTrue(d.isShowing());
        assertEquals(chart.getString(R.string.error), Screens.toast());
        // PriceAlertArea is still empty, which confirms nothing was stored.
        assertTrue(PriceAlertArea.of(u).isEmpty());

        typePrice(d, "123.5");
        Screens.click(d.findViewById(R.id.tv_save_alert));
        Screens.waitUntil(() -> !d.isShowing(), 10_000, "the dialog to close after saving");
        List<PriceAlertArea.Alert> alerts = PriceAlertArea.of(u);
        assertEquals(1, alerts.size());
        assertEquals(symbol, alerts.get(0).symbol);
        // The threshold is kept exactly as typed, as a string.
        assertEquals("123.5", alerts.get(0).threshold);
        assertEquals(3, alerts.get(0).triggerType); // Reaches, the dialog's first type
        assertEquals(1, alerts.get(0).frequency);
        KLineChartView view = KLineTest.chartView(chart);
        Screens.waitUntil(() -> view.getPriceAlertList().size() == 1, 10_000, "the alert line on the chart");
        // The line on the chart carries the stored alert's id.
        assertEquals(alerts.get(0).id, view.getPriceAlertList().get(0).getId());
    }

    @Test
    public void manageListTogglesAndDeletesTheAlertsOfThePair() {
        SpotKChartActivity chart = KLineTest.openTopCoinChart(true);
        Accounts.User u = Login.account(KLineTest.user);
        String symbol = chart.getIntent().getStringExtra("name");
        // A bizType 1 alert at 1.5 on the chart's pair. The returned object is read later for
        // status and threshold, so it reflects the changes made through the screens.
        PriceAlertArea.Alert spot = PriceAlertArea.add(u, 1, symbol, "1.5");
        // with spot alerts only, the spot bell opens the manage list of the pair
        Screens.click(Screens.view(chart, R.id.iv_price_alert));
        ManagePriceAlertActivity manage = Screens.follow(ManagePriceAlertActivity.class, 10_000);
        // A bizType 2 alert on a contract, added after the list opened. Exactly one row then shows
        // the list holds only this pair's alert.
        PriceAlertArea.add(u, 2, StandIn.market().contracts.values().iterator().next().symbol, "50000");
        Screens.waitUntil(() -> {
            RecyclerView rv = manage.findViewById(R.id.rv_coin_list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1;
        }, 10_000, "the pair's alert in the list");
        RecyclerView inner = manage.findViewById(R.id.rv_coin_list);
        View row = rows(inner).get(0);
        Screens.click(row.findViewById(R.id.iv_switch));
        // Switching the alert off sets its status to 2.
        Screens.waitUntil(() -> spot.status == 2, 10_000, "the alert switched off");
        // a tap on the alert opens it for editing: a new price is saved
        Screens.click(rows(inner).get(0));
        Dialog d = shownDialog();
        assertEquals("1.5", Screens.first(d.findViewById(R.id.et_price), EditText.class).getText().toString());
        typePrice(d, "2.5");
        Screens.click(d.findViewById(R.id.tv_save_alert));
        Screens.waitUntil(() -> "2.5".equals(spot.threshold), 10_000, "the edited price");
        d.dismiss();
        // the list is fetched again after the edit (a fetch resets the selection)
        Screens.waitUntil(() -> com.dravera.ex.deal.TradeSteps.INSTANCE.all(rows(inner).get(0), android.widget.TextView.class, new java.util.ArrayList<>())
                .stream().anyMatch(t -> t.getText().toString().contains("2.5")), 10_000, "the list showing the edited price");

        // edit mode: select the pair's alerts, delete them
        Screens.click(Screens.view(manage, R.id.bic_title).findViewById(R.id.tv_right));
        Screens.click(Screens.view(manage, R.id.ll_delete));
        Screens.click(Screens.view(manage, R.id.tv_delete));
        // Waits until no bizType 1 alert is left. The contract alert must survive as the only one.
        Screens.waitUntil(() -> PriceAlertArea.of(u).stream().noneMatch(a -> a.bizType == 1), 10_000, "the spot alert deleted");
        assertEquals(1, PriceAlertArea.of(u).size());
    }

    private static int symbolLimit(ManagePriceAlertActivity manage) {
        try {
            java.lang.reflect.Field f = ManagePriceAlertActivity.class.getDeclaredField("symbolUpperLimit");
            f.setAccessible(true);
            // Reads the private symbolUpperLimit field. Any reflection failure becomes an
            // AssertionError, so the caller needs no throws clause.
            return f.getInt(manage);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<View> rows(RecyclerView rv) {
        // Lays the list out at 1080 by up to 4000 px and returns the child rows in screen order.
        // Rows below that height are not included.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    @Test
    public void aPairAtItsAlertLimitIsRefused() {
        SpotKChartActivity chart = KLineTest.openTopCoinChart(true);
        Accounts.User u = Login.account(KLineTest.user);
        String symbol = chart.getIntent().getStringExtra("name");
        // Five alerts with thresholds "1" to "5" fill the pair up to its limit. The contract alert
        // is extra and must not count against it.
        for (int i = 1; i <= 5; i++) PriceAlertArea.add(u, 1, symbol, String.valueOf(i));
        PriceAlertArea.add(u, 2, StandIn.market().contracts.values().iterator().next().symbol, "50000");
        Screens.click(Screens.view(chart, R.id.iv_price_alert));
        ManagePriceAlertActivity manage = Screens.follow(ManagePriceAlertActivity.class, 10_000);
        Screens.waitUntil(() -> {
            RecyclerView rv = manage.findViewById(R.id.rv_coin_list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5;
        }, 10_000, "the pair's five alerts");
        Screens.waitUntil(() -> symbolLimit(manage) == 5, 10_000, "the limitation answer"); // asked beside the list
        // the add dialog tells the limit (5 a pair, from the limitation answer); the server refuses a sixth
        Screens.click(Screens.view(manage, R.id.tv_add_btn));
        Dialog d = shownDialog();
        TipView tip = d.findViewById(R.id.tp_error);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip is the limit string with "5" filled in.
        assertTrue(Screens.first(tip, android.widget.TextView.class).getText().toString()
                .equals(manage.getString(R.string.key_market_pricealert_symbol_limit, "5")));
        Screens.click(d.findViewById(R.id.tv_save_alert));
        Screens.waitUntil(() -> Screens.toast().contains("5 price alerts"), 10_000, "the server's refusal");
        assertTrue(d.isShowing());
        // Still five spot alerts plus the contract one: the sixth was not stored.
        assertEquals(6, PriceAlertArea.of(u).size());
    }
}

package com.dravera.ex.person_center.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.deal.history.SpotHistoryRecordActivity;
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail.WithdrawalDetailActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.transfer.TransferActivity;
import com.dravera.ex.person_center.asset.address.manager.ManagerAddressActivity;
import com.dravera.ex.person_center.asset.recharge.RechargeActivity;
import com.dravera.ex.person_center.asset.tibi.chain.TibiActivity2;
import com.dravera.ex.person_center.asset.tibi.internal.WithDrawInternalActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData;
import com.google.gson.Gson;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Accounts;
import standin.AssetsArea;

/**
 * The assets jobs against the server's stand-in, through their screens: the wallet tab, deposit,
 * on-chain and internal withdrawals, withdrawal addresses, transfers and the asset history.
 */
public class AssetsTest extends ProgramTest {
    private static final String FUND_PASSWORD = "Fund#2468";
    private static final long WAIT = 8000;

    // ---------------------------------------------------------------- helpers

    /** A registered user; secure: a Google authenticator and a fund password, as withdrawing needs. */
    private static Accounts.User user(boolean secure) {
        Accounts.User u = Accounts.register("assets" + System.nanoTime() + "@mail.example", null, Login.PASSWORD);
        if (secure) {
            u.googleSecret = Accounts.newGoogleSecret();
            u.data.put("fund_password", FUND_PASSWORD);
        }
        return u;
    }

    /** Coins arriving from the chain at the user's deposit address of the network. */
    private static void fund(Accounts.User u, String network, double amount) {
        String[] a = AssetsArea.depositAddress(u, network).split(":");
        AssetsArea.deposit(a[0], a.length > 1 ? a[1] : null, amount);
    }

    private static Activity open(Class<? extends Activity> cls, String extra, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (value instanceof String) i.putExtra(extra, (String) value);
        else if (value != null) i.putExtra(extra, (java.io.Serializable) value);
        return Screens.launch(i);
    }

    /** Text of the toast shown last (the program's toasts carry their own view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() == null) return String.valueOf(ShadowToast.getTextOfLatestToast());
        TextView tv = Screens.first(t.getView(), TextView.class);
        return tv == null ? "" : tv.getText().toString();
    }


    /** The showing dialog, shown last, that holds the view (a loading dialog may be shown after it). */
    private static Dialog with(int id) {
        java.util.List<Dialog> ds = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null) return ds.get(i);
        }
        return null;
    }

    private static void waitTo(java.util.function.BooleanSupplier c, String what) {
        try {
            Screens.waitUntil(c, WAIT, what);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (last toast: " + toast() + ")");
        }
    }

    private static Dialog dialog() {
        Dialog d = Screens.latestDialog();
        assertNotNull("a dialog is shown", d);
        assertTrue("the dialog is showing", d.isShowing());
        return d;
    }

    /** Taps the index-th row of the list in the dialog shown last (a picker). */
    private static void pick(int index) {
        RecyclerView rv = Screens.first(dialog().getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(rv);
        Screens.click(Screens.row(rv, index));
    }

    private static void type(Activity a, int inputId, String text) {
        MeetBaseInputView in = Screens.view(a, inputId);
        in.setEditTextContent(text);
        Screens.idle();
    }

    /**
     * The verification step: fund password (when asked), the e-mail code the stand-in "sends" for
     * the step's use_type (asked for with the field's button) and the Google code, then submit.
     */
    private static void verify(Accounts.User u, String useType) {
        Dialog d = with(R.id.xi_google);
        assertNotNull("the verification", d);
        View pwd = d.findViewById(R.id.et_verification_funding_pwd);
        if (pwd != null) ((MeetBaseInputView) pwd).setEditTextContent(FUND_PASSWORD);
        View email = d.findViewById(R.id.xi_email);
        assertEquals("the e-mail code is asked for", View.VISIBLE, email.getVisibility());
        View fun = email.findViewById(R.id.tv_fun);
        while (!fun.hasOnClickListeners()) fun = (View) fun.getParent();
        Screens.click(fun);
        waitTo(() -> Accounts.sentCode(u.email, useType) != null, "the e-mail code");
        ((MeetBaseInputView) email).setEditTextContent(Accounts.sentCode(u.email, useType));
        ((MeetBaseInputView) d.findViewById(R.id.xi_google)).setEditTextContent(Accounts.googleCode(u.googleSecret, u.id));
        Screens.click(d.findViewById(R.id.tv_confirm_dialog_confirm));
    }

    private static String text(Activity a, int id) {
        return ((TextView) Screens.view(a, id)).getText().toString();
    }

    /** Sends what the withdraw screen holds: amount, confirmation, verification; the screen closes. */
    private static void send(Accounts.User u, Activity a, String amount) {
        type(a, R.id.et_amount, amount);
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        waitTo(() -> with(R.id.tv_confirm_dialog_confirm) != null, "the withdrawal confirmation");
        Screens.click(with(R.id.tv_confirm_dialog_confirm).findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.waitUntil(() -> with(R.id.xi_google) != null, WAIT, "the verification");
        verify(u, "7");
        waitTo(a::isFinishing, "the withdrawal sent");
    }

    /** An on-chain withdrawal screen for USDT on TRC20 with an outside address typed in. */
    private static Activity withdrawScreen(String address) {
        Activity a = open(TibiActivity2.class, "extra_key_asset_name", "USDT");
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing(), WAIT, "the network picker");
        pick(0);
        type(a, R.id.et_address, address);
        return a;
    }

    // ---------------------------------------------------------------- jobs

    /** 1. The Assets tab: every account's value, the spot page, hiding balances. */
    @Test
    public void walletTabShowsTheAccounts() {
        Accounts.User u = user(false);
        fund(u, "USDT-TRC20", 250);
        AssetsArea.credit(u, AssetsArea.FUTURES, "USDT", 40);
        Login.logIn(u);
        MainActivity main = (MainActivity) Screens.launch(MainActivity.class);
        Screens.click(Screens.view(main, R.id.rb_wallet));
        Screens.waitUntil(() -> text(main, R.id.tv_overview_item_currency).length() > 0
                && main.findViewById(R.id.tv_total) != null && text(main, R.id.tv_total).contains("290"), WAIT,
                "the overview's total of spot and futures");
        Screens.click(Screens.view(main, R.id.iv_hide));
        assertFalse(text(main, R.id.tv_total).contains("290"));
        Screens.shot(main, new File("target/screens/wallet_overview.png"));
    }

    /** 2. Deposit: pick the network, the address is made, copied; coins sent to it arrive. */
    @Test
    public void depositShowsTheAddressAndCoinsArrive() {
        Accounts.User u = user(false);
        Login.logIn(u);
        Activity a = open(RechargeActivity.class, "extra_key_asset_name", "USDT");
        Screens.waitUntil(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing(), WAIT, "the network picker");
        pick(0);
        Screens.click(Screens.view(a, R.id.ll_first_deposit));
        String address = AssetsArea.depositAddress(u, "USDT-TRC20");
        Screens.waitUntil(() -> address.equals(text(a, R.id.tv_deposit_address)), WAIT, "the deposit address");
        Screens.click(Screens.view(a, R.id.iv_copy_address));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, cm.getPrimaryClip().getItemAt(0).getText().toString());
        AssetsArea.deposit(address, null, 75);
        assertEquals(75, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** 3. On-chain withdrawal: too much and a bad address are refused; then sent with the codes. */
    @Test
    public void withdrawOnChain() {
        Accounts.User u = user(true);
        fund(u, "USDT-TRC20", 100);
        Login.logIn(u);
        Activity a = withdrawScreen("not-an-address");
        type(a, R.id.et_amount, "50");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        assertEquals(a.getString(R.string.key_assets_withdraw_error_memo), toast());
        String external = "T" + "9".repeat(33);
        type(a, R.id.et_address, external);
        type(a, R.id.et_amount, "150");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        assertEquals(a.getString(R.string.key_assets_withdraw_tips_insufficient_balance_1), toast());
        send(u, a, "50");
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(TibiActivity2.INSTANCE.getTIBI_STATUS(), false));
        assertEquals(50, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(50, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** 4. Internal withdrawal by UID: the other user's balance grows at once. */
    @Test
    public void withdrawInternallyToAnotherUser() {
        Accounts.User u = user(true);
        Accounts.User other = user(false);
        fund(u, "USDT-TRC20", 60);
        Login.logIn(u);
        Activity a = open(WithDrawInternalActivity.class, "extra_key_asset_name", "USDT");
        Screens.waitUntil(() -> text(a, R.id.tv_available).contains("60"), WAIT, "the asset");
        type(a, R.id.et_account_id, other.id);
        type(a, R.id.et_amount, "25");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        Screens.waitUntil(() -> with(R.id.tv_confirm_dialog_confirm) != null, WAIT, "the transfer confirmation");
        Screens.click(with(R.id.tv_confirm_dialog_confirm).findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.waitUntil(() -> with(R.id.xi_google) != null, WAIT, "the verification");
        verify(u, "7");
        waitTo(a::isFinishing, "the transfer sent");
        assertEquals(35, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(25, AssetsArea.available(other, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** 5. Withdrawal addresses: add one (with the code), it is listed, then deleted. */
    @Test
    public void withdrawalAddressesAddAndDelete() {
        Accounts.User u = user(true);
        Login.logIn(u);
        Activity list = open(ManagerAddressActivity.class, "network", trc20());
        Screens.click(Screens.view(list, R.id.iv_right));
        Activity add = Screens.follow(WAIT);
        Screens.waitUntil(() -> {
            Screens.click(Screens.view(add, R.id.ll_network));
            return Screens.latestDialog() != null && Screens.latestDialog().isShowing()
                    && Screens.first(Screens.latestDialog().getWindow().getDecorView(), RecyclerView.class) != null;
        }, WAIT, "the network picker");
        pick(0);
        String address = "T" + "8".repeat(33);
        type(add, R.id.et_address, address);
        type(add, R.id.et_label, "cold wallet");
        Screens.click(Screens.view(add, R.id.tv_go));
        waitTo(() -> with(R.id.xi_google) != null, "the verification");
        verify(u, "14");
        Screens.waitUntil(add::isFinishing, WAIT, "the address saved");
        Screens.returnResult(add);
        RecyclerView rv = Screens.view(list, R.id.rv_list);
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1
                && text(list, R.id.tv_address).equals(address), WAIT, "the saved address listed");
        Screens.click(rv.findViewHolderForAdapterPosition(1).itemView);   // row 0 is the list's tip
        Screens.click(Screens.view(list, R.id.iv_delete));
        Screens.click(with(R.id.tv_positive).findViewById(R.id.tv_positive));   // deleting every address asks first
        Screens.waitUntil(() -> ((java.util.List<?>) u.data.get("withdraw_addresses")).isEmpty(), WAIT, "the address deleted");
        ManagerAddressActivity m = (ManagerAddressActivity) list;
        Screens.waitUntil(() -> m.getChecked(true).isEmpty() && m.getChecked(false).isEmpty(), WAIT, "the list reloaded without it");
    }

    /** 6. Transfer spot to futures: both accounts change on the stand-in. */
    @Test
    public void transferSpotToFutures() {
        Accounts.User u = user(false);
        fund(u, "USDT-TRC20", 120);
        Login.logIn(u);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra(TransferActivity.OPEN.INTENT_ASSET, "USDT")
                .putExtra(TransferActivity.OPEN.TRANSFER_FROM, TransferActivity.TransferAccountType.spot)
                .putExtra(TransferActivity.OPEN.TRANSFER_TO, TransferActivity.TransferAccountType.future);
        Activity a = Screens.launch(i);
        Screens.waitUntil(() -> text(a, R.id.tv_available).contains("120"), WAIT, "the spot balance");
        type(a, R.id.input_amount, "45");
        Screens.click(Screens.view(a, R.id.tv_go));
        Screens.waitUntil(a::isFinishing, WAIT, "the transfer done");
        assertEquals(75, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(45, AssetsArea.available(u, AssetsArea.FUTURES, "USDT"), 1e-9);
    }

    /** 7. History: the deposit is listed; a submitted withdrawal is cancelled from its detail. */
    @Test
    public void historyListsTheDepositAndCancelsAWithdrawal() {
        Accounts.User u = user(true);
        fund(u, "USDT-TRC20", 90);
        Login.logIn(u);
        Activity h = open(SpotHistoryRecordActivity.class, SpotHistoryRecordActivity.EXTRA_HISTORY, SpotHistoryRecordActivity.HistoryType.Deposit);
        Screens.idle(200);
        Screens.waitUntil(() -> Screens.first(h.getWindow().getDecorView(), RecyclerView.class) != null
                && text(h, R.id.tv_number).contains("90"), WAIT, "the deposit listed");
        Screens.closeAll();
        Activity w = withdrawScreen("T" + "7".repeat(33));
        send(u, w, "30");
        long id = shadowOf(w).getResultIntent().getLongExtra(TibiActivity2.INSTANCE.getTIBI_ID(), -1);
        assertEquals(60, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        Intent di = new Intent(RuntimeEnvironment.getApplication(), WithdrawalDetailActivity.class)
                .putExtra(WithdrawalDetailActivity.WITHDRAWAL_ID_EXTRA, id);
        Activity detail = Screens.launch(di);
        Screens.waitUntil(() -> Screens.view(detail, R.id.tv_withdrawal_cancel).getVisibility() == View.VISIBLE, WAIT, "the cancel button");
        Screens.click(Screens.view(detail, R.id.tv_withdrawal_cancel));
        Screens.click(dialog().findViewById(R.id.tv_positive));
        Screens.waitUntil(() -> AssetsArea.available(u, AssetsArea.SPOT, "USDT") == 90, WAIT, "the withdrawal cancelled");
        assertEquals(0, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** A network as the asset detail describes it (the manager screen is opened with one). */
    private static NewAssetData.NewNetWorkData trc20() {
        return new Gson().fromJson("{\"name\":\"TRC20\",\"value\":\"USDT-TRC20\",\"has_memo\":0,\"asset_code\":\"USDT\","
                + "\"withdraw_status\":1,\"recharge_status\":1,\"is_show\":1,\"regex\":\"^T[1-9A-HJ-NP-Za-km-z]{33}$\"}",
                NewAssetData.NewNetWorkData.class);
    }
}

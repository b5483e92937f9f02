/*
 * Drives the asset screens end to end as a user would, with Accounts and AssetsArea holding the
 * server side. Each test registers a user and credits coins through a deposit address. It then
 * opens the Wallets tab, walks through pickers, dialogs and activities with Screens, and checks
 * the balances AssetsArea keeps. The helpers build on each other: walletTab logs in and opens the
 * tab, pickUsdt and withdraw follow the coin and method pickers, and pick and with find list
 * dialogs. send and verify carry a withdrawal through its confirmation and code dialogs. Every
 * wait is limited by WAIT, and waitTo adds the last toast to a timeout.
 */
package com.dravera.ex.person_center.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.coin.bitcoin.market.MarketsTest;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.deal.history.SpotHistoryRecordActivity;
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail.WithdrawalDetailActivity;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.transfer.TransferActivity;
import com.dravera.ex.person_center.asset.address.manager.ManagerAddressActivity;
import com.dravera.ex.person_center.asset.recharge.RechargeActivity;
import com.dravera.ex.person_center.asset.tibi.chain.TibiActivity2;
import com.dravera.ex.person_center.asset.tibi.internal.WithDrawInternalActivity;
import com.dravera.ex.person_center.others.share.ShareActivity2;
import com.dravera.ex.person_center.others.wallet.asset.WalletAssetFragment;
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import standin.Accounts;
import standin.AssetsArea;

/**
 * The assets against the server's stand-in, through their screens: the wallet tab, deposit,
 * on-chain and internal withdrawals, withdrawal addresses, transfers and the asset history.
 */
public class AssetsTest extends ProgramTest {
    /**
     * The fund password that user(true) stores in the account and that verify types into the
     * dialog; the two must stay equal.
     */
    private static final String FUND_PASSWORD = "Fund#2468";
    /**
     * Time limit in milliseconds for the waits in these tests.
     */
    private static final long WAIT = 8000;

    // ---------------------------------------------------------------- helpers

    /** A registered user; secure: a Google authenticator and a fund password, as withdrawing needs. */
    private static Accounts.User user(boolean secure) {
        // System.nanoTime makes each e-mail address different, so every call registers a new
        // account.
        Accounts.User u = Accounts.register("assets" + System.nanoTime() + "@mail.example", null, Login.PASSWORD);
        if (secure) {
            // verify needs both of these: it computes the Google code from googleSecret and types
            // FUND_PASSWORD when the dialog asks for it.
            u.googleSecret = Accounts.newGoogleSecret();
            u.data.put("fund_password", FUND_PASSWORD);
        }
        return u;
    }

    /** Coins arriving from the chain at the user's deposit address of the network. */
    private static void fund(Accounts.User u, String network, double amount) {
        // The deposit address may carry a second part after a colon, which goes to deposit as its
        // second argument; without a colon that argument is null.
        String[] a = AssetsArea.depositAddress(u, network).split(":");
        AssetsArea.deposit(a[0], a.length > 1 ? a[1] : null, amount);
    }

    /** The program started as a user starts it, u logged in, on the Wallets tab. */
    private static MainActivity walletTab(Accounts.User u) {
        Login.logIn(u);
        MainActivity main = Screens.toMain();
        // Switches to the Wallets tab by clicking its radio button.
        Screens.click(Screens.view(main, R.id.rb_wallet));
        return main;
    }

    /** The innermost list row under v that shows the text (a coin in a picker, a history entry). */
    private static View rowWith(View v, String label) {
        // Depth first, so a match deeper down wins over an outer one. A child is returned only
        // when its direct parent is a RecyclerView and it holds a view with the label, so views
        // outside lists are never returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i), inner = rowWith(c, label);
            if (inner != null) return inner;
            if (v instanceof RecyclerView && Screens.withText(c, label) != null) return c;
        }
        return null;
    }

    /** Taps a Wallets-tab action (deposit or withdraw) and then USDT in its coin picker. */
    private static Activity pickUsdt(MainActivity main, int action) {
        Screens.click(Screens.view(main, action));
        // Waits for the activity the click started, here the coin picker.
        Activity picker = Screens.follow(WAIT);
        View root = picker.getWindow().getDecorView();
        // The picker fills its list after it opens, so USDT is waited for before it is clicked.
        Screens.waitUntil(() -> rowWith(root, "USDT") != null, WAIT, "USDT in the coin picker");
        Screens.click(rowWith(root, "USDT"));
        return picker;
    }

    /** Wallets › Withdraw › USDT › the method (0 on-chain, 1 internal): the withdraw screen. */
    private static Activity withdraw(MainActivity main, int method) {
        Activity picker = pickUsdt(main, R.id.ll_withdraw_wallet);
        // The method list dialog appears over the picker, and choosing one of its rows finishes
        // the picker.
        pick(method);
        Screens.waitUntil(picker::isFinishing, WAIT, "the method chosen");
        // The withdraw screen is looked for only after the finished picker's result has been
        // returned.
        Screens.returnResult(picker);
        return Screens.follow(WAIT);
    }


    /** The showing dialog, shown last, that holds the view (a loading dialog may be shown after it). */
    private static Dialog with(int id) {
        // Searches newest first, so when several showing dialogs hold the id the latest wins. A
        // loading dialog on top without that id is passed over.
        java.util.List<Dialog> ds = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null) return ds.get(i);
        }
        return null;
    }

    /**
     * Wraps Screens.waitUntil with WAIT and adds the last toast to the failure message, so a
     * timed-out step shows what the screen said last.
     */
    private static void waitTo(java.util.function.BooleanSupplier c, String what) {
        try {
            Screens.waitUntil(c, WAIT, what);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (last toast: " + Screens.toast() + ")");
        }
    }

    /**
     * The newest dialog Screens knows of, asserted to exist and to still be showing before a test
     * clicks into it.
     */
    private static Dialog dialog() {
        Dialog d = Screens.latestDialog();
        assertNotNull("a dialog is shown", d);
        assertTrue("the dialog is showing", d.isShowing());
        return d;
    }

    /** Taps the index-th row of the list dialog shown last (method, network, address, term). */
    private static void pick(int index) {
        // Waits for any showing dialog that holds an rv_content list, then clicks its row at
        // index, counting from 0.
        waitTo(() -> with(R.id.rv_content) != null, "a list dialog");
        Screens.click(Screens.row(with(R.id.rv_content).findViewById(R.id.rv_content), index));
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
        // Finds the verification dialog by its Google field; the fund-password field is optional
        // and is filled only when the dialog has it.
        Dialog d = with(R.id.xi_google);
        assertNotNull("the verification", d);
        View pwd = d.findViewById(R.id.et_verification_funding_pwd);
        if (pwd != null) ((MeetBaseInputView) pwd).setEditTextContent(FUND_PASSWORD);
        View email = d.findViewById(R.id.xi_email);
        // The e-mail field must be visible, since the code is requested through its button.
        assertEquals("the e-mail code is asked for", View.VISIBLE, email.getVisibility());
        View fun = email.findViewById(R.id.tv_fun);
        while (!fun.hasOnClickListeners()) fun = (View) fun.getParent();
        Screens.click(fun);
        // Accounts holds a code for each e-mail and use type once the request arrives, so waiting
        // for it makes sure the request went out before the code is read.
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
        // The amount is typed before tv_withdraw is clicked. The confirmation dialog then leads to
        // the verification dialog, and the withdraw screen finishing marks the request as
        // accepted.
        type(a, R.id.et_amount, amount);
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        waitTo(() -> with(R.id.tv_confirm_dialog_confirm) != null, "the withdrawal confirmation");
        Screens.click(with(R.id.tv_confirm_dialog_confirm).findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.waitUntil(() -> with(R.id.xi_google) != null, WAIT, "the verification");
        // On-chain and internal withdrawals are both verified with use_type 7; saving an address
        // in withdrawalAddressesAddAndDelete uses 14.
        verify(u, "7");
        waitTo(a::isFinishing, "the withdrawal sent");
    }

    /** Wallets › Withdraw › USDT › on chain, TRC20, an outside address typed in. */
    private static Activity withdrawScreen(MainActivity main, String address) {
        // Method 0 is on chain, and pick(0) takes the first row of the network dialog that the
        // withdraw screen opens.
        Activity a = withdraw(main, 0);
        pick(0);
        type(a, R.id.et_address, address);
        return a;
    }

    // ---------------------------------------------------------------- tests

    /** The Wallets tab: every account's value, hiding balances. */
    @Test
    public void walletTabShowsTheAccounts() {
        Accounts.User u = user(false);
        // 250 in spot plus the 40 credited to futures gives the 290 the overview total must
        // contain.
        fund(u, "USDT-TRC20", 250);
        AssetsArea.credit(u, AssetsArea.FUTURES, "USDT", 40);
        MainActivity main = walletTab(u);
        // Waits for the currency label, the total view and the sum together, since the overview
        // fills in after its requests come back.
        Screens.waitUntil(() -> text(main, R.id.tv_overview_item_currency).length() > 0
                && main.findViewById(R.id.tv_total) != null && text(main, R.id.tv_total).contains("290"), WAIT,
                "the overview's total of spot and futures");
        // Hiding balances replaces the total, so 290 must no longer appear.
        Screens.click(Screens.view(main, R.id.iv_hide));
        assertFalse(text(main, R.id.tv_total).contains("290"));
    }

    /** Logging out leaves no spot total behind: a currency change after it does not bring it back. */
    @Test
    public void logOutLeavesNoSpotTotalBehind() {
        Accounts.User u = user(false);
        fund(u, "USDT-TRC20", 250);
        MainActivity main = walletTab(u);
        // Reaches the spot asset fragment inside the wallet fragment and keeps a reference to its
        // header's total view, so the same TextView is checked across the logout.
        WalletFragment wallet = MarketsTest.find(main.getSupportFragmentManager(), WalletFragment.class);
        WalletAssetFragment spot = MarketsTest.find(wallet.getChildFragmentManager(), WalletAssetFragment.class);
        TextView total = spot.getAdapter().getHeaderView().findViewById(R.id.tv_total);
        Screens.waitUntil(() -> total.getText().toString().contains("250"), WAIT, "the spot total");

        // Logs out directly through App, then posts a CHANGE_CURRENCY event as a currency change
        // would; the header must not get the 250 held before the logout back.
        App.getApp().logOutApi(false);
        Screens.idle();
        EventBus.getDefault().post(new BicMessage(MessageType.CHANGE_CURRENCY, App.getApp().getPriceType()));
        Screens.idle();
        assertFalse(total.getText().toString(), total.getText().toString().contains("250"));
    }

    /** Deposit: pick the network, the address is made, copied and shared; coins sent to it arrive. */
    @Test
    public void depositShowsTheAddressAndCoinsArrive() {
        Accounts.User u = user(false);
        Activity picker = pickUsdt(walletTab(u), R.id.ll_deposit_wallet);
        // On the deposit route the coin picker's result leads to RechargeActivity, where pick(0)
        // takes the first network.
        Screens.returnResult(picker);
        Activity a = Screens.follow(RechargeActivity.class, WAIT);
        pick(0);
        Screens.click(Screens.view(a, R.id.ll_first_deposit));
        // The address the screen must show is the one AssetsArea gives this user for USDT-TRC20.
        String address = AssetsArea.depositAddress(u, "USDT-TRC20");
        Screens.waitUntil(() -> address.equals(text(a, R.id.tv_deposit_address)), WAIT, "the deposit address");
        Screens.click(Screens.view(a, R.id.iv_copy_address));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon must put exactly the shown address on the clipboard.
        assertEquals(address, cm.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.click(Screens.view(a, R.id.tv_share));   // the page drawn into a picture to share
        Screens.follow(ShareActivity2.class, WAIT);
        // Coins sent to the address are credited right away, so 75 is the spot balance straight
        // after.
        AssetsArea.deposit(address, null, 75);
        assertEquals(75, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** On-chain withdrawal: too much and a bad address are refused; then sent with the codes. */
    @Test
    public void withdrawOnChain() {
        Accounts.User u = user(true);
        // With 100 funded, a malformed address with 50 and then a well-formed one with 150 are
        // each refused with their own toast before 50 goes through.
        fund(u, "USDT-TRC20", 100);
        Activity a = withdrawScreen(walletTab(u), "not-an-address");
        type(a, R.id.et_amount, "50");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        // A malformed address is refused with this toast.
        assertEquals(a.getString(R.string.key_assets_withdraw_error_memo), Screens.toast());
        // An address the screen accepts, so the next refusal can only come from the amount.
        String external = "T" + "9".repeat(33);
        type(a, R.id.et_address, external);
        type(a, R.id.et_amount, "150");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        // 150 exceeds the 100 funded.
        assertEquals(a.getString(R.string.key_assets_withdraw_tips_insufficient_balance_1), Screens.toast());
        send(u, a, "50");
        // The withdraw screen finishes with TIBI_STATUS set to true in its result intent.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(TibiActivity2.INSTANCE.getTIBI_STATUS(), false));
        assertEquals(50, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        // Sending 50 of 100 leaves 50 available and 50 frozen; cancelling the withdrawal in
        // historyListsTheDepositAndCancelsAWithdrawal frees it again.
        assertEquals(50, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /** Internal withdrawal by UID: the other user's balance grows at once. */
    @Test
    public void withdrawInternallyToAnotherUser() {
        Accounts.User u = user(true);
        Accounts.User other = user(false);
        fund(u, "USDT-TRC20", 60);
        // Row 1 of the method dialog leads to the internal withdrawal screen.
        Activity a = withdraw(walletTab(u), 1);
        assertTrue(a instanceof WithDrawInternalActivity);
        // Waits for the 60 funded to show as available before anything is typed.
        Screens.waitUntil(() -> text(a, R.id.tv_available).contains("60"), WAIT, "the asset");
        // The receiver is addressed by its account id.
        type(a, R.id.et_account_id, other.id);
        type(a, R.id.et_amount, "25");
        Screens.click(Screens.view(a, R.id.tv_withdraw));
        Screens.waitUntil(() -> with(R.id.tv_confirm_dialog_confirm) != null, WAIT, "the transfer confirmation");
        Screens.click(with(R.id.tv_confirm_dialog_confirm).findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.waitUntil(() -> with(R.id.xi_google) != null, WAIT, "the verification");
        verify(u, "7");
        waitTo(a::isFinishing, "the transfer sent");
        // 60 minus 25 leaves 35, and the receiver's spot account gets 25 straight away.
        assertEquals(35, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(25, AssetsArea.available(other, AssetsArea.SPOT, "USDT"), 1e-9);
    }

    /**
     * 5. Withdrawal addresses, from the withdraw screen's address book: add one verification-free
     * for good (the term dialog's second row, kept as such), it is listed, then deleted.
     */
    @Test
    public void withdrawalAddressesAddAndDelete() {
        Accounts.User u = user(true);
        // Starts on the on-chain withdraw screen with its first network, since the address book is
        // reached from there.
        Activity w = withdraw(walletTab(u), 0);
        pick(0);
        Screens.click(Screens.view(w, R.id.iv_select_address));
        // The address book opens as a dialog, and its iv_manager icon leads to the address list.
        waitTo(() -> with(R.id.iv_manager) != null, "the address book");
        Screens.click(with(R.id.iv_manager).findViewById(R.id.iv_manager));
        Activity list = Screens.follow(ManagerAddressActivity.class, WAIT);
        Screens.click(Screens.view(list, R.id.iv_right));
        Activity add = Screens.follow(WAIT);
        // Clicks ll_network again on each poll until a list dialog appears, so a click made before
        // the screen is ready does not stall the test.
        Screens.waitUntil(() -> {
            Screens.click(Screens.view(add, R.id.ll_network));
            return with(R.id.rv_content) != null;
        }, WAIT, "the network picker");
        pick(0);
        String address = "T" + "8".repeat(33);
        type(add, R.id.et_address, address);
        type(add, R.id.et_label, "cold wallet");
        // These two clicks open the term dialog whose row pick(1) then takes.
        Screens.click(Screens.view(add, R.id.iv_verify_address));
        Screens.click(Screens.view(add, R.id.tv_address_verify_change));
        pick(1);
        Screens.click(Screens.view(add, R.id.tv_go));
        waitTo(() -> with(R.id.xi_google) != null, "the verification");
        // Saving an address is verified with use_type 14.
        verify(u, "14");
        Screens.waitUntil(add::isFinishing, WAIT, "the address saved");
        // The list is checked only after the add screen's result has been returned to it.
        Screens.returnResult(add);
        RecyclerView rv = Screens.view(list, R.id.rv_list);
        // Waits for at least one row and for tv_address, the first address view the list holds, to
        // show the saved address.
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1
                && text(list, R.id.tv_address).equals(address), WAIT, "the saved address listed");
        // An address saved under the kept term is shown as verified.
        assertEquals(list.getString(R.string.key_personal_verified), text(list, R.id.tv_no_verified));
        Screens.click(rv.findViewHolderForAdapterPosition(1).itemView);   // row 0 is the list's tip
        Screens.click(Screens.view(list, R.id.iv_delete));
        Screens.click(with(R.id.tv_positive).findViewById(R.id.tv_positive));   // deleting every address asks first
        // The deletion is checked on the account's own data first, then on what the screen holds
        // after reloading.
        Screens.waitUntil(() -> ((java.util.List<?>) u.data.get("withdraw_addresses")).isEmpty(), WAIT, "the address deleted");
        ManagerAddressActivity m = (ManagerAddressActivity) list;
        Screens.waitUntil(() -> m.getChecked(true).isEmpty() && m.getChecked(false).isEmpty(), WAIT, "the list reloaded without it");
    }

    /** Transfer spot to futures: both accounts change on the stand-in. */
    @Test
    public void transferSpotToFutures() {
        Accounts.User u = user(false);
        // 120 funded; moving 45 leaves 75 in spot and puts 45 in futures.
        fund(u, "USDT-TRC20", 120);
        MainActivity main = walletTab(u);
        Screens.click(Screens.view(main, R.id.ll_transfer_wallet));
        Activity a = Screens.follow(TransferActivity.class, WAIT);
        Screens.waitUntil(() -> text(a, R.id.tv_available).contains("120"), WAIT, "the spot balance");
        type(a, R.id.input_amount, "45");
        // tv_go submits without a verification dialog, and the screen finishing marks the transfer
        // as done.
        Screens.click(Screens.view(a, R.id.tv_go));
        Screens.waitUntil(a::isFinishing, WAIT, "the transfer done");
        assertEquals(75, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        assertEquals(45, AssetsArea.available(u, AssetsArea.FUTURES, "USDT"), 1e-9);
    }

    /**
     * 7. A sent withdrawal opens its detail, where it is cancelled; the deposit screen's title icon
     * opens the history, which lists the deposit.
     */
    @Test
    public void historyListsTheDepositAndCancelsAWithdrawal() {
        Accounts.User u = user(true);
        // 90 funded and 30 withdrawn leaves 60; the cancel must bring back 90 with nothing frozen.
        fund(u, "USDT-TRC20", 90);
        MainActivity main = walletTab(u);
        Activity w = withdrawScreen(main, "T" + "7".repeat(33));
        send(u, w, "30");
        assertEquals(60, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9);
        Screens.returnResult(w);
        // The detail of the sent withdrawal is opened once the withdraw screen's result has been
        // returned.
        Activity detail = Screens.follow(WithdrawalDetailActivity.class, WAIT);
        // The cancel button is waited for, since it appears only after the detail has loaded.
        Screens.waitUntil(() -> Screens.view(detail, R.id.tv_withdrawal_cancel).getVisibility() == View.VISIBLE, WAIT, "the cancel button");
        Screens.click(Screens.view(detail, R.id.tv_withdrawal_cancel));
        Screens.click(dialog().findViewById(R.id.tv_positive));
        Screens.waitUntil(() -> AssetsArea.available(u, AssetsArea.SPOT, "USDT") == 90, WAIT, "the withdrawal cancelled");
        assertEquals(0, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 1e-9);
        // The detail is closed and its result returned before the Wallets tab is used again for
        // the deposit route.
        detail.finish();
        Screens.returnResult(detail);
        Screens.returnResult(pickUsdt(main, R.id.ll_deposit_wallet));
        Activity deposit = Screens.follow(RechargeActivity.class, WAIT);
        // The right icon of the deposit screen's title bar opens the spot history.
        Screens.click(Screens.view(deposit, R.id.bic_title).findViewById(R.id.iv_right));
        Activity h = Screens.follow(SpotHistoryRecordActivity.class, WAIT);
        // rowWith finds the history entry that shows +90, the deposit that fund made.
        Screens.waitUntil(() -> rowWith(h.getWindow().getDecorView(), "+90") != null, WAIT, "the deposit listed");
    }
}

/*
 * Shows one wallet asset's balances, the spot pairs that trade it, and an earn product, and hands
 * a deposit, withdraw or earn choice back to the caller as an activity result. onCreate reads the
 * asset code from the intent and asks the presenter for details. The presenter answers through
 * onDetail, onEarnDetail and onUserLimitCallback. onDetail fills the balance rows and starts a
 * once-per-second task that reloads the pair list while the screen is resumed. Deposit is checked
 * against the user's KYC limit, and withdraw against the withdraw-password and step settings. Each
 * of the three choices sets RESULT_OK with an asset code and an OptionType, then finishes.
 */
package com.dravera.ex.person_center.others.wallet.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.BaseFragment;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.data.limit.KycLimitState;
import com.dravera.ex.data.limit.LimitType;
import com.dravera.ex.data.limit.UserLimit;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.index.earn.EarnType;
import com.dravera.ex.index.earn.EarningsData;
import com.dravera.ex.index.earn.buy.BuyEarnActivity;
import com.dravera.ex.person.new_kyc.IdentityStatus;
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity;
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity;
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData;
import com.dravera.ex.person_center.others.wallet.risk.WithdrawRiskWarningActivity;
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.PriceType;
import com.dravera.ex.tools.utils.RateUtil;
import com.dravera.ex.tools.utils.ScreenUtil;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.widget.dialog.bic.KycCompleteTipDialog;
import com.dravera.ex.widget.dialog.bottom.custom.select.click.SelectWithdrawMethodDialog;
import com.ice.work.lib.base.CreatePresenter;
import com.valdanix.meet.util.ShapeUtil;
import com.valdanix.meet.util.StringUtil;
import com.valdanix.meet.util.TextViewUtil;
import com.valdanix.meet.util.blueutil.BlueTextFlag;
import com.valdanix.meet.util.blueutil.BlueTextUtil;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@CreatePresenter(WalletDetailPresenter2.class)
public class WalletDetailActivity extends BaseActivity<IWalletDetailView, WalletDetailPresenter2> implements IWalletDetailView, BaseRecyclerViewAdapter.OnItemClickListener<HomeCoin> {

    /**
     * Distinct request codes let onActivityResult tell the risk-warning, KYC-submit and review
     * screens apart.
     */
    private final int REQUEST_CODE_WITHDRAW_RISK = 82313;
    private final int REQUEST_CODE_KYC_SUBMIT_STATUS = 7001;
    private final int REQUEST_CODE_REVIEWING = 7002;

    private BicTitle bicTitle;
    private TextView tvDeposit;
    private SelectWithdrawMethodDialog withdrawMethodDialog;
    private TextView tvWithdraw;
    private LinearLayout clDetailParent;
    /**
     * Set by onDetail. Both button handlers and the withdraw dialog read it, and a null value
     * shows an error toast instead of going on.
     */
    private NewAssetData currentAssetData;
    private View vBottomPlace;

    private RecyclerView rvTrade;
    /**
     * Backing list shared with SpotTradeAdapter. It is only changed on the main thread.
     */
    private final List<HomeCoin> homeCoinList = new ArrayList<>();
    private SpotTradeAdapter spotTradeAdapter;
    private TextView tvTotalFlag;
    private TextView tvAvailableFlag;
    private TextView tvFrozenFlag;
    private TextView tvInOrderFlag;
    private TextView tvTradeFlag;
    private TextView tvEarnFlag;
    private TextView tvTotal;
    private TextView tvTotalDollar;
    private TextView tvAvailable;
    private TextView tvFrozen;
    private TextView tvInOrder;
    private View vLine;
    private LinearLayout llEarn;
    private TextView tvEarnAsset;
    private TextView tvAprMax;
    private TextView tvEarnType;

    /**
     * Both overloads start the screen for a result, so the caller receives the option type and
     * asset code set before finish.
     */
    public static void open(BaseFragment<?, ?> context, String assetName, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context.requireContext(), WalletDetailActivity.class);
        intent.putExtra("extra_key_asset_name", assetName);
        context.goToActivity(intent, requestCode);
    }

    public static void open(BaseActivity<?, ?> context, String assetName, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, WalletDetailActivity.class);
        intent.putExtra("extra_key_asset_name", assetName);
        context.goToActivity(intent, requestCode);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_walletdetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();

        this.clDetailParent = findViewById(R.id.ll_detail_parent);
        this.bicTitle = findViewById(R.id.bic_title);
        this.tvWithdraw = findViewById(R.id.tv_withdraw);
        this.tvDeposit = findViewById(R.id.tv_deposit);
        this.vBottomPlace = findViewById(R.id.ll_bottom);
        this.tvTotalFlag = findViewById(R.id.tv_total_flag);
        this.tvAvailableFlag = findViewById(R.id.tv_available_flag);
        this.tvFrozenFlag = findViewById(R.id.tv_frozen_flag);
        this.tvInOrderFlag = findViewById(R.id.tv_inorder_flag);
        this.vLine = findViewById(R.id.v_line);
        this.tvTradeFlag = findViewById(R.id.tv_trade);
        this.tvEarnFlag = findViewById(R.id.tv_earn);
        this.tvTotal = findViewById(R.id.tv_total);
        this.tvTotalDollar = findViewById(R.id.tv_total_dollar);
        this.tvAvailable = findViewById(R.id.tv_available);
        this.tvFrozen = findViewById(R.id.tv_frozen);
        this.tvInOrder = findViewById(R.id.tv_inorder);
        this.rvTrade = findViewById(R.id.rv_trade);
        this.llEarn = findViewById(R.id.ll_earn_product);
        this.tvEarnAsset = findViewById(R.id.tv_asset);
        this.tvAprMax = findViewById(R.id.tv_apr_max);
        this.tvEarnType = findViewById(R.id.tv_earn_type);

        // The asset code is required. Without it the screen finishes before the adapter, the
        // presenter request or the click listeners are set up.
        String stringExtra = getIntent().getStringExtra("extra_key_asset_name");
        if (TextUtils.isEmpty(stringExtra)) {
            showToast(getString(R.string.error), false);
            finish();
            return;
        }

        // Posted so the list has been laid out and getWidth returns its real size. For example, a
        // 1000px list at density 3 gives (1000 - 36) / 2 = 482px per card.
        rvTrade.post(() -> {
            spotTradeAdapter = new SpotTradeAdapter(WalletDetailActivity.this, homeCoinList, (rvTrade.getWidth() - ScreenUtil.dpToPx(WalletDetailActivity.this, 12)) / 2, setDefaultThemeIsLight(), WalletDetailActivity.this);

            rvTrade.setLayoutManager(new LinearLayoutManager(WalletDetailActivity.this, RecyclerView.HORIZONTAL, false));
            rvTrade.setAdapter(spotTradeAdapter);
        });

        // The presenter replies asynchronously through onDetail, and through onEarnDetail when an
        // earn product exists.
        getMvpPresenter().requestDetail(stringExtra);

        reloadTheme();

        tvWithdraw.setOnClickListener(v -> {
            if (currentAssetData == null) {
                showFailToastMsg(getString(com.dravera.ex.R.string.error));
                return;
            }
            UserInfo userInfo = App.getApp().getUserInfo();
            if (userInfo == null) {
                showToastMsg(getString(R.string.error));
                return;
            }
            // Any one of the three settings missing sends the user to the risk-warning screen. If
            // that screen returns go_withdraw = true, onActivityResult opens the method dialog.
            if (!userInfo.isSetWithdrawPwd() || !userInfo.isStepSet() || !userInfo.isStepOpen()) {//前往设置
                WithdrawRiskWarningActivity.Companion.open(WalletDetailActivity.this, currentAssetData.getAsset_code(), REQUEST_CODE_WITHDRAW_RISK);
            } else {
                selectWithdrawalMethodDialog();
            }
        });
        tvDeposit.setOnClickListener(v -> {
            if (currentAssetData == null) {
                showFailToastMsg(getString(com.dravera.ex.R.string.error));
                return;
            }
            // Deposit does not finish here. The limit check comes back through
            // onUserLimitCallback, which either returns the deposit choice or shows the KYC
            // dialog.
            getMvpPresenter().requestUserLimit();
        });
    }

    private void showVerifyDialog(boolean isAudit) {
        // Built once and reused. Its action opens the KYC detail screen, whose result is handled
        // under REQUEST_CODE_KYC_SUBMIT_STATUS.
        if (kycVerificationDialog == null) {
            kycVerificationDialog = new KycCompleteTipDialog(this, () -> IdentityVerificationDetailActivity.INSTANCE.open(WalletDetailActivity.this, REQUEST_CODE_KYC_SUBMIT_STATUS));
        }
        kycVerificationDialog.show(isAudit);
    }

    private void selectWithdrawalMethodDialog() {
        // The dialog and its listener are created on first use and kept for later withdraw taps.
        if (withdrawMethodDialog == null) {
            /** 选择提币方式 */
            withdrawMethodDialog = new SelectWithdrawMethodDialog(this, App.getApp().getIsLight(), new SelectWithdrawMethodDialog.SelectWithdrawalListener() {

                @Override
                public void showLoading(boolean isShow) {
                    WalletDetailActivity.this.showLoading(isShow);
                }

                @Override
                public void toKycCheck() {
                    IdentityVerificationDetailActivity.INSTANCE.open(WalletDetailActivity.this, REQUEST_CODE_KYC_SUBMIT_STATUS);
                }

                @Override
                public void onSelected(Boolean isChain) {
                    // Reads the asset the dialog itself holds rather than currentAssetData, since
                    // the dialog was shown with whichever asset was current at that time.
                    NewAssetData currentAsset = withdrawMethodDialog.getCurrentAsset();
                    if (currentAsset == null) {
                        showFailToastMsg(getString(R.string.error));
                        return;
                    }
                    Intent intent = new Intent();
                    // Stored inverted: choosing chain withdrawal stores false, and an internal
                    // transfer stores true.
                    intent.putExtra(EXTRA_KEY_DETAIL_WITHDRAWAL_INTERNAL, !isChain);
                    intent.putExtra("extra_key_asset_name", currentAsset.getAsset_code());
                    intent.putExtra(EXTRA_KEY_DETAIL_TYPE, WalletFragment.OptionType.Withdraw);

                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void showToast(String msg) {
                    showFailToastMsg(msg);
                }

            });
        }
        // Checked after the dialog exists, so a missing asset only shows a toast and leaves the
        // dialog built for later.
        if (currentAssetData == null) {
            showFailToastMsg(getString(com.dravera.ex.R.string.error));
            return;
        }

        withdrawMethodDialog.show(currentAssetData);
    }

    @Override
    public void onEarnDetail(String assetName, EarningsData.EarningItem earnData, boolean isFlexible, boolean isFixed) {
        llEarn.setVisibility(View.VISIBLE);
        tvEarnFlag.setVisibility(View.VISIBLE);

        // Tapping the earn card does not open BuyEarnActivity here. It returns the asset, the earn
        // saving id and OptionType.Earn to the caller.
        llEarn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("extra_key_asset_name", assetName);
            intent.putExtra(BuyEarnActivity.INSTANCE.getIntent_id(), earnData.getEarn_saving_id());
            intent.putExtra(EXTRA_KEY_DETAIL_TYPE, WalletFragment.OptionType.Earn);
            setResult(RESULT_OK, intent);
            finish();
        });


        // The rate is a fraction scaled to a percent, so 0.0525 becomes 5.25 before formatting and
        // gains a % sign.
        String aprString = StringUtil.getInstance().preStatics(earnData.getRate() * 100.0, 2, true);
        aprString = StringUtil.getInstance().plus(aprString, "%");

        String type;
        // When both kinds apply, the two localized names are joined with " | ". When neither
        // applies, the type view is hidden.
        if (isFlexible && isFixed) {
            String enumText = EarnType.Flexible.getEarnTypeName(this);
            String enumText2 = EarnType.Fixed.getEarnTypeName(this);
            type = StringUtil.getInstance().plus(enumText, " | ", enumText2);
        } else if (isFlexible) {
            type = EarnType.Flexible.getEarnTypeName(this);
        } else if (isFixed) {
            type = EarnType.Fixed.getEarnTypeName(this);
        } else {
            type = "";
        }

        tvEarnAsset.setText(assetName);
        if (TextUtils.isEmpty(type)) {
            tvEarnType.setVisibility(View.GONE);
        } else {
            tvEarnType.setVisibility(View.VISIBLE);
            tvEarnType.setText(type);
        }

        List<BlueTextFlag> blueTextFlags = new ArrayList<>();
        blueTextFlags.add(new BlueTextFlag(aprString, ContextCompat.getColor(this, com.ice.work.lib.R.color.ups_main), null));

        // Only the APR substring inside the localized "max APR" sentence is drawn in the ups_main
        // color.
        BlueTextUtil.INSTANCE.getInstance().setTextViewColors(tvAprMax, blueTextFlags, getString(R.string.key_common_apr_max, aprString));
    }

    @Override
    public void onUserLimitCallback(UserLimit userLimit) {
        // A null state means deposit is not limited, so the choice goes straight back to the
        // caller. Any other state shows the KYC dialog, in its under-review form only for
        // UnderReview.
        KycLimitState kycLimitState = userLimit.checkKycLimit(LimitType.Deposit);
        if (kycLimitState == null) {
            Intent intent = new Intent();
            intent.putExtra("extra_key_asset_name", currentAssetData.getAsset_code());
            intent.putExtra(EXTRA_KEY_DETAIL_TYPE, WalletFragment.OptionType.Deposit);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        showVerifyDialog(kycLimitState == KycLimitState.UnderReview);
    }


    @Override
    public void onDetail(NewAssetData assetData) {
        this.currentAssetData = assetData;
        // A null asset hides the deposit and withdraw bar and leaves the balance texts as they
        // were.
        if (assetData == null) {
            vBottomPlace.setVisibility(View.GONE);
        } else {
            vBottomPlace.setVisibility(View.VISIBLE);

            // Each amount arrives as a numeric string and is shown with the asset's own precision.
            // Other_freeze fills the Frozen row and freeze fills the In Order row.
            tvAvailable.setText(StringUtil.getInstance().formatDecimalToString(Double.parseDouble(assetData.getAvailable()), currentAssetData.getPrecision()));
            tvFrozen.setText(StringUtil.getInstance().formatDecimalToString(Double.parseDouble(assetData.getOther_freeze()), currentAssetData.getPrecision()));
            tvInOrder.setText(StringUtil.getInstance().formatDecimalToString(Double.parseDouble(assetData.getFreeze()), currentAssetData.getPrecision()));

            // Total is available + freeze + other_freeze. For example, 10 + 2 + 0.5 gives 12.5,
            // which is formatted the same way and then converted for the dollar line.
            double countResult = Double.parseDouble(assetData.getAvailable()) + Double.parseDouble(currentAssetData.getFreeze()) + Double.parseDouble(currentAssetData.getOther_freeze());
            tvTotal.setText(StringUtil.getInstance().formatDecimalToString(countResult, currentAssetData.getPrecision()));

            PriceType priceType = App.getApp().getPriceType();
            // Converts the total into the app's selected price type, rounded to that type's
            // precision.
            tvTotalDollar.setText(RateUtil.Companion.getINSTANCE().getUniformUsdStr(true, assetData.getAsset_code(), priceType, countResult, priceType.getPrecision()));

            // Starts at once and repeats every second on the executor. Each run re-queries the
            // pairs for this asset, but only while automaticData is true, that is, between
            // onResume and onPause.
            scheduledExecutorService.scheduleAtFixedRate(() -> {
                if (automaticData) {
                    List<HomeCoin> list = SpotCoinManager.INSTANCE.getInstance().querySpotAllList(assetData.getAsset_code());
                    // The list is cleared and refilled on the main thread, where the adapter reads
                    // it.
                    runOnUiThread(() -> {
                        homeCoinList.clear();
                        homeCoinList.addAll(list);
                        spotTradeAdapter.notifyDataSetChanged();
                    });
                }
            }, 0L, 1L, TimeUnit.SECONDS);

            bicTitle.setTitle(assetData.getAsset_code());
            bicTitle.setTitleImg(assetData.getAsset_icon());

            BgColorUtil.INSTANCE_2.updateSubmitUI(App.getContext(), tvDeposit, true);
            // The withdraw button gets a 6dp rounded fill from the light or dark
            // disable-background color. The click listener set in onCreate still handles its taps.
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio(App.getContext(), tvWithdraw, App.getApp().getIsLight() ? com.dravera.ex.R.color.bic_btn_disable_bg_color_light : com.dravera.ex.R.color.bic_btn_disable_bg_color_dark, ScreenUtil.dpToPx(App.getContext(), 6f));
        }
    }

    @Override
    public void onItemClick(HomeCoin item, int position) {
        // Opens the K-line chart for the tapped pair's symbol.
        SpotKChartActivity.INSTANCE.startKChartActivity(this, item.symbol);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_WITHDRAW_RISK: {
                if (resultCode == RESULT_OK && data != null) {
                    boolean withdraw = data.getBooleanExtra("go_withdraw", false);
                    if (withdraw) {
                        selectWithdrawalMethodDialog();
                    }
                }
                break;
            }
            case REQUEST_CODE_KYC_SUBMIT_STATUS: {
                if (resultCode == RESULT_OK && data != null) {
                    Serializable identityStatus = data.getSerializableExtra("verification_submit_status");
                    // Only a submission that ended in ReviewIng opens the confirmation screen. The
                    // result under REQUEST_CODE_REVIEWING falls through to the default case.
                    if (identityStatus instanceof IdentityStatus && identityStatus == IdentityStatus.ReviewIng) {//提交成功
                        AuthenticationShowActivity.INSTANCE.open(
                                WalletDetailActivity.this,
                                IdentityStatus.ReviewIng,
                                getString(R.string.key_personal_kyc_submitted_successfully_1) + "\n" + getString(R.string.key_personal_kyc_submitted_successfully_2),
                                getString(R.string.key_common_submitted_successfully),
                                getString(R.string.key_personal_got_it),
                                REQUEST_CODE_REVIEWING);
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Set on the main thread in onResume and onPause, and read by the scheduled task on an
     * executor thread.
     */
    private boolean automaticData = false;

    @Override
    protected void onPause() {
        super.onPause();
        automaticData = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        automaticData = true;
    }

    /**
     * Created with the activity, so it exists before onDetail schedules on it. It is shut down and
     * dropped in onDestroy.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(3);

    /**
     * Colors are picked once from the app-wide light or dark setting at creation, so a theme
     * change after that is not reflected here.
     */
    private void reloadTheme() {
        Boolean isLight = App.getApp().getIsLight();
        Context context = App.getContext();
        int textColorLight = ContextCompat.getColor(context, isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        int grayLightLight = ContextCompat.getColor(context, isLight ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color);
        int grayLight = ContextCompat.getColor(context, isLight ? R.color.bic_input_bg_color_light : R.color.bic_input_bg_color_dark);

        BgColorUtil.INSTANCE_2.setViewBgColor(context, clDetailParent, isLight);
        vLine.setBackgroundColor(grayLight);

        // Row labels share the grey color, and value texts share the main text color.
        TextViewUtil.INSTANCE.getInstance().setTextColor2(grayLightLight, tvTotalFlag, tvAvailableFlag, tvFrozenFlag, tvInOrderFlag, tvTradeFlag, tvEarnFlag);
        TextViewUtil.INSTANCE.getInstance().setTextColor2(textColorLight, tvTotal, tvAvailable, tvFrozen, tvInOrder, tvAprMax, tvEarnAsset, tvEarnType);

        tvWithdraw.setTextColor(ContextCompat.getColor(App.getContext(), isLight ? com.dravera.ex.R.color.bic_text_color_light : R.color.bic_text_color_dark));
        ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(this, llEarn, grayLight, ScreenUtil.dpToPx(this, 6f));
    }

    private Disposable kycCheckRequest;
    private KycCompleteTipDialog kycVerificationDialog;

    @Override
    protected void onDestroy() {
        if (kycCheckRequest != null) {
            kycCheckRequest.dispose();
        }
        if (kycVerificationDialog != null && kycVerificationDialog.isShowing()) {
            kycVerificationDialog.disMiss();
        }
        // Stops the once-per-second pair refresh so no more runs are posted to the UI after
        // destroy.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
        super.onDestroy();
    }

    /**
     * Result key for the WalletFragment.OptionType the caller should act on: Withdraw, Earn or
     * Deposit.
     */
    public static String EXTRA_KEY_DETAIL_TYPE = "extra_key_option_name";
    //提币方式 true 内部转账, false 区块链提币
    public static String EXTRA_KEY_DETAIL_WITHDRAWAL_INTERNAL = "detail_withdrawal_internal";

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

}

/*
 * Declares the callbacks a wallet asset detail screen receives: asset balances, an earn product
 * for the asset, and the user's limits before a deposit.
 */
package com.dravera.ex.person_center.others.wallet.detail;

import com.dravera.ex.data.limit.UserLimit;
import com.dravera.ex.index.earn.EarningsData;
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData;
import com.ice.work.lib.base.IViewBase;

public interface IWalletDetailView extends IViewBase {

    /**
     * 资产详情
     */
    void onDetail(NewAssetData assetData);

    /**
     * 理财详情
     */
    void onEarnDetail(String assetName, EarningsData.EarningItem earnData, boolean isFlexible, boolean isFixed);

    /**
     * 用户信息权限回调
     */
    void onUserLimitCallback(UserLimit userLimit);
}

/*
 * Lets the user pick a spot asset, for either withdrawing or adding an address, based on a sense
 * passed in the launch intent. In the WidthDraw sense, a tap on a list row, history entry or
 * trending entry asks the presenter for the asset's detail. The reply arrives in onAssetDetail,
 * which shows a withdraw-method dialog. The dialog's choice is stored before the asset is handed
 * to returnData, and getResult may add an internal-withdraw flag. Any other sense, including a
 * missing one, leaves those taps to the base activity.
 */
package com.dravera.ex.person_center.others.assets.spot.withdraw

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity
import com.dravera.ex.person_center.others.assets.spot.AssetsSpotBaseActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.widget.dialog.bottom.custom.select.click.SelectWithdrawMethodDialog
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(AssetsWithdrawPresenter::class)
class AssetsWithdrawActivity :
    AssetsSpotBaseActivity<IAssetsWithdrawView, AssetsWithdrawPresenter, AssetWithdrawAdapter.AssetWithdrawHolder, AssetWithdrawAdapter>(),
    IAssetsWithdrawView {

    /**
     * Chosen by the caller and stored in assetSelectSense; only WidthDraw changes click handling
     * here.
     */
    enum class SelectSense {
        WidthDraw,
        AddAddress;
    }

    /**
     * Both launch helpers put the sense into the intent as a Serializable extra under
     * EXTRA_PARAMS_SENSE, which onCreate reads back. They then start the screen for a result with
     * the given request code.
     */
    object INSTANSE {
        val EXTRA_PARAMS_SENSE = "params_sense"
        val RETURN_WIDTHDRAW_IS_INTERNAL = "widthDraw_is_internal"
        fun open(activity: BaseActivity<*, *>, sense: SelectSense, requestCode: Int) {
            val intent = Intent(activity, AssetsWithdrawActivity::class.java)
            intent.putExtra(EXTRA_PARAMS_SENSE, sense)
            activity.goToActivity(intent, requestCode)
        }

        fun open(fragment: BaseFragment<*, *>, sense: SelectSense, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), AssetsWithdrawActivity::class.java)
            intent.putExtra(EXTRA_PARAMS_SENSE, sense)
            fragment.goToActivity(intent, requestCode)
        }
    }

    override fun getSelfAdapter(): AssetWithdrawAdapter {
        return AssetWithdrawAdapter(
            this,
            App.getApp().isLight,
            listData
        )
    }

    private var widthDrawMethodDialog: SelectWithdrawMethodDialog? = null
    /**
     * Null until the user picks in the method dialog. True makes getResult add
     * RETURN_WIDTHDRAW_IS_INTERNAL, while false or null leaves that extra out.
     */
    private var localWidthDrawMethodInternal: Boolean? = null

    override fun searchHistorySPKey(): String {
        return "withdraw_search_history"
    }

    /**
     * With an empty query, the shown list is rebuilt from allData, keeping only assets whose
     * available balance is above zero: available "0.5" stays and "0" is dropped. Non-empty input
     * is left to the base class.
     */
    override fun onInputChange(inputContent: String) {
        super.onInputChange(inputContent)
        if (TextUtils.isEmpty(inputContent)) {
            showList.clear()
            for (asset in allData) {
                if (asset.available.toDouble() > 0) {
                    showList.add(asset)
                }
            }
            onDataReset(showList)
        }
    }

    private var assetSelectSense: SelectSense? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one of another type, leaves assetSelectSense null. The screen still
        // opens after the error toast, and taps then fall through to the base handling.
        val serializableExtra = intent.getSerializableExtra(INSTANSE.EXTRA_PARAMS_SENSE)
        if (serializableExtra is SelectSense) {
            assetSelectSense = serializableExtra
        }
        if (assetSelectSense == null) {
            showFailToastMsg(getString(R.string.error))
        }
    }

    override fun onItemClick(data: NewAssetData, pos: Int) {
        if (assetSelectSense == SelectSense.WidthDraw) {
            mvpPresenter.requestDetail(data)
        } else {
            super.onItemClick(data, pos)
        }
    }

    override fun onClickHistoryData(data: NewAssetData) {
        if (assetSelectSense == SelectSense.WidthDraw) {
            mvpPresenter.requestDetail(data)
        } else {
            super.onClickHistoryData(data)
        }
    }

    override fun onClickTrendingData(data: NewAssetData) {
        if (assetSelectSense == SelectSense.WidthDraw) {
            mvpPresenter.requestDetail(data)
        } else {
            super.onClickTrendingData(data)
        }
    }

    /**
     * Only adds the flag; the base class fills the rest of the result from data.
     */
    override fun getResult(intent: Intent, data: NewAssetData): Intent {
        if (assetSelectSense == SelectSense.WidthDraw) {
            if (localWidthDrawMethodInternal == true) {
                intent.putExtra(INSTANSE.RETURN_WIDTHDRAW_IS_INTERNAL, true)
            }
        }
        return super.getResult(intent, data)
    }

    private val REQUEST_CODE_KYC_SUBMIT_STATUS = 7001
    private val REQUEST_CODE_REVIEWING = 7002
    /**
     * The dialog is created once and reused for later assets. Its listener reaches back to this
     * activity for KYC launch, loading, toasts and the result.
     */
    override fun onAssetDetail(assetDetail: NewAssetData) {
        if (widthDrawMethodDialog == null) {
            widthDrawMethodDialog = SelectWithdrawMethodDialog(this,
                App.getApp().isLight,
                object : SelectWithdrawMethodDialog.SelectWithdrawalListener {
                    override fun toKycCheck() {
                        IdentityVerificationDetailActivity.INSTANCE.open(
                            this@AssetsWithdrawActivity,
                            REQUEST_CODE_KYC_SUBMIT_STATUS
                        )
                    }

                    override fun onSelected(data: Boolean) {
                        val currentAsset = widthDrawMethodDialog?.getCurrentAsset()
                        // The asset comes from the dialog rather than from assetDetail, so a
                        // dialog with no current asset yields an error toast and no result.
                        if (currentAsset == null) {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }
                        // the selection flag is the inverse of "internal"
                        localWidthDrawMethodInternal = !data
                        // The method flag is already stored when returnData runs, so getResult
                        // sees the choice made for this asset.
                        returnData(currentAsset)
                    }

                    override fun showLoading(isLoading: Boolean) {
                        this@AssetsWithdrawActivity.showLoading(isLoading)
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
        }
        widthDrawMethodDialog?.show(assetDetail)
    }

    /**
     * Reacts only to a successful KYC submission result that carries data. When its
     * verification_submit_status extra is IdentityStatus.ReviewIng, it opens the
     * submitted-successfully screen with a two-line message under REQUEST_CODE_REVIEWING. Every
     * other request code or status is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    REQUEST_CODE_KYC_SUBMIT_STATUS -> {
                        val serializableExtra =
                            data.getSerializableExtra("verification_submit_status")
                        if (serializableExtra is IdentityStatus) {
                            if (serializableExtra == IdentityStatus.ReviewIng) {
                                AuthenticationShowActivity.INSTANCE.open(
                                    this,
                                    IdentityStatus.ReviewIng,
                                    "${getString(R.string.key_personal_kyc_submitted_successfully_1)}\n${
                                        getString(
                                            R.string.key_personal_kyc_submitted_successfully_2
                                        )
                                    }",
                                    getString(R.string.key_common_submitted_successfully),
                                    getString(R.string.key_personal_got_it),
                                    REQUEST_CODE_REVIEWING
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The dialog is released before the base teardown; it is still null if no detail ever
        // arrived.
        widthDrawMethodDialog?.release()
        super.onDestroy()
    }
}

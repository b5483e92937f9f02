/*
 * Verifies an internal transfer whose recipient is picked by UserAccountType, and posts it to the
 * internal withdrawal URL. The extended show opens the dialog through the base class and then
 * stores the recipient's type, asset code, address, memo, country and network.
 * otherVerificationParams checks those fields and branches on the type. Address and AddressMemo
 * send the network value as asset, while Email, Phone and Uid send the asset code. It then defers
 * to the base class for the amount and password.
 */
package com.dravera.ex.index.safevalidate.dialog.withdraw

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants

/**
 * 内部链接提币（UId、Email、Address、AddressMemo等等）的验证弹窗
 */
class WithdrawInternalVerificationDialog(
    private val withdrawVerificationContext: Context,
    internalVerifyListener: BaseNormalWithdrawalListener
) : BaseWithdrawVerificationDialog(withdrawVerificationContext, internalVerifyListener) {

    /**
     * 接收对方账户的类型数据
     */
    private var addressType: UserAccountType? = null

    private var internalAssetCode: String = ""

    private var internalAddress: String = ""

    /**
     * When first is true, no memo is sent. When it is false, second must be non-empty and is sent
     * as "memo".
     */
    private var internalMemo: Pair<Boolean, String>? = null

    /**
     * Only the Phone branch reads this; a Phone transfer without it fails validation.
     */
    private var internalCountryBean: CountryBean? = null

    /**
     * 地址数据
     */
    private var internalNetworkInfo: NewAssetData.NewNetWorkData? = null

    override fun requestUrl(): String {
        return Constants.URL_INTERNAL_TIXIAN
    }

    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        // The asset code, address and type are required for every type, even those that later send
        // the network value as asset instead.
        if (TextUtils.isEmpty(internalAssetCode)
            || TextUtils.isEmpty(internalAddress)
            || addressType == null
        ) {
            return withdrawVerificationContext.getString(R.string.error)
        }
        map["address_to"] = internalAddress
        // The type's requestType is sent in string form.
        map["address_type"] = addressType!!.requestType.toString()
        // For example, AddressMemo with the pair (false, "123") sends asset set to the network
        // value and memo set to 123. With (true, "") it sends no memo key at all. Types not listed
        // here send no asset.
        when (addressType!!) {
            UserAccountType.Address -> {
                //地址提币 asset传网络的值
                val networkInfo = internalNetworkInfo
                    ?: return withdrawVerificationContext.getString(R.string.error)
                map["asset"] = networkInfo.value
            }
            UserAccountType.AddressMemo -> {
                //地址提币 asset传网络的值
                val networkInfo = internalNetworkInfo
                    ?: return withdrawVerificationContext.getString(R.string.error)
                map["asset"] = networkInfo.value
                if (internalMemo == null) {
                    return withdrawVerificationContext.getString(R.string.error)
                }
                if (!internalMemo!!.first) {
                    if (TextUtils.isEmpty(internalMemo!!.second)) {
                        return withdrawVerificationContext.getString(R.string.error)
                    }
                    map["memo"] = internalMemo!!.second
                }
            }

            UserAccountType.Email -> {
                map["asset"] = internalAssetCode
            }

            UserAccountType.Phone -> {
                //手机 asset就要传internalAssetCode
                if (internalCountryBean == null) {
                    return withdrawVerificationContext.getString(R.string.error)
                }
                // The country is sent as its numeric ID turned into a string.
                map["country_id"] = internalCountryBean!!.ID.toString()
                map["asset"] = internalAssetCode
            }

            UserAccountType.Uid -> {
                //uid你这个时候就要传internalAssetCode
                map["asset"] = internalAssetCode
            }

            else -> {

            }
        }
        // The base class then adds the amount and password, and after that its own fields.
        return super.otherVerificationParams(map)
    }

    /**
     * 接收内部提笔所需要的参数
     */
    fun show(
        phone: String,
        email: String,
        hasTwo: Boolean,
        widthDrawAmount: Double,
        widthDrawCoinPrecision: Int,
        selfAddressType: UserAccountType,
        selfAssetsCode: String,
        networkInfo: NewAssetData.NewNetWorkData?,
        selfAddressContent: String,
        selfMemo: Pair<Boolean, String>? = null,
        countryBean: CountryBean? = null
    ) {
        // The base show runs first and the recipient fields are assigned afterwards.
        // otherVerificationParams reads them later, when it builds the request.
        super.show(phone, email, hasTwo, widthDrawAmount, widthDrawCoinPrecision)
        this.addressType = selfAddressType
        this.internalAssetCode = selfAssetsCode
        internalAddress = selfAddressContent
        internalMemo = selfMemo
        internalCountryBean = countryBean
        internalNetworkInfo = networkInfo
    }

}

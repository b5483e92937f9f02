/*
 * Runs a settings screen with two switches: a withdrawal whitelist, and a new-address lock that
 * can only be changed while the whitelist is on. readyRequest clears both states and asks the
 * presenter for the whitelist status, which comes back through whiteIsOpen. When the whitelist is
 * on, an EventBus request is posted, and the UserInfo reply in onReceiveUser supplies the lock
 * status. Each state change goes through updateSettingsUI, which rebuilds both switches on the UI
 * thread. The enable, disable and verification dialogs are built on first use and then reused;
 * every successful change calls readyRequest to reload from scratch.
 */
package com.dravera.ex.person.security.white

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.safevalidate.dialog.CloseNewAddressLockVerificationDialog
import com.dravera.ex.index.safevalidate.dialog.CloseWhiteListVerificationDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter named here serves the status and open calls; its results come back through the
 * IWhiteListView overrides below.
 */
@CreatePresenter(TibiWhiteListPresenter::class)
class TibiWhiteListActivity : BaseActivity<IWhiteListView, TibiWhiteListPresenter>(), IWhiteListView {

    /**
     * Confirm dialogs for the three switch actions, each created on first use and dismissed in
     * onDestroy.
     */
    private var enableNewAddressLockDialog: BicDialog? = null

    private var disableWhitelistDialog: BicDialog? = null

    private var disableNewAddressLockDialog: BicDialog? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_white_list
    }

    private var tvTipContent: TextView? = null

    private var ivStatus: ImageView? = null

    private var tvStatusFlag: TextView? = null

    private var ivNewAddressLock: ImageView? = null

    private var tvNewAddressLock: TextView? = null

    private var tvNewAddressLockTip: TextView? = null

    /**
     * Null means the whitelist status is unknown, either still loading or cleared by readyRequest,
     * and the whitelist switch then stays inert.
     */
    private var currentWhiteStatus: Boolean? = null

    /**
     * Null means the lock status is unknown; it is filled only from a UserInfo event, which is
     * requested only while the whitelist is on.
     */
    private var currentNewAddressStatus: Boolean? = null

    /**
     * Set together with the whitelist status; it tells the verification dialogs whether to pass
     * the phone, the email and the two-step flag.
     */
    private var localNormalValidateBean: ValidateBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ivStatus = findViewById(R.id.iv_switch)
        tvStatusFlag = findViewById(R.id.tv_type)
        tvTipContent = findViewById(R.id.tv_tip)
        ivNewAddressLock = findViewById(R.id.iv_new_address_lock)
        tvNewAddressLock = findViewById(R.id.tv_new_address_lock)
        tvNewAddressLockTip = findViewById(R.id.tv_new_address_lock_tip)
        resetStatusViewHeight()
        // Registers before readyRequest, so a UserInfo reply triggered by the first status result
        // can reach onReceiveUser.
        EventBus.getDefault().register(this)
        readyRequest()

        val isLight = App.getApp().isLight!!
        val textColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val tipColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        tvTipContent?.setTextColor(tipColor)
        tvNewAddressLockTip?.setTextColor(tipColor)
        findViewById<View>(R.id.ll_bind_parent).setBackgroundColor(ContextCompat.getColor(this, if (isLight) R.color.bic_bg_color_light else R.color.bic_bg_color_dark))
    }


    /**
     * Presenter callback. The status is stored before updateSettingsUI runs, so the whitelist
     * switch becomes clickable right away, while the lock switch stays grey until its status
     * arrives.
     */
    override fun whiteIsOpen(b: Boolean, otherValidate: ValidateBean?) {
        currentWhiteStatus = b
        localNormalValidateBean = otherValidate
        updateSettingsUI()
        //If whitelist is on，it will request UserInfo data with setting of newAddressLock
        if (b) EventBus.getDefault().post(BicMessage(MessageType.REQUEST_USERINFO_DATA))
    }

    /**
     * The flag chooses between the whitelist-only toast and the whitelist-plus-lock toast; the
     * enable dialog is then closed and both states are reloaded.
     */
    override fun onWhiteListOpenSuccessful(enableLock: Boolean) {
        showSuccessToastMsg(getString(if (enableLock) R.string.key_assets_withdrawal_whitelist_and_newaddress_lock_enabled else R.string.key_assets_withdrawal_whitelist_withdrawal_enabled))
        enableNewAddressLockDialog?.disMiss()
        readyRequest()
    }

    /**
     * The lock is turned on straight from its switch with no dialog, so only a reload is needed
     * here.
     */
    override fun onNewAddressLockOpenSuccessful() {
        showSuccessToastMsg(getString(R.string.key_assets_withdrawal_new_address_withdrawal_lock_enabled))
        readyRequest()
    }

    /**
     * Second-step verification dialogs, created on the first confirm and reused for later ones.
     */
    private var closeWhiteListVerificationDialog: CloseWhiteListVerificationDialog? = null

    private var closeNewAddressVerificationDialog: CloseNewAddressLockVerificationDialog? = null

    /**
     * Delivered on a background thread; updateSettingsUI moves the view work onto the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        msg ?: return
        when (msg.messageType) {
            MessageType.USERINFO_DATA -> {
                // The is-check also rejects null, so only a real UserInfo payload updates the lock
                // status; any other message type falls through.
                if (msg.messageData != null && msg.messageData is UserInfo) {
                    val userInfo = msg.messageData as UserInfo
                    currentNewAddressStatus = userInfo.newAddressLockIsEnable()
                    updateSettingsUI()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Unregistering first stops UserInfo events from updating views while the screen is torn down;
     * the dialogs are dismissed before super.onDestroy.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        enableNewAddressLockDialog?.disMiss()
        disableWhitelistDialog?.disMiss()
        disableNewAddressLockDialog?.disMiss()
        super.onDestroy()
    }

    /**
     * Clearing both states first greys and disables both switches until fresh data arrives, so a
     * tap cannot act on a stale status; the result comes back asynchronously in whiteIsOpen.
     */
    internal fun readyRequest() {
        currentWhiteStatus = null
        currentNewAddressStatus = null
        updateSettingsUI()
        mvpPresenter.getWhiteListStatus()
    }


    /**
     * Can be called from the EventBus background thread, so all view work is posted with
     * runOnUiThread.
     */
    private fun updateSettingsUI() {
        runOnUiThread {
            // The theme flag is read on every update, so the colours follow the current theme.
            val isLight = App.getApp().isLight!!
            val textColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
            val tipColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
            tvStatusFlag?.setTextColor(tipColor)
            // Both switches are first reset to the grey, listener-free look; the blocks below turn
            // on only the parts whose state is known. Example: whitelist true and lock null gives
            // an active whitelist switch and a grey lock switch.
            ivStatus?.setOnClickListener(null)
            ivStatus?.setImageResource(if (isLight) R.mipmap.icon_switch_off_disable_light else R.mipmap.icon_switch_off_disable_dark)

            tvNewAddressLock?.setTextColor(tipColor)
            ivNewAddressLock?.setImageResource(if (isLight) R.mipmap.icon_switch_off_disable_light else R.mipmap.icon_switch_off_disable_dark)
            ivNewAddressLock?.setOnClickListener(null)

            currentWhiteStatus?.run {
                val status = this
                tvStatusFlag?.setTextColor(textColor)
                ivStatus?.setImageResource(if (status) R.mipmap.icon_switch_on else R.mipmap.icon_switch_off_light)
                // The listener reads the field again at tap time rather than using the captured
                // status, because readyRequest may have cleared it since the UI was built.
                ivStatus?.setOnClickListener {
                    if (currentWhiteStatus == null) {
                        showFailToastMsg(getString(R.string.error))
                        return@setOnClickListener
                    }
                    // A tap on an active switch leads to disabling; a tap on an inactive one opens
                    // the enable dialog, which also asks about the lock.
                    if (currentWhiteStatus == true) {
                        showDisableWhiteList()
                    } else {
                        showEnableNewAddressLock()
                    }
                }

                if (status) {
                    //if whitelist is on, newaddress lock status can be changed
                    currentNewAddressStatus?.run {
                        // Reached only when both states are known and the whitelist is on.
                        val lockStatus = this
                        ivNewAddressLock?.setImageResource(if (lockStatus) R.mipmap.icon_switch_on else R.mipmap.icon_switch_off_light)
                        tvNewAddressLock?.setTextColor(textColor)
                        ivNewAddressLock?.setOnClickListener {
                            if (currentNewAddressStatus == null) {
                                showFailToastMsg(getString(R.string.error))
                                return@setOnClickListener
                            }
                            if (currentNewAddressStatus == true) {
                                showDisableNewAddressLock()
                            } else {
                                // Turning the lock on calls the presenter directly; turning it off
                                // needs the confirm dialog and then verification.
                                mvpPresenter?.openNewAddressLockStatus()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showDisableWhiteList() {
        if (null == disableWhitelistDialog) {
            // Title, buttons, icon and listener are set once when the dialog is built; the content
            // is set on every show below.
            disableWhitelistDialog = BicDialog(this@TibiWhiteListActivity).apply {
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setOperationStr(this@TibiWhiteListActivity.getString(R.string.key_common_cancel),
                        this@TibiWhiteListActivity.getString(R.string.key_common_confirm))
                setDialogIconRes(R.mipmap.icon_dialog_important)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        disableWhitelistDialog?.disMiss()
                    }

                    override fun onDialogConfirm(extra: Any?) {
                        super.onDialogConfirm(extra)
                        // The verification dialog needs to know which channels to use, so it
                        // cannot be opened before whiteIsOpen has supplied the bean.
                        if (localNormalValidateBean != null) {
                            val userInfo = App.getApp().userInfo
                            if (userInfo == null) {
                                showFailToastMsg(getString(R.string.error))
                                return
                            } else {
                                if (null == closeWhiteListVerificationDialog) {
                                    closeWhiteListVerificationDialog = CloseWhiteListVerificationDialog(this@TibiWhiteListActivity,
                                            object : BaseWithdrawalSettingVerificationDialog.BaseVerificationListener {
                                                override fun onVerificationSuccess(messageData: Any?) {
                                                    // The lock status is read at success time, so the
                                                    // toast mentions the lock too when it was on.
                                                    val toastMessage = getString(if (currentNewAddressStatus == true) R.string.key_assets_withdrawal_whitelist_and_newaddress_lock_disabled else R.string.key_assets_withdrawal_whitelist_withdrawal_disabled)
                                                    showSuccessToastMsg(toastMessage)
                                                    disableWhitelistDialog?.disMiss()
                                                    // Closing the confirm dialog and reloading puts both
                                                    // switches back into the loading state until the new
                                                    // status arrives.
                                                    readyRequest()
                                                }

                                                override fun showLoading(isShow: Boolean) {
                                                    this@TibiWhiteListActivity.showLoading(isShow)
                                                }

                                                override fun showToast(msg: String) {
                                                    showToastMsg(msg)
                                                }

                                                override fun getSlideDialogActivity(): TibiWhiteListActivity {
                                                    return this@TibiWhiteListActivity
                                                }
                                            })
                                }
                                // The phone and email are passed only when the bean marks that
                                // channel; otherwise an empty value is sent for that channel.
                                closeWhiteListVerificationDialog?.run {
                                    val phone = if (localNormalValidateBean!!.isPhone) userInfo.phone!! else ""
                                    val email = if (localNormalValidateBean!!.isEmail) userInfo.email!! else ""
                                    val twoStepOpen = localNormalValidateBean!!.isTwoStep
                                    show(phone, email, twoStepOpen)
                                }
                            }
                        } else {
                            showToastMsg(getString(R.string.error))
                        }
                    }
                })
                setDialogTitle(this@TibiWhiteListActivity.getString(R.string.key_assets_withdrawal_disable_whitelist))
            }
        }
        // The text depends on the current lock status, so it is updated on each show, not only
        // when the dialog is built.
        disableWhitelistDialog?.setDialogContent(getString(if (currentNewAddressStatus == true)
            R.string.key_assets_withdrawal_lock_address_vulnerable
        else
            R.string.key_personal_disabled_whitelisted_notice))
        disableWhitelistDialog?.show()
    }

    private fun showEnableNewAddressLock() {
        if (null == enableNewAddressLockDialog) {
            enableNewAddressLockDialog = BicDialog(this@TibiWhiteListActivity).apply {
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setOperationStr(this@TibiWhiteListActivity.getString(R.string.key_common_later),
                        this@TibiWhiteListActivity.getString(R.string.key_common_enable))
                setDialogIconRes(R.mipmap.icon_dialog_important)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        // Both buttons call the presenter; this one passes false and confirm
                        // passes true, and onWhiteListOpenSuccessful receives that flag to pick
                        // its toast.
                        mvpPresenter?.openWithdrawalWhiteListStatus(false)
                    }

                    override fun onDialogConfirm(extra: Any?) {
                        super.onDialogConfirm(extra)
                        mvpPresenter?.openWithdrawalWhiteListStatus(true)
                    }
                })
                setDialogTitle(this@TibiWhiteListActivity.getString(R.string.key_assets_withdrawal_lock_address))
                setDialogContent(this@TibiWhiteListActivity.getString(R.string.key_assets_withdrawal_lock_security))
            }
        }
        enableNewAddressLockDialog?.show()
    }

    private fun showDisableNewAddressLock() {
        if (null == disableNewAddressLockDialog) {
            disableNewAddressLockDialog = BicDialog(this@TibiWhiteListActivity).apply {
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setOperationStr(this@TibiWhiteListActivity.getString(R.string.key_common_cancel),
                        this@TibiWhiteListActivity.getString(R.string.key_common_confirm))
                setDialogIconRes(R.mipmap.icon_dialog_important)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        disableNewAddressLockDialog?.disMiss()
                    }

                    override fun onDialogConfirm(extra: Any?) {
                        super.onDialogConfirm(extra)
                        // The user's contact details come from the app-wide UserInfo; without it,
                        // verification cannot be set up and an error toast is shown.
                        val userInfo = App.getApp().userInfo
                        if (userInfo == null) {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }
                        if (null == closeNewAddressVerificationDialog) {
                            closeNewAddressVerificationDialog = CloseNewAddressLockVerificationDialog(this@TibiWhiteListActivity,
                                    object : BaseWithdrawalSettingVerificationDialog.BaseVerificationListener {
                                        override fun onVerificationSuccess(messageData: Any?) {
                                            showSuccessToastMsg(getString(R.string.key_assets_withdrawal_new_address_withdrawal_lock_disabled))
                                            disableNewAddressLockDialog?.disMiss()
                                            readyRequest()
                                        }

                                        override fun showLoading(isShow: Boolean) {
                                            this@TibiWhiteListActivity.showLoading(isShow)
                                        }

                                        override fun showToast(msg: String) {
                                            showToastMsg(msg)
                                        }

                                        override fun getSlideDialogActivity(): TibiWhiteListActivity {
                                            return this@TibiWhiteListActivity
                                        }
                                    })
                        }
                        // Uses the same channel selection as the whitelist path, taken from
                        // localNormalValidateBean.
                        closeNewAddressVerificationDialog?.run {
                            val phone = if (localNormalValidateBean!!.isPhone) userInfo.phone!! else ""
                            val email = if (localNormalValidateBean!!.isEmail) userInfo.email!! else ""
                            val twoStepOpen = localNormalValidateBean!!.isTwoStep
                            show(phone, email, twoStepOpen)
                        }
                    }
                })
                setDialogTitle(this@TibiWhiteListActivity.getString(R.string.key_assets_withdrawal_disable_new_address_lock_window_title))
                setDialogContent(this@TibiWhiteListActivity.getString(R.string.key_assets_withdrawal_disable_new_address_lock_window_text))
            }
        }
        disableNewAddressLockDialog?.show()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

}

/*
 * Shows the devices logged into the account, with refresh and load-more turned off, and opens a
 * detail screen when a row is tapped. Tapping a row's logout button opens one shared confirm
 * dialog with that row's record. Confirming asks the presenter to log the device out. When the
 * presenter reports success through onLogOut, the dialog is closed and the list is reloaded.
 */
package com.dravera.ex.person.security.devices

import android.view.Gravity

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.person.security.devices.detail.DevicesDetailActivity
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(ManagerDevicesPresenter::class)
class ManagerDevicesActivity :
    BaseNewListActivity<IManagerDevicesView, ManagerDevicesPresenter, DevicesData, ManagerAdapter.ViewHolder, ManagerAdapter>(),
    IManagerDevicesView {

    /**
     * Created on the first logout tap and reused for every later one, so its texts and listener
     * are set only once.
     */
    var logOutDialog: BicDialog? = null

    override fun listActivityAdapter() = ManagerAdapter(
        this,
        listData,
        App.getApp().isLight,
        object : ManagerAdapter.OnDevicesManager {
            override fun onLogout(data: DevicesData) {
                if (logOutDialog == null) {
                    logOutDialog = BicDialog(this@ManagerDevicesActivity)
                    logOutDialog?.setDialogContent(getString(R.string.key_personal_sure_log_out))
                    logOutDialog?.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                    logOutDialog?.setDialogTitle(getString(R.string.key_personal_notice))
                    logOutDialog?.setOperationStr(getString(R.string.key_common_cancel),
                        getString(R.string.key_common_confirm))
                    logOutDialog?.setListener(object : BaseBicDialog.BicDialogListener {
                        override fun onDialogCancel() {
                            super.onDialogCancel()
                            logOutDialog?.disMiss()
                        }

                        // The listener reads the record only from extra, which must be a
                        // DevicesData, so this single listener serves whichever row opened the
                        // dialog. A null or wrong-typed extra only shows an error toast. Confirm
                        // does not close the dialog; onLogOut closes it after the request
                        // succeeds.
                        override fun onDialogConfirm(extra: Any?) {
                            super.onDialogConfirm(extra)
                            if (extra != null && extra is DevicesData) {
                                mvpPresenter?.logOutDevices(extra)
                            } else {
                                showFailToastMsg(getString(R.string.error))
                            }
                        }
                    })
                }
                // Runs on every tap, including the first, after the one-time setup above.
                logOutDialog?.show(data)
            }

        }
    )

    override fun getTitleText() = getString(R.string.key_personal_device_management)

    override fun titleType() = NewBaseListActivity.TitleType.Second

    /**
     * Returns false whatever isRefresh is, which turns off both refresh and load-more for this
     * list.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean) = false

    override fun onItemClick(data: DevicesData, pos: Int) {
        DevicesDetailActivity.open(this, data)
    }

    /**
     * Called by the presenter once the logout request succeeds. The refresh reloads the list, so
     * the device's status, icon and logout button are updated.
     */
    override fun onLogOut() {
        logOutDialog?.disMiss()
        mvpPresenter?.refresh()
    }
}

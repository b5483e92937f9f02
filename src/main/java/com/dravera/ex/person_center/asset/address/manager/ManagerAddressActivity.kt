/*
 * Lists one network's saved addresses and lets the user select, bulk-delete and add them. The
 * network comes from a serializable intent extra, and its value drives every reload through the
 * presenter, whose results return through onAddressList and deleteSuccess. The checked flag on
 * each AddressDetail is the only selection state. Clicks and deletion read or write it through
 * getChecked and setCheckedAll, and upDateCheckAllUI redraws the bottom icons from it.
 */
package com.dravera.ex.person_center.asset.address.manager

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.person_center.asset.address.add.AddAddressActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.AddressBean
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil

@CreatePresenter(ManagerAddressPresenter::class)
class ManagerAddressActivity : NewBaseListActivity<IManagerAddressView, ManagerAddressPresenter, AddressBean.AddressDetail, ManagerAddressAdapter.ViewHolder, ManagerAddressAdapter>(), IManagerAddressView {

    /**
     * Matches the result in onActivityResult to the AddAddressActivity started from
     * rightImageClick.
     */
    private val REQUEST_CODE_ADD_ADDRESS = 101

    private var ivCheckAll: ImageView? = null
    private var ivDelete: ImageView? = null
    /**
     * Confirmation for deleting every address; it is built on first use and reused afterwards.
     */
    var deleteAllDialog: BicDialog? = null
    /**
     * Set once from the intent extra; while it is null, reLoadAddress does nothing.
     */
    var network: NewAssetData.NewNetWorkData?=null

    /**
     * Builds the adapter over listData with a tip header. The 16dp side, 24dp top and 12dp bottom
     * margins apply only when the header already holds RecyclerView layout params after
     * setHeaderView.
     */
    override fun listActivityAdapter(): ManagerAddressAdapter {
        return ManagerAddressAdapter(this, listData, App.getApp().isLight).apply {
            val tipView = TipView(this@ManagerAddressActivity).apply {
                setTipText(R.string.key_assets_address_delete_readd)
            }
            setHeaderView(tipView)
            val params = tipView.layoutParams
            if (params is RecyclerView.LayoutParams) {
                val marginH16 = ScreenUtil.dip2px(this@ManagerAddressActivity, 16f)
                val marginT = ScreenUtil.dip2px(this@ManagerAddressActivity, 24f)
                val marginB = ScreenUtil.dip2px(this@ManagerAddressActivity, 12f)
                params.setMargins(marginH16, marginT, marginH16, marginB)
            }
        }
    }

    /**
     * Toggles the tapped row's selection and redraws only that row. It then updates the bottom
     * icons, because they depend on the selection across the whole list.
     */
    override fun onItemClick(data: AddressBean.AddressDetail, pos: Int) {
        super.onItemClick(data, pos)
        data.checked = !data.checked
        getListAdapter()?.notifyItemChanged(pos)
        upDateCheckAllUI()
    }

    override fun getTitleText(): String = getString(R.string.key_assets_add_withdraw_address_edit_address)

    /**
     * Returns true for refresh requests and false for load-more ones.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return isRefresh
    }


    private fun reLoadAddress() {
        network?.let { mvpPresenter.requestAddress(it.value) }
    }

    override fun onRefreshLayout() {
        super.onRefreshLayout()
        reLoadAddress()
    }

    override fun onLayoutCreated() {
        // Item animations are switched off, so toggling a check redraws the row without a change
        // animation.
        getRecyclerView()?.let {
            (it.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
            it.itemAnimator = null
        }
        // A missing extra, or one of another type, shows the error toast and closes the screen.
        // Only a NewNetWorkData starts the first load and puts the add button in the title bar.
        val extra = intent.getSerializableExtra("network")
        if (extra == null) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        if (extra is NewAssetData.NewNetWorkData) {
            network = extra
            reLoadAddress()
            getTitleView()?.setTitleRightImg(R.mipmap.icon_add01)
        } else {
            showToastMsg(getString(R.string.error))
            finishIt()
        }

        // The bottom bar holds the check-all and delete buttons, and its label takes the theme's
        // text color.
        val bottom = LayoutInflater.from(this).inflate(R.layout.layout_manage_address_bottom, null)
        ivCheckAll = bottom.findViewById(R.id.iv_all)
        ivDelete = bottom.findViewById(R.id.iv_delete)
        val color = ContextCompat.getColor(App.getContext(), if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        bottom.findViewById<TextView>(R.id.tv_add_all)?.setTextColor(color)
        // If any address is unchecked, everything gets checked; otherwise everything gets
        // unchecked. With three rows and one unchecked, a tap checks all three, and a second tap
        // clears them.
        ivCheckAll?.setOnClickListener {
            val atFalse = getChecked(false)
            setCheckedAll(atFalse.isNotEmpty())
            upDateCheckAllUI()
            getListAdapter()?.notifyDataSetChanged()
        }

        ivDelete?.setOnClickListener {
            val checkedArray = getChecked(true)
            // With nothing selected there is nothing to delete.
            if (checkedArray.size <= 0) return@setOnClickListener
            // An empty unchecked list means every address is selected.
            val needDelAddress = getChecked(false)
            // Deleting every address asks for confirmation first
            if (needDelAddress.size <= 0) {
                if (deleteAllDialog == null) {
                    deleteAllDialog = BicDialog(this)
                    deleteAllDialog?.setDialogIconRes(R.mipmap.icon_dialog_clean_cache)
                    deleteAllDialog?.setDialogTitle(getString(R.string.key_common_important))
                    deleteAllDialog?.setDialogContent(getString(R.string.key_assets_reminder_withdraw_delete_address))
                    deleteAllDialog?.setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_confirm))
                    deleteAllDialog?.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                    deleteAllDialog?.setListener(object : BaseBicDialog.BicDialogListener {
                        override fun onDialogCancel() {
                            deleteAllDialog?.disMiss()
                        }

                        override fun onDialogConfirm(extra: Any?) {
                            deleteAllDialog?.disMiss()
                            deleteAddress()
                        }
                    })
                }
                deleteAllDialog?.show()
            } else {
                deleteAddress()
            }
        }

        addBottomView(bottom)
    }

    /**
     * Collects the IDs of the checked addresses and sends them to the presenter in one call. It is
     * reached both directly and from the dialog's confirm, so it reads the selection again itself.
     */
    private fun deleteAddress() {
        val checked = getChecked(true)
        if (checked.size <= 0) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        val addressIds: MutableList<Int> = arrayListOf()
        for (address in checked) {
            addressIds.add(address.ID)
        }
        mvpPresenter.deleteAddress(addressIds)
    }

    /**
     * The delete icon shows its checked image when at least one address is selected. The check-all
     * icon shows the selected image only when no address is unchecked, which includes an empty
     * list.
     */
    private fun upDateCheckAllUI() {
        val isLight = App.getApp().isLight
        ivDelete?.setImageResource(if (getChecked(true).size > 0) {
            if (isLight) R.mipmap.icon_checkbox1_checked_light else R.mipmap.icon_checkbox1_checked_dark
        } else {
            if (isLight) R.mipmap.icon_checkbox1_normal_light else R.mipmap.icon_checkbox1_normal_dark
        })
        ivCheckAll?.setImageResource(if (getChecked(false).size > 0)
            if (App.getApp().isLight) R.mipmap.icon_checkbox_round_normal_light else R.mipmap.icon_checkbox_round_normal_dark
        else R.mipmap.icon_checkbox_round_select)
    }


    /**
     * Replaces the whole list with the fetched records, then redraws the bottom icons for the new
     * selection.
     */
    override fun onAddressList(records: List<AddressBean.AddressDetail>) {
        resetData(records.toMutableList())
        upDateCheckAllUI()
    }

    /**
     * Reloads the list so the deleted addresses disappear.
     */
    override fun deleteSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_success))
        reLoadAddress()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Opens the add screen for the network's asset code and expects a result under
     * REQUEST_CODE_ADD_ADDRESS.
     */
    override fun rightImageClick() {
        if (network == null) {
            showToastMsg(getString(R.string.error))
            finishIt()
        }
        AddAddressActivity.open(this, network!!.asset_code, REQUEST_CODE_ADD_ADDRESS)
    }


    private fun setCheckedAll(checked: Boolean) {
        for (it in listData) {
            it.checked = checked
        }
    }

    /**
     * Returns the addresses whose flag equals checked: true gives the selection, and false gives
     * the unselected rest.
     */
    fun getChecked(checked: Boolean): MutableList<AddressBean.AddressDetail> {
        val checkedList = mutableListOf<AddressBean.AddressDetail>()
        for (detail in listData) {
            if (detail.checked == checked) {
                checkedList.add(detail)
            }
        }
        return checkedList
    }


    /**
     * Reloads only when the add screen returned RESULT_OK with its addStatus extra set to true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADD_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            val addSuccess = data.getBooleanExtra(AddAddressActivity.addStatus, false)
            if (addSuccess) {
                reLoadAddress()
            }
        }
    }


    companion object {

        /**
         * Intent extra key used by open, and onLayoutCreated reads the same literal. Inside
         * instance code, the name network refers to the property, which shadows this constant.
         */
        const val network = "network"

        fun open(activity: BaseActivity<*, *>, networkValue: NewAssetData.NewNetWorkData) {
            activity.goToActivity(Intent(activity, ManagerAddressActivity::class.java).apply { putExtra(network, networkValue) })
        }

    }
}

/*
 * Shows the deposit screen for one asset, whose code arrives as an intent extra. The presenter
 * first loads the asset detail, and the user then picks a network in a bottom dialog; picking a
 * network that is not marked first asks the presenter for a deposit address. The presenter
 * callbacks onDetail and onAddress fill currentAsset and address. Those callbacks and each network
 * pick all end in updateTipUI, which reads that shared state and the dialog's current selection to
 * decide which sections to show: address, memo, QR code, contract link, limits and the
 * first-deposit prompt. A share button joins the title bar and the scrolled content into one
 * bitmap and opens the share screen with it.
 */
package com.dravera.ex.person_center.asset.recharge

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.deal.history.SpotHistoryRecordActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.person_center.others.share.ShareActivity2
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.QrCodeUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectNetworkDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

@CreatePresenter(RechargePresenter::class)
class RechargeActivity : BaseActivity<IRechargeView, RechargePresenter>(), IRechargeView {
    /**
     * Raw deposit address from the presenter. Empty means no address has been loaded for the
     * current network. It is cleared on each network pick and on each detail request. On memo
     * networks it may hold "address:memo", which updateTipUI and the copy buttons split on the
     * colon.
     */
    private var address: String = ""//地址
    /**
     * Stays null until onDetail runs. While it is null, updateTipUI hides every section.
     */
    private var currentAsset: NewAssetData? = null
    /**
     * Holds the network list and the current selection, which updateTipUI and the click handlers
     * read each time instead of caching it.
     */
    private var selectNetworkDialog: SelectNetworkDialog? = null
    private var tvDepositAddress: TextView? = null
    private var ivCircle: View? = null
    private var tvDepositAddressFlag: TextView? = null
    private var ivCopyAddress: ImageView? = null
    private var clAddressParent: ConstraintLayout? = null

    private var tvDepositMemoFlag: TextView? = null
    private var tvDepositMemo: TextView? = null
    private var ivCopyMemo: ImageView? = null
    /**
     * Tip block shown next to the memo. setMemoLab shows and hides it together with the memo
     * fields.
     */
    private var llMemoTip: TipView? = null


    private var tvMinimum: TextView? = null
    private var tvMinimumFlag: TextView? = null

    private var tvArrival: TextView? = null
    private var tvArrivalFlag: TextView? = null

    private var tvContractAddress: TextView? = null
    private var tvContractAddressFlag: TextView? = null
    private var ivContractAddressFlag: ImageView? = null

    private var clDepositInfo: ConstraintLayout? = null


    private var tvDepositTip: TextView? = null//充值提醒

    private var llFirstDeposit: LinearLayout? = null//首充
    private var ivQrCode: ImageView? = null//二维码
    private var rlQrCode: RelativeLayout? = null//二维码包裹层
    /**
     * Status image that takes the place of the QR code. It shows a default or first-address icon
     * until a real address is displayed.
     */
    private var ivStatus: ImageView? = null//校验二维码状态

    private var tvNetwork: TextView? = null//选择网络

    private var tvnetworkFlag: TextView? = null

    private var llNetwork: LinearLayout? = null//网络包裹层

    private var llRechargeParent: LinearLayout? = null//充值parent

    private var tvShare: TextView? = null

    private var tipDialog: BicDialog? = null

    private var btTitle: BicTitle? = null
    private var svContent: ScrollView? = null
    override fun getContentLayout(): Int = R.layout.activity_recharge

    companion object {
        /**
         * Opens the screen from a fragment. The fragment's context builds the intent, so the
         * fragment must be attached when this is called.
         */
        fun open(fragment: BaseFragment<*, *>, name: String) {
            val ctx: Context = fragment.requireContext()
            val intent = getOpenIntent(ctx, name)
            fragment.goToActivity(intent)
        }

        /**
         * Opens the screen from an activity, with the same intent as the fragment overload.
         */
        fun open(activity: BaseActivity<*, *>, name: String) {
            val intent = getOpenIntent(activity, name)
            activity.goToActivity(intent)
        }

        /**
         * The extra key written here must match the key read in onCreate, or the screen closes
         * with an error toast.
         */
        private fun getOpenIntent(ctx: Context, name: String): Intent {
            return Intent().setClass(ctx, RechargeActivity::class.java).putExtra("extra_key_asset_name", name)
        }
    }

    /**
     * The title's right image opens the history list filtered to deposits.
     */
    override fun rightImageClick() {
        SpotHistoryRecordActivity.open(this, SpotHistoryRecordActivity.HistoryType.Deposit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val assetCode: String? = intent.getStringExtra("extra_key_asset_name")

        // A missing or empty asset code shows a toast and closes the screen before any view
        // lookup. Everything below therefore runs only with a non-empty code, which is why the !!
        // passed to sendDetailRequest holds.
        if (TextUtils.isEmpty(assetCode)) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        this.ivCircle = findViewById(R.id.v_circle)
        this.tvContractAddressFlag = findViewById(R.id.tv_contract_address_flag)
        this.tvContractAddress = findViewById(R.id.tv_contract_address)
        this.ivContractAddressFlag = findViewById(R.id.iv_contract_address_flag)

        this.tvMinimumFlag = findViewById(R.id.tv_minimum_flag)
        this.tvArrivalFlag = findViewById(R.id.tv_arrival_flag)
        this.tvnetworkFlag = findViewById(R.id.tv_network_flag)

        this.clAddressParent = findViewById(R.id.cl_address_parent)

        this.llNetwork = findViewById(R.id.ll_network)
        this.llRechargeParent = findViewById(R.id.ll_recharge_parent)
        this.tvShare = findViewById(R.id.tv_share)

        this.btTitle = findViewById(R.id.bic_title)


        this.ivCopyAddress = findViewById(R.id.iv_copy_address)
        this.ivCopyMemo = findViewById(R.id.iv_copy_memo)

        this.svContent = findViewById(R.id.sv_content)

        this.tvMinimum = findViewById(R.id.tv_minimum)
        this.tvArrival = findViewById(R.id.tv_arrival)
        this.clDepositInfo = findViewById(R.id.vl_deposit_info)

        this.tvDepositAddressFlag = findViewById(R.id.tv_deposit_address_flag)
        this.tvDepositAddress = findViewById(R.id.tv_deposit_address)

        this.tvDepositMemoFlag = findViewById(R.id.tv_deposit_memo_flag)
        this.tvDepositMemo = findViewById(R.id.tv_deposit_memo)
        this.llMemoTip = findViewById(R.id.tp_memo)

        this.tvDepositTip = findViewById(R.id.tv_deposit_tip)

        this.llFirstDeposit = findViewById(R.id.ll_first_deposit)
        this.ivQrCode = findViewById(R.id.iv_qr_code)
        this.rlQrCode = findViewById(R.id.rl_qr_code)
        this.ivStatus = findViewById(R.id.iv_status)

        this.tvNetwork = findViewById(R.id.tv_network)

        // Until onDetail adds the asset icon, the title shows only the code.
        this.btTitle?.setTitle(assetCode)

        // At this point selectNetworkDialog is still null, so the clean and initialization calls
        // inside sendDetailRequest do nothing. Its updateTipUI call still runs against the views
        // found above and shows the empty state.
        sendDetailRequest(assetCode!!)
        selectNetworkDialog = SelectNetworkDialog(this, SelectNetworkDialog.SelectType.Deposit,
            object : BaseCustomSelectBottomDialog.SelectListener<NewAssetData.NewNetWorkData> {
                // The old address is cleared before the UI refresh, so the previous network's
                // address never appears next to the new network name. First-deposit networks send
                // no request here; the user starts one by tapping llFirstDeposit.
                override fun onSelected(data: NewAssetData.NewNetWorkData) {
                    address = ""
                    updateTipUI()
                    if (!data.isFirst) {
                        mvpPresenter?.getRechargeUrl(data)
                    }

                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

            }, App.getApp().isLight)

        resetStatusViewHeight()

        reloadTheme()
        ShapeUtil.getInstance().setFillViewHalfRadio(this, ivCircle, R.color.bic_color)

        llNetwork?.setOnClickListener {
            selectNetworkDialog?.show()
        }

        // Builds one share image: the title bar on top, then the full scroll content, then a blank
        // band, all on the theme background colour.
        tvShare?.setOnClickListener {

            val titleView = btTitle
            if (titleView != null) {
                titleView.isDrawingCacheEnabled = true
                // The drawing-cache bitmap is copied before the cache is switched off, because
                // switching it off can release that bitmap.
                var titleBmp = Bitmap.createBitmap(titleView.getDrawingCache())
                // 使用完成后，记得把DrawingCache关闭
                titleView.isDrawingCacheEnabled = false

                if (titleBmp != null) {

                    titleBmp = Bitmap.createBitmap(titleBmp, 0, 0, titleBmp.width, titleBmp.height, null, false)

                    // The background colour follows the app's light/dark flag. That colour fills
                    // the whole canvas and the area under the title.
                    val color = if (App.getApp().isLight) {
                        R.color.bic_bg_color_light
                    } else {
                        R.color.bic_bg_color_dark
                    }

                    val bgColor  = ContextCompat.getColor(context,color)

                    val scrollBitmap = getBitmapByView(svContent!!,bgColor)
                    val space = ScreenUtil.dip2px(this,60F)
                    // Width comes from the title bitmap, and height is title plus content plus
                    // 60dp. For example, a 1080x150 title, a 2000px content bitmap and a density
                    // of 3 (space 180) give a 1080x2330 image, whose bottom 180px stay
                    // background-coloured.
                    val bitmap = Bitmap.createBitmap(titleBmp.width, titleBmp.height + scrollBitmap.height+space, Bitmap.Config.ARGB_8888)

                    val canvas = Canvas(bitmap)
                    val paint = Paint()
                    paint.color = bgColor
                    paint.style = Paint.Style.FILL
                    canvas.drawColor(bgColor)
                    canvas.drawRect(0F, 0F, bitmap.width.toFloat(), titleBmp.height.toFloat(), paint)
                    canvas.drawBitmap(titleBmp, 0F, 0F, null)
                    // The content is drawn just below the title, so nothing overlaps.
                    canvas.drawBitmap(scrollBitmap, 0F, titleBmp.height.toFloat(), null)
                    canvas.save()
                    canvas.restore()
                    // The second argument is true when the app is in dark mode.
                    ShareActivity2.open(this, bitmap, !App.getApp().isLight)
                }
            }

        }

        // Asks for an address on a network marked first. It needs both a loaded asset and a
        // selected network. The result comes back through onAddress, which redraws the UI.
        llFirstDeposit?.setOnClickListener {
            if (currentAsset == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            val currentSelectNetwork = selectNetworkDialog?.currentSelectNetwork

            if (currentSelectNetwork == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            mvpPresenter?.getRechargeUrl(currentSelectNetwork)
        }

        // Copies the memo only on memo networks, and only when the address splits on ":" into
        // exactly two parts. "abc:123" copies "123", while "a:b:c" copies nothing.
        ivCopyMemo?.setOnClickListener {
            val currentSelectNetwork = selectNetworkDialog?.currentSelectNetwork
            if (currentSelectNetwork == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            if (currentSelectNetwork.isMemo) {
                if (address.contains(":")) {
                    val ss = address.split(":")
                    if (ss.size == 2) {
                        copy(ss[1])
                    }
                }
            }
        }

        // On memo networks this copies the part before the colon when the address has exactly two
        // parts, and otherwise the whole string. On other networks it copies the address as it
        // stands. The button is visible only after setAddressLab received a non-empty address.
        ivCopyAddress?.setOnClickListener {
            val currentSelectNetwork = selectNetworkDialog?.currentSelectNetwork
            if (currentSelectNetwork == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            if (currentSelectNetwork.isMemo) {
                if (!TextUtils.isEmpty(address)) {
                    if (address.contains(":")) {
                        val ss = address.split(":")
                        if (ss.size == 2) {
                            copy(ss[0])
                        } else {
                            copy(address)
                        }
                    } else {
                        copy(address)
                    }
                }
            } else {
                copy(address)
            }
        }
    }

    /**
     * Passes the text to StringUtil's copy, then shows the success toast.
     */
    private fun copy(str: String) {
        StringUtil.getInstance().copy(this, str)
        showSuccessToastMsg(getString(R.string.key_personal_copied))
    }

    /**
     * Renders the whole scroll content, including the part scrolled off screen. Height is the sum
     * of the children's heights, not the view's visible height. A 2000px child inside a
     * 1200px-high ScrollView gives a 2000px bitmap. RGB_565 has no alpha, so the canvas is filled
     * with bgColor before the view draws on it.
     */
    private fun getBitmapByView(scrollView: ScrollView,bgColor:Int): Bitmap {
        /*原理其实就是：scrollView.draw(canvas);执行后，这个canvas将会被写入scrollView绘制后的图*/
        var h = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }
        // 创建对应大小的bitmap
        val bitmap = Bitmap.createBitmap(
            scrollView.width, h,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(bgColor)
        scrollView.draw(canvas)
        return bitmap
    }

    /**
     * Stores the asset and loads its networks into the dialog, using an empty list when networks
     * is null. It then opens the picker straight away so the user chooses a network. A tips dialog
     * appears only when tips is non-empty.
     */
    override fun onDetail(assetDetail: NewAssetData) {
        this.btTitle?.setTitleImg(assetDetail.asset_icon)
        this.currentAsset = assetDetail
        selectNetworkDialog?.addAllList(assetDetail.networks ?: ArrayList())
        selectNetworkDialog?.show()
        updateTipUI()
        if (!TextUtils.isEmpty(assetDetail.tips)) {
            val tips = assetDetail.tips
            showTipDialog(tips!!)
        }
    }


    /**
     * Presenter callback carrying the address for the chosen network. Storing it and calling
     * updateTipUI is what shows the address, memo and QR code.
     */
    override fun onAddress(str: String) {
        this.address = str
        updateTipUI()
    }

    /**
     * Clears the asset, the network selection and the address before the request, so the screen
     * shows the empty state until onDetail arrives.
     */
    private fun sendDetailRequest(assetCode: String) {
        currentAsset = null
        selectNetworkDialog?.clean()
        selectNetworkDialog?.initialization()
        address = ""
        updateTipUI()

        mvpPresenter.requestDetail(assetCode)
    }

    /**
     * Builds the dialog lazily and reuses it afterwards. Later calls only replace the content
     * text, and confirming dismisses the stored instance.
     */
    private fun showTipDialog(tipStr: String) {
        var dialog = tipDialog
        if (dialog == null) {
            dialog = BicDialog(this)
            dialog.setDialogIconRes(R.mipmap.icon_dialog_important)
            dialog.setDialogTitle(getString(R.string.key_common_tips))
            dialog.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
            dialog.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogConfirm(extra: Any?) {
                    tipDialog?.disMiss()
                }
            })
            dialog.setOperationStr("", getString(R.string.key_common_ok))
            this.tipDialog = dialog
        }
        dialog.setDialogContent(tipStr)
        dialog.show()
    }

    /**
     * Redraws every section from three inputs: currentAsset, the dialog's current selection and
     * address. The cases run in order: no asset hides everything; an asset with no network shows
     * only the generic reminder; a network marked first shows the first-deposit prompt and icon;
     * an empty address shows the default icon; a non-empty address shows the tip, the address and
     * the QR code.
     */
    private fun updateTipUI() {
        if (this.currentAsset == null) {
            setFirstDepositTip(View.GONE)
            setDepositText(null)
            setQrCodeUI(null, null)
            setNetworkText("")

            setDepositInfo(null, null, null)

            setStatusIcon(R.mipmap.icon_deposit_default)

            setAddressLab("", "")
            setMemoLab("", "")
            setContractUI("", "")
        } else {
            val currentSelectNetwork = selectNetworkDialog?.currentSelectNetwork
            if (currentSelectNetwork == null) {
                // The generic reminder is formatted with the asset code.
                setDepositText(getString(R.string.key_assets_deposit_address_reminder, currentAsset!!.asset_code))
                setFirstDepositTip(View.GONE)

                setQrCodeUI(null, null)
                setNetworkText("")

                setDepositInfo(null, null, null)

                setStatusIcon(R.mipmap.icon_deposit_default)
                setAddressLab("", "")
                setMemoLab("", "")
                setContractUI("", "")
            } else {
                // The contract line appears only when both the contract address and its URL are
                // non-empty. setContractUI checks both.
                val string = currentSelectNetwork.contract_address ?: ""
                setContractUI(string, currentSelectNetwork.contract_address_url ?: "")
                setNetworkText(currentSelectNetwork.name)


                // min_confirmation is turned into a string, and setDepositInfo hides the whole
                // block if any of the three values is empty.
                setDepositInfo(
                    currentSelectNetwork.recharge_min_amount,
                    currentAsset!!.asset_code,
                    currentSelectNetwork.min_confirmation.toString()
                )

                if (currentSelectNetwork.isFirst) {
                    setDepositText(null)
                    setFirstDepositTip(View.VISIBLE)
                    setQrCodeUI(null, null)
                    setMemoLab("", "")
                    setAddressLab("", "")
                    setStatusIcon(R.mipmap.icon_deposit_first_address)

                } else {
                    setFirstDepositTip(View.GONE)
                    if (TextUtils.isEmpty(address)) {
                        setDepositText(null)
                        setQrCodeUI(null, null)
                        setMemoLab("", "")
                        setAddressLab("", "")
                        setStatusIcon(R.mipmap.icon_deposit_default)

                    } else {
                        // Once a real address is shown, the status icon is hidden and the QR code
                        // takes its place.
                        setStatusIcon(null)

                        // Tips specific to the network win over the generic reminder that carries
                        // the asset code.
                        val tip = if (TextUtils.isEmpty(currentSelectNetwork.recharge_tips)) {
                            getString(R.string.key_assets_deposit_address_reminder, currentAsset!!.asset_code)
                        } else {
                            currentSelectNetwork.recharge_tips
                        }
                        setDepositText(tip)

                        val currentSelectNetwork = selectNetworkDialog?.currentSelectNetwork

                        if (currentSelectNetwork == null) {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }

                        // On memo networks the address is split on the colon. "rAddr:12345" shows
                        // address "rAddr" and memo "12345", and the QR code encodes only "rAddr".
                        // Without a colon, or on other networks, the whole string is the address
                        // and the memo is hidden.
                        if (currentSelectNetwork.isMemo && address.contains(":")) {
                            val ss = address.split(":")

                            if (ss.size == 2) {
                                setAddressLab(ss[0], currentSelectNetwork.name)
                                setMemoLab(ss[1], currentAsset!!.asset_code)
                                setQrCodeUI(ss[0], currentAsset!!.asset_icon)
                            } else {
                                showFailToastMsg(getString(R.string.error))
                                setAddressLab("", currentSelectNetwork.name)
                                setMemoLab("", currentAsset!!.asset_code)
                                setQrCodeUI("", currentAsset!!.asset_icon)
                            }
                        } else {
                            setAddressLab(address, currentSelectNetwork.name)
                            setMemoLab("", "")
                            setQrCodeUI(address, currentAsset!!.asset_icon)
                        }
                    }
                }

            }
        }
    }


    /**
     * Shows "ending with" plus the last five characters of the contract in the link colour;
     * tapping them opens webAddressUrl in WebActivity. "0x1234567890" gives the suffix "67890". A
     * contract of five characters or fewer gives the text "Error" instead.
     */
    private fun setContractUI(contract: String, webAddressUrl: String) {
        if (TextUtils.isEmpty(contract) || TextUtils.isEmpty(webAddressUrl)) {
            ivContractAddressFlag?.visibility = View.GONE
            tvContractAddressFlag?.visibility = View.GONE
            tvContractAddress?.visibility = View.GONE
            tvContractAddress?.text = ""
        } else {
            ivContractAddressFlag?.visibility = View.VISIBLE
            tvContractAddressFlag?.visibility = View.VISIBLE
            if (tvContractAddress != null) {

                tvContractAddress?.visibility = View.VISIBLE
                val length = contract.length
                val suffix = if(length > 5){
                    contract.substring(contract.length -5,contract.length)
                }else{
                    "Error"
                }
                val string = getString(R.string.key_assets_deposit_details_ending_with, suffix)
                BlueTextUtil.getInstance().setTextViewColors(
                    this.tvContractAddress!!,
                    mutableListOf(
                        BlueTextFlag(suffix, ContextCompat.getColor(this, R.color.bic_color),
                            object :
                                BlueTextUtil.OnBlueTextClickListener {
                                override fun onClick() {
                                    WebActivity.startOpen(this@RechargeActivity, webAddressUrl)
                                }

                            })
                    ),
                    string
                )


            }

        }
    }

    /**
     * An empty memo hides the label, the value, the copy button and the tip. A non-empty memo
     * shows all four, puts the asset code in the label and gives the tip an 8dp rounded
     * background.
     */
    private fun setMemoLab(memo: String, assetCode: String) {
        if (TextUtils.isEmpty(memo)) {
            this.tvDepositMemoFlag?.text = ""
            this.tvDepositMemoFlag?.visibility = View.GONE
            this.ivCopyMemo?.visibility = View.GONE
            this.tvDepositMemo?.visibility = View.GONE
            this.llMemoTip?.visibility = View.GONE
            this.tvDepositMemo?.text = ""
        } else {
            this.ivCopyMemo?.visibility = View.VISIBLE
            this.tvDepositMemoFlag?.visibility = View.VISIBLE
            this.tvDepositMemoFlag?.text = getString(R.string.key_assets_deposit_token_memo, assetCode)
            this.tvDepositMemo?.visibility = View.VISIBLE
            this.llMemoTip?.visibility = View.VISIBLE

            ShapeUtil.getInstance().setFillViewRadio(
                this,
                this.llMemoTip,
                R.color.bic_02_color,
                com.dravera.ex.tools.utils.ScreenUtil.dpToPx(this, 8F)
            )
            this.tvDepositMemo?.text = memo
        }
    }

    /**
     * An empty address hides the label, the value and the copy button. A non-empty one shows them,
     * with the network name in the label.
     */
    private fun setAddressLab(address: String, networkName: String) {
        if (TextUtils.isEmpty(address)) {
            this.tvDepositAddressFlag?.visibility = View.GONE
            this.tvDepositAddress?.visibility = View.GONE
            this.ivCopyAddress?.visibility = View.GONE
            this.tvDepositAddress?.text = ""
            this.tvDepositAddressFlag?.text = ""
        } else {
            this.tvDepositAddress?.text = address
            this.tvDepositAddressFlag?.visibility = View.VISIBLE
            this.tvDepositAddress?.visibility = View.VISIBLE
            this.ivCopyAddress?.visibility = View.VISIBLE
            this.tvDepositAddressFlag?.text = getString(R.string.key_assets_deposit_address_show, networkName)
        }
    }

    /**
     * Both values must be non-empty for the QR block to show. The icon URL only controls
     * visibility, because only the address is encoded, with 500 passed to QrCodeUtil as the size.
     */
    private fun setQrCodeUI(address: String?, iconUrl: String?) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(iconUrl)) {
            rlQrCode?.visibility = View.GONE
            ivQrCode?.setImageDrawable(null)
        } else {
            ivQrCode?.setImageBitmap(QrCodeUtil.createQrCode(address!!, 500))
            rlQrCode?.visibility = View.VISIBLE
        }
    }

    /**
     * null hides the status image and clears it; a resource id shows that image.
     */
    private fun setStatusIcon(res: Int?) {
        if (res == null) {
            ivStatus?.visibility = View.GONE
            ivStatus?.setImageDrawable(null)
        } else {
            ivStatus?.visibility = View.VISIBLE
            ivStatus?.setImageResource(res)
        }
    }

    /**
     * An empty name shows the "select network" prompt in grey. A real name uses the normal text
     * colour, and both colours follow the light/dark flag.
     */
    private fun setNetworkText(networkName: String) {
        if (TextUtils.isEmpty(networkName)) {
            tvNetwork?.text = getString(R.string.key_assets_withdraw_select_network)
            tvNetwork?.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (App.getApp().isLight) {
                        R.color.bic_light_grey_color
                    } else {
                        R.color.bic_deep_grey_color
                    }
                )
            )
        } else {
            tvNetwork?.text = networkName
            tvNetwork?.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (App.getApp().isLight) {
                        R.color.bic_text_color_light
                    } else {
                        R.color.bic_text_color_dark
                    }
                )
            )
        }
    }

    /**
     * An empty or null message hides the reminder line and clears its text.
     */
    private fun setDepositText(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            tvDepositTip?.visibility = View.GONE
            tvDepositTip?.text = ""
        } else {
            tvDepositTip?.visibility = View.VISIBLE
            tvDepositTip?.text = msg
        }
    }

    /**
     * The block shows only when all three values are non-empty. An unparseable minimum becomes
     * 0.0, is formatted with 8 passed as the digit count, and gets the unit appended after a
     * space. For example "0.01", "USDT", "12" show the formatted minimum followed by " USDT" and
     * the confirmations string built with "12".
     */
    private fun setDepositInfo(min: String?, unitStr: String?, arrival: String?) {
        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(unitStr) || TextUtils.isEmpty(arrival)) {
            clDepositInfo?.visibility = View.GONE
            tvMinimum?.text = ""
            tvArrival?.text = ""
        } else {
            clDepositInfo?.visibility = View.VISIBLE
            tvMinimum?.text = StringUtil.getInstance().plus(
                StringUtil.getInstance()
                    .formatDecimalToString(min!!.toDoubleOrNull() ?: 0.0, 8, false),
                " ",
                unitStr!!
            )
            tvArrival?.text = getString(R.string.key_assets_deposit_network_confirmations, arrival)
        }
    }

    private fun setFirstDepositTip(visibility: Int) {
        llFirstDeposit?.visibility = visibility
    }

    /**
     * Applies the theme colours once, from onCreate, using the application context. Values get the
     * main text colour. Labels get one grey and the network label and deposit tip get the other,
     * and the two greys swap between light and dark mode.
     */
    fun reloadTheme() {
        val context = App.getContext()
        this.tvShare?.let {
            BgColorUtil.getINSTANCE().updateSubmitUI(context, it, true)
        }

        val tColor = ContextCompat.getColor(
            context,
            if (App.getApp().isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }
        )
        this.tvDepositAddress?.setTextColor(tColor)
        this.tvDepositMemo?.setTextColor(tColor)
        this.tvMinimum?.setTextColor(tColor)
        this.tvArrival?.setTextColor(tColor)
        this.tvContractAddress?.setTextColor(tColor)
        this.llRechargeParent?.let {
            BgColorUtil.getINSTANCE().setViewBgColor(context, it, App.getApp().isLight)
        }

        val tBgColor = if (App.getApp().isLight) {
            R.color.bic_input_bg_color_light
        } else {
            R.color.bic_input_bg_color_dark
        }
        // The three input-style containers share one 8dp corner radius and a fill colour that
        // depends on the theme.
        val radio = ScreenUtil.dip2px(context, 8F).toFloat()
        this.llNetwork?.let {
            ShapeUtil.getInstance().setFillViewRadio(context, it, tBgColor, radio)
        }
        this.clAddressParent?.let {
            ShapeUtil.getInstance().setFillViewRadio(context, it, tBgColor, radio)
        }
        this.clDepositInfo?.let {
            ShapeUtil.getInstance().setFillViewRadio(context, it, tBgColor, radio)
        }

        val tVColor = ContextCompat.getColor(
            context,
            if (App.getApp().isLight) {
                R.color.bic_light_grey_color
            } else {
                R.color.bic_deep_grey_color
            }
        )
        // The reverse of tVColor, so secondary labels contrast with the value labels in both
        // themes.
        val tSTColor = ContextCompat.getColor(
            context,
            if (App.getApp().isLight) {
                R.color.bic_deep_grey_color
            } else {
                R.color.bic_light_grey_color
            }
        )
        this.tvDepositMemoFlag?.setTextColor(tVColor)
        this.tvArrivalFlag?.setTextColor(tVColor)
        this.tvMinimumFlag?.setTextColor(tVColor)
        this.tvDepositAddressFlag?.setTextColor(tVColor)
        this.tvContractAddressFlag?.setTextColor(tVColor)

        this.tvnetworkFlag?.setTextColor(tSTColor)
        //=============充币提醒
        this.tvDepositTip?.setTextColor(tSTColor)

    }

    /**
     * Returns true; the code above uses mvpPresenter throughout.
     */
    override fun isMvpEnabled(): Boolean = true
}

/*
 * Builds the disable-account variant of the account confirm screen. Its overrides supply the title
 * and subtitle, the two checkbox text resources, one extra notice, and the verification activity
 * that the chosen reason goes to. confirmInfoView inflates the explanation layout and keeps six
 * text views and six marker views. reloadTheme tints all twelve of those views in one light or
 * dark color. onCreate puts the remembered login name into the first line and passes that name as
 * a highlight flag to BlueTextUtil.
 */
package com.dravera.ex.person.security.manage.confirm.disable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.disable_account.DisableAccountSafeActivity
import com.dravera.ex.person.security.manage.confirm.base.IManageAccountConfirmView
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmActivity
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import java.util.ArrayList

@CreatePresenter(DisableConfirmPresenter::class)
class DisableConfirmActivity : ManageAccountConfirmActivity<IManageAccountConfirmView, DisableConfirmPresenter>() {

    /**
     * These stay null until confirmInfoView runs. reloadTheme recolors all six, but onCreate gives
     * text only to the first.
     */
    private var tvContent1: TextView? = null
    private var tvContent2: TextView? = null
    private var tvContent3: TextView? = null
    private var tvContent4: TextView? = null
    private var tvContent5: TextView? = null
    private var tvContent6: TextView? = null

    /**
     * These are marker views that reloadTheme fills with a half-radius shape in the current text
     * color.
     */
    private var vContent1: View? = null
    private var vContent2: View? = null
    private var vContent3: View? = null
    private var vContent4: View? = null
    private var vContent5: View? = null
    private var vContent6: View? = null

    override fun getTitleStr(): String {
        return getString(R.string.key_personal_disable_account)
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_disabling_your_account)
    }

    /**
     * This returns a string resource id, not resolved text.
     */
    override fun getCheckConsequences(): Int {
        return R.string.key_personal_i_understand_the
    }

    /**
     * The reason chosen on the earlier screen is passed unchanged to gotoSafePage, with
     * DisableAccountSafeActivity as the target class.
     */
    override fun onContinue(reason: String) {
        gotoSafePage(reason, DisableAccountSafeActivity::class.java)
    }

    /**
     * This appends one notice to the list the caller passes in and leaves existing entries
     * untouched.
     */
    override fun addNoticeList(list: MutableList<String>) {
        list.add(getString(R.string.key_personal_if_you_failed_to))
    }

    /**
     * This is also a resource id, for the second checkbox text.
     */
    override fun getCheckBalance(): Int {
        return R.string.key_personal_understand_disable_account_result
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hawk returns the default "User" when no account was remembered under this key, so the
        // name is never null.
        val username: String = Hawk.get("remember_login_account", "User")
        // The username is the only format argument for the string resource below.
        val strArray = arrayOf<Any>(username)
        // A single flag pairs the username text with bic_color, and BlueTextUtil receives it
        // together with the formatted line.
        val list: MutableList<BlueTextFlag> = ArrayList<BlueTextFlag>()
        list.add(
            BlueTextFlag(
                username, ContextCompat.getColor(
                    this, R.color.bic_color
                ), null
            )
        )

        val string1: String =
            getString(R.string.key_personal_disabled_reactivate_contact, *strArray)
        // tvContent1 is assigned only in confirmInfoView. If that has not run by this point, null
        // is passed here.
        BlueTextUtil.getInstance().setTextViewColors(tvContent1, list, string1)
    }


    override fun confirmInfoView(): View {
        // The layout is inflated without a parent, and the returned root is what the caller places
        // on screen.
        val view: View = LayoutInflater.from(this).inflate(R.layout.activity_disable_account, null)
        tvContent1 = view.findViewById(R.id.tv_content01_01)
        tvContent2 = view.findViewById(R.id.tv_content01_02)
        tvContent3 = view.findViewById(R.id.tv_content01_03)
        tvContent4 = view.findViewById(R.id.tv_content01_04)
        tvContent5 = view.findViewById(R.id.tv_content01_05)
        tvContent6 = view.findViewById(R.id.tv_content01_06)

        vContent1 = view.findViewById(R.id.v_content01_01)
        vContent2 = view.findViewById(R.id.v_content01_02)
        vContent3 = view.findViewById(R.id.v_content01_03)
        vContent4 = view.findViewById(R.id.v_content01_04)
        vContent5 = view.findViewById(R.id.v_content01_05)
        vContent6 = view.findViewById(R.id.v_content01_06)
        return view
    }

    override fun reloadTheme() {
        super.reloadTheme()
        // One color is derived from isLight and used for both the six texts and the six marker
        // fills, so light and dark themes switch together.
        val isLight = App.getApp().isLight
        val textcolor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.getInstance().setTextColor2(
            textcolor, tvContent1, tvContent2, tvContent3,
            tvContent4, tvContent5, tvContent6
        )

        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent1, textcolor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent2, textcolor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent3, textcolor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent4, textcolor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent5, textcolor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent6, textcolor)
    }

}

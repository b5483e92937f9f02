/*
 * Five-page intro pager whose page label and buttons follow the selected page. Every button ends
 * in toMain, which records the first-run flag before starting MainActivity. The flag extra is
 * added only for login or registration, so on the guest path MainActivity finds no extra.
 */
package com.dravera.ex.index.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.index.MainActivity
import com.dravera.ex.index.MainFragmentAdapter
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk

/**
 * 功能：首次安装的引导页。GuideFragment01..05 in a pager; "Get started" on the last page (or skip)
 * opens the main screen as a guest, "Log in" / "Sign up" open it with GUIDE_FLAG 1 / 2, so
 * MainActivity goes on to the login or the registration screen. Leaving the guide marks the first
 * run as done ("app_first_install", read by SplashActivity).
 */
class GuideActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>() {

    companion object {
        /** Intent extra of MainActivity: 1 opens login, 2 opens registration. */
        const val GUIDE_FLAG = "guide_flag"
    }

    private var vpGuide: ViewPager? = null
    private var tvPage: TextView? = null
    private var tvSkip: View? = null
    private var tvStart: View? = null

    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_guide
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vpGuide = findViewById(R.id.vp_guide)
        tvPage = findViewById(R.id.tv_guide_page)
        tvSkip = findViewById(R.id.tv_guide_skip)
        tvStart = findViewById(R.id.tv_guide_start)
        // Fragments are created fresh on each onCreate; their titles are empty, because the page
        // label comes from updatePage.
        val pages = listOf(GuideFragment01(), GuideFragment02(), GuideFragment03(), GuideFragment04(), GuideFragment05())
            .map { FragmentTabData(it, "") }
        vpGuide?.adapter = MainFragmentAdapter(supportFragmentManager, pages)
        vpGuide?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updatePage(position, pages.size)
            }
        })
        // onPageSelected doesn't fire for the initial page, so the label and buttons are set by
        // hand here.
        updatePage(0, pages.size)
        tvSkip?.setOnClickListener { toMain(0) }
        tvStart?.setOnClickListener { toMain(0) }
        findViewById<View>(R.id.tv_guide_login).setOnClickListener { toMain(1) }
        findViewById<View>(R.id.tv_guide_register).setOnClickListener { toMain(2) }
    }

    /** "2/5"; the last page swaps skip for "Get started". */
    private fun updatePage(position: Int, count: Int) {
        tvPage?.text = "${position + 1}/$count"
        val last = position == count - 1
        // INVISIBLE keeps skip's space in the layout, while GONE hides start without taking space;
        // with 5 pages, position 4 shows 5/5 and the start button.
        tvSkip?.visibility = if (last) View.INVISIBLE else View.VISIBLE
        tvStart?.visibility = if (last) View.VISIBLE else View.GONE
    }

    private fun toMain(flag: Int) {
        // Written on every exit path, guest, skip, login or registration alike, before the next
        // screen opens.
        Hawk.put("app_first_install", false)
        val intent = Intent(this, MainActivity::class.java)
        if (flag != 0) {
            intent.putExtra(GUIDE_FLAG, flag)
        }
        goToActivity(intent)
        // finish takes the guide off the back stack, so back from the main screen doesn't return
        // here.
        finish()
        // Called after the start and finish, so this fade replaces the default transition.
        overridePendingTransition(R.anim.activity_animation_fade_in, R.anim.welcome_out)
    }
}

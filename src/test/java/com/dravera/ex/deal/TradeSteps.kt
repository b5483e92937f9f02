/*
 * Helpers that the trading tests use to find fragments and views in a running activity, to lay out
 * lists so that their rows exist, and to read dialogs and toasts through Screens. fragment walks
 * the activity's fragment tree depth first, and awaitFragment polls that walk until it finds a
 * match. all collects views by class and feeds rows and rowsWith, which pick also uses to tap an
 * entry in a dialog. clearToasts resets Robolectric's toast record before an action whose toast
 * awaitToast then waits for.
 */
package com.dravera.ex.deal

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.support.Screens
import org.robolectric.shadows.ShadowToast

/** Steps shared by the spot and futures trading tests: finding views, rows, dialogs and toasts. */
object TradeSteps {
    /**
     * Polling limit passed to Screens.waitUntil by awaitFragment and awaitToast.
     */
    const val WAIT = 10000L

    /**
     * Searches depth first. A fragment matches only if it is a cls, is added and already has a
     * view. An added fragment that doesn't match still has its children searched, so fragments
     * nested inside tabs or pagers are found. Returns null when nothing matches, for example
     * before the screen's view has been created.
     */
    fun <T : Fragment> fragment(a: FragmentActivity, cls: Class<T>): T? {
        fun find(fs: List<Fragment>): Fragment? {
            for (f in fs) {
                if (cls.isInstance(f) && f.isAdded && f.view != null) return f
                if (f.isAdded) find(f.childFragmentManager.fragments)?.let { return it }
            }
            return null
        }
        return find(a.supportFragmentManager.fragments)?.let { cls.cast(it) }
    }

    fun <T : Fragment> awaitFragment(a: FragmentActivity, cls: Class<T>): T {
        // The wait's lambda keeps nothing it finds, so the fragment is looked up a second time
        // after the wait.
        Screens.waitUntil({ fragment(a, cls) != null }, WAIT, "the screen " + cls.simpleName)
        return fragment(a, cls)!!
    }

    /**
     * Collects root and every descendant that is a cls, in pre-order, into out. Java callers must
     * pass a list because the Kotlin default argument isn't visible from Java.
     */
    fun <T : View> all(root: View, cls: Class<T>, out: MutableList<T> = ArrayList()): List<T> {
        if (cls.isInstance(root)) out.add(cls.cast(root))
        if (root is ViewGroup) for (i in 0 until root.childCount) all(root.getChildAt(i), cls, out)
        return out
    }

    /**
     * Gives an empty string for null or for a view that isn't a TextView, so callers can call
     * contains without null checks.
     */
    fun text(v: View?): String = (v as? TextView)?.text?.toString() ?: ""

    /** The shown rows of a list (laid out at a phone's size), as their item views. */
    fun rows(rv: RecyclerView): List<View> {
        // Measures and lays out the list by hand, exactly 1080 wide and at most 4000 high, so the
        // RecyclerView binds and attaches its item views. Only attached children are returned, so
        // rows beyond that height are left out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The rows of the list under root that hold a view of this id. */
    fun rowsWith(root: View, id: Int): List<View> =
        all(root, RecyclerView::class.java).flatMap { rows(it) }.filter { it.findViewById<View>(id) != null }

    fun dialog(): Dialog {
        val d = Screens.latestDialog()
        // Fails when the latest dialog has been dismissed, as well as when no dialog was ever
        // shown.
        if (d == null || !d.isShowing) throw AssertionError("no dialog is showing")
        return d
    }

    fun dialogShowing(): Boolean = Screens.latestDialog()?.isShowing == true

    /** Taps the row of the dialog's list whose text contains label. */
    fun pick(label: String) {
        // Searches every list in the current dialog's window and taps the first row that has any
        // TextView containing label, ignoring case.
        val row = all(dialog().window!!.decorView, RecyclerView::class.java).flatMap { rows(it) }
            .firstOrNull { r -> all(r, TextView::class.java).any { it.text.toString().contains(label, true) } }
            ?: throw AssertionError("no row '$label' in the dialog")
        Screens.click(row)
    }

    fun clearToasts() = ShadowToast.reset()

    fun awaitToast(what: String): String {
        Screens.waitUntil({ Screens.toast().isNotEmpty() }, WAIT, what)
        return Screens.toast()
    }

    fun shot(a: Activity, name: String) = Screens.shot(a, java.io.File("target/screens/$name.png"))
}

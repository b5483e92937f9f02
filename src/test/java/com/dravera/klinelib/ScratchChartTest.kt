package com.dravera.klinelib

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import com.dravera.klinelib.draw.Status
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w400dp-h700dp-xhdpi")
class ScratchChartTest {
    @Test
    fun draw() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataHelper.ma1 = 7; DataHelper.ma2 = 25; DataHelper.ma3 = 99
        DataHelper.volMa1 = 5; DataHelper.volMa2 = 10
        DataHelper.macdS = 12; DataHelper.macdL = 26; DataHelper.macdP = 9
        DataHelper.kdjP = 9; DataHelper.kdjMa1 = 3; DataHelper.kdjMa2 = 3
        DataHelper.rsi1 = 6; DataHelper.rsi2 = 12; DataHelper.rsi3 = 24
        DataHelper.wr = 14; DataHelper.boll = 2; DataHelper.maboll = 20
        val view = KLineChartView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(-1, -1)) })
        val adapter = KLineChartAdapter()
        view.setAdapter(adapter)
        view.setPrecision(2, 4, 2)
        view.setDateTimeFormatter(DateType.hour1)
        view.changeMainDrawTypes(mutableListOf(Status.MA, Status.BOLL))
        view.changeChildDraw(mutableListOf(ChildView.VOL, ChildView.MACD, ChildView.KDJ))
        val list = mutableListOf<KLineEntity>()
        var p = 60000f
        val r = java.util.Random(3)
        val t0 = System.currentTimeMillis() - 200 * 3600_000L
        for (i in 0 until 200) {
            val o = p; val c = o + (r.nextFloat() - 0.48f) * 600; val h = maxOf(o, c) + r.nextFloat() * 200; val l = minOf(o, c) - r.nextFloat() * 200
            list.add(KLineEntity(t0 + i * 3600_000L, o, c, h, l, 10 + r.nextFloat() * 50, 1f)); p = c
        }
        adapter.addFooterData(list)
        view.setCurrentPrice(p)
        if (System.getProperty("p10.mode") == "line") view.setMainDrawLine(true)
        val v = activity.window.decorView
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 800, 1400)
        val bmp = Bitmap.createBitmap(800, 1400, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        val t = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 300f, 500f, 0))
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, 1, 300f, 500f, 0))
        println("longpress=" + view.isLongPress + " sel=" + view.selectedIndex)
        bmp.eraseColor(0)
        v.draw(Canvas(bmp))
        FileOutputStream("/tmp/p10/chart2.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        FileOutputStream("/tmp/p10/chart.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

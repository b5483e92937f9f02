/*
 * Drives activities through Robolectric's ActivityController and keeps each launched one in OPEN,
 * together with the intent it was built from and the activity that was on top when it launched.
 * follow polls the application shadow's queue of started intents and launches the next one. top
 * scans OPEN from the end for a live activity, returnResult hands a finished activity's result to
 * its recorded starter, and closeAll destroys everything newest first. Each step that lets the
 * program run goes through idle, which sleeps the test thread and then moves the main looper on by
 * the same time. OPEN is static, so closeAll must run after every test.
 */
package com.dravera.ex.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the program's screens the way Android does: launches the manifest's launcher activity,
 * follows each activity the program starts (Robolectric only records a start: this launches it),
 * hands a finished activity's result back to the one that started it, waits while the program's
 * background threads and the main looper work, and draws a screen into a PNG.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * One launched activity. The intent is kept to serve as the request when a result is returned.
     * The starter is the activity on top at launch, which is null for the first one.
     */
    private static final class Open {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity starter;

        Open(ActivityController<? extends Activity> controller, Intent intent, Activity starter) {
            this.controller = controller;
            this.intent = intent;
            this.starter = starter;
        }
    }

    /**
     * Kept in launch order. Entries stay after their activity finishes or is destroyed, until
     * closeAll, so top skips dead ones and returnResult finds one by identity.
     */
    private static final List<Open> OPEN = new ArrayList<>();

    /** Starts the program as the launcher does: the manifest's launcher activity of this package. */
    public static Activity startProgram() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // getLaunchIntentForPackage gives null when no activity of this package has the main
        // launcher filter.
        if (launch == null) throw new AssertionError("the manifest names no launcher activity");
        return launch(launch);
    }

    /**
     * Starts the program as a user does and goes on to the main screen: the splash, on a first
     * start the guide (skipped), then MainActivity, which is returned.
     */
    public static com.dravera.ex.index.MainActivity toMain() {
        startProgram();
        // The launcher activity is followed for up to 60 s. A GuideActivity is skipped with its
        // skip button and the next start is followed for up to 30 s. Any screen other than
        // MainActivity at the end fails the test and names that screen.
        Activity screen = follow(60_000);
        if (screen instanceof com.dravera.ex.index.guide.GuideActivity) {
            click(view(screen, com.dravera.ex.R.id.tv_guide_skip));
            screen = follow(30_000);
        }
        if (!(screen instanceof com.dravera.ex.index.MainActivity)) throw new AssertionError("the start ended on " + screen);
        return (com.dravera.ex.index.MainActivity) screen;
    }

    /** Launches an activity of the program with this intent (created, started, resumed, visible). */
    public static Activity launch(Intent intent) {
        // The starter recorded is whatever top() gives now, so a result from this activity goes to
        // the screen that was in front. With nothing open it is null, and returnResult later fails
        // for this activity.
        return launch(intent, top());
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(launch(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent, Activity starter) {
        Class<? extends Activity> cls;
        try {
            // The class is taken from the intent's component, so an intent without one throws
            // NullPointerException here. follow drops such intents before calling.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Added before setup, so if setup throws, closeAll still finds the half-built activity and
        // destroys it. destroy swallows the RuntimeException this may cause.
        OPEN.add(new Open(c, intent, starter));
        // setup takes the activity through create, start, postCreate, resume and visible. idle
        // then lets the work posted by those callbacks, and any threads they started, run.
        c.setup();
        idle();
        return c.get();
    }

    /**
     * Waits until the program starts another activity, launches it and returns it; fails after
     * the timeout. Activities started before this call count too.
     */
    public static Activity follow(long timeoutMs) {
        // A one-element array because the lambda can only capture effectively final locals. Each
        // poll removes the intent it reads from the queue, so an intent without a component is
        // dropped and polling goes on with the next one.
        Intent[] next = new Intent[1];
        // a request without a component (the system's permission dialog) is no screen of the program
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && next[0].getComponent() != null,
                timeoutMs, "the program to start an activity");
        // The new activity's starter is the current top. If the activity that started it finished
        // right after starting it, top gives an earlier live activity, and that one would receive
        // any result.
        return launch(next[0], top());
    }

    /** follow(), checked to be an activity of the given class. */
    public static <T extends Activity> T follow(Class<T> expected, long timeoutMs) {
        Activity a = follow(timeoutMs);
        if (!expected.isInstance(a)) throw new AssertionError("expected " + expected.getName() + " but " + a.getClass().getName() + " was started");
        return expected.cast(a);
    }

    /** The activity started last that has not finished, or null. */
    public static Activity top() {
        // Walks backwards so the newest live entry wins. For example, with A, B and C launched and
        // C finishing, B is returned.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            Activity a = OPEN.get(i).controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /**
     * For an activity that has finished: gives its result (code and intent) to the activity that
     * started it for a result (its onActivityResult runs), and destroys it.
     */
    public static void returnResult(Activity finished) {
        // Matched by identity of the instance, and each controller builds its own activity, so at
        // most one entry matches.
        for (Open o : OPEN) {
            if (o.controller.get() != finished) continue;
            if (o.starter == null) throw new AssertionError(finished + " has no starter");
            // receiveResult finds the request code the starter used for an intent equal to
            // o.intent, then calls the starter's onActivityResult with that code and the finished
            // activity's result code and intent.
            shadowOf(o.starter).receiveResult(o.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            // Its entry stays in OPEN, and closeAll later skips it because the activity is already
            // destroyed.
            destroy(o);
            idle();
            return;
        }
        throw new AssertionError(finished + " was not launched through Screens");
    }

    /** Destroys every activity launched through Screens (after each test). */
    public static void closeAll() {
        // Newest first, as a back stack unwinds. Clearing the queue of started intents keeps a
        // start left from this test from being followed in the next.
        for (int i = OPEN.size() - 1; i >= 0; i--) destroy(OPEN.get(i));
        OPEN.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void destroy(Open o) {
        try {
            // An activity not yet destroyed goes through pause, stop and destroy. A
            // RuntimeException from those calls is printed instead of thrown, so the remaining
            // entries still get destroyed.
            if (!o.controller.get().isDestroyed()) o.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.err.println("Screens: destroying " + o.controller.get() + ": " + e);
        }
    }

    /** Runs what is due on the main looper and gives the program's other threads a moment. */
    public static void idle() {
        // 20 ms a step. waitUntil calls this each round, so a condition is rechecked about every
        // 20 ms of both real and looper time.
        idle(20);
    }

    /** Lets ms pass: the main looper's clock moves on by ms (delayed posts run) while other threads run. */
    public static void idle(long ms) {
        try {
            // The real sleep lets the program's other threads work. idleFor then moves the looper
            // clock by the same ms and runs the messages due by then, so delayed posts keep pace
            // with wall time.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still idles the looper, so the caller sees the
            // interrupt but loses no main-thread work.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text of the toast shown last ("" when none); the program's toasts are a TextView @android:id/message. */
    public static String toast() {
        // getView is null for a toast made without a view, and then the shadow's recorded text is
        // used. An empty string means either no toast or a toast without text.
        if (ShadowToast.getLatestToast() == null) return "";
        View v = ShadowToast.getLatestToast().getView();
        TextView t = v == null ? null : v.findViewById(android.R.id.message);
        if (t != null) return t.getText().toString();
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    /** Idles until the condition holds (checked on the main thread); fails with what was awaited. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs, String what) {
        // The deadline is in wall-clock time. The condition is checked after each idle, so even a
        // zero timeout gives it one check, and the last check comes after the deadline has passed,
        // just before failing.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The view of this id on the screen, failing when it has none. */
    public static <T extends View> T view(Activity a, int id) {
        T v = a.findViewById(id);
        // Fails with the resource entry name, such as tv_tip, rather than the numeric id.
        if (v == null) throw new AssertionError(a.getClass().getSimpleName() + " shows no view " + a.getResources().getResourceEntryName(id));
        return v;
    }

    /** The first view of the class in the tree under v (depth first), or null. */
    public static <T extends View> T first(View v, Class<T> cls) {
        // v itself counts, so first(root, ViewGroup.class) returns root when it is a ViewGroup.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first TextView in the tree under v (depth first) that shows exactly this text, or null. */
    public static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // The loop condition tests v instanceof ViewGroup on every round, so for a leaf view the
        // loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The row at an adapter position of a list (a BaseRecyclerViewAdapter's header not counted),
     * the list laid out as on a phone first; fails when there is none.
     */
    public static View row(RecyclerView rv, int index) {
        // Measured exactly 1080 px wide and at most 6000 px high, so the list binds as many rows
        // as fit. A row below that height has no view holder and fails as missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        // With a header view, adapter position 0 is the header, so index 0 becomes adapter
        // position 1. Without one, the index is used as it is.
        boolean header = rv.getAdapter() instanceof BaseRecyclerViewAdapter
                && ((BaseRecyclerViewAdapter<?, ?>) rv.getAdapter()).getHeaderView() != null;
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(index + (header ? 1 : 0));
        if (h == null) throw new AssertionError("no row " + index);
        return h.itemView;
    }

    /** Clicks the view as a finger would (performClick) and lets the program react. */
    public static void click(View v) {
        // Idles afterwards so the listener's posts and any threads it started run before the test
        // reads the screen.
        if (!v.performClick()) v.callOnClick();
        idle();
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Draws the activity's window into a PNG file (folder made when missing); returns the file. */
    public static File shot(Activity a, File png) {
        return shot(a.getWindow().getDecorView(), png);
    }

    /** Draws a view (e.g. a dialog's decor view) into a PNG file. */
    public static File shot(View root, File png) {
        idle();
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        // A view never laid out, such as a dialog's decor view taken early, has width 0 and gets
        // the display's size. Only a zero width triggers the measure and layout. A view with a
        // width but zero height is drawn unmeasured into a bitmap as high as the display.
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        // Views paint real pixels only in Robolectric's native graphics mode, which ProgramTest
        // sets.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // getAbsoluteFile comes first, so a bare file name gets the working directory as its
        // parent instead of null.
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new AssertionError("can't make " + dir);
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError("can't write " + png, e);
        }
        return png;
    }
}

/*
 * Gives every program test the same surroundings through JUnit's hooks. Once per test class,
 * StandIn is started before the first test and stopped after the last. Before each test, the
 * device is made a real phone, the lifecycle library's process owner is reset and attached again,
 * a sticky connectivity broadcast is sent and a default crash handler is installed. These @Before
 * methods run in no order that the code fixes. After each test, the screens are closed and the
 * first recorded crash fails the test. CRASHES is shared between the handler, which runs on
 * whichever thread died, and closeScreens, which runs on the test thread.
 */
package com.dravera.ex.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

/**
 * Base class of the tests that run the program: the server's stand-in runs for the whole test
 * class (started before it, stopped after it), the device reports the values of a real phone
 * (the start refuses emulators and rooted devices), and the activities a test started are
 * destroyed after it. The app's own Application (App) starts for every test as usual.
 * Use Screens to launch and follow screens, Login to have a user logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ProgramTest {

    /**
     * Runs once before the first test of the class, so every test in it shares the one StandIn
     * started here until stopStandIn runs after the last.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    /** Exceptions that ended one of the program's threads during the test. */
    protected static final List<Throwable> CRASHES = new CopyOnWriteArrayList<>();

    @Before
    public void realDevice() {
        Device.real();
    }

    /**
     * What androidx.startup's provider does at a real start (the AARs' manifest entries are not
     * merged here): the process lifecycle follows the activities, so App.appForeground turns true
     * and APP_STATUS connects the sockets (they never reconnect while it is false).
     */
    @Before
    public void processLifecycle() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // a new process: the owner is a static of the test JVM and still counts the activities
        // of an earlier test (its delayed pause and stop went with that test's looper), so the
        // next start would never bring the app to the foreground; init's attach then moves the
        // owner's state back to CREATED
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        // The owner's private fields are set through reflection: both counters go back to 0 and
        // both sent flags become true, the state of a process whose activities have all paused and
        // stopped. If a lifecycle-process release renames one of these fields, getDeclaredField
        // throws NoSuchFieldException and every test errors before it starts.
        for (String f : new String[] {"startedCounter", "resumedCounter", "pauseSent", "stopSent"}) {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(f);
            field.setAccessible(true);
            if (field.getType() == int.class) field.setInt(owner, 0);
            else field.setBoolean(owner, true);
        }
        // LifecycleDispatcher.init registers the library's activity callbacks. The owner's init is
        // reached by its JVM name through reflection because it is internal to the library, and it
        // attaches the owner to this application.
        androidx.lifecycle.LifecycleDispatcher.init(app);
        androidx.lifecycle.ProcessLifecycleOwner.class
                .getMethod("init$lifecycle_process_release", android.content.Context.class).invoke(null, app);
    }

    /**
     * What a phone's system does before any app starts: the connected network's sticky
     * CONNECTIVITY_ACTION is there, so MainActivity's receiver hears it when it registers and
     * connects the sockets (Robolectric delivers a sticky broadcast only once one was sent).
     */
    @Before
    public void networkConnected() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Sent again before each test with no extras, so a receiver only sees the action. A sticky
        // broadcast stays until it is replaced, so a receiver registered later in the test still
        // gets it.
        app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A crash on one of the program's threads fails the test with its stack trace (App's handler
     * reports it and hands it to Bugly's, which ends the process, i.e. the whole test run).
     */
    @Before
    public void catchCrashes() {
        // The list is copy-on-write because a dying program thread may add to it while
        // closeScreens reads it on the test thread.
        CRASHES.clear();
        // Replaces whatever default handler is set at this point. A crash on a thread without its
        // own handler is then only printed and recorded, and the JVM goes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("crash on thread " + thread.getName() + ":");
            e.printStackTrace();
            CRASHES.add(e);
        });
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        // Screens are closed before the check, so a crash still leaves no activity open for the
        // next test. Only the first crash becomes the cause; later ones were only printed.
        if (!CRASHES.isEmpty()) throw new AssertionError("a thread of the program crashed", CRASHES.get(0));
    }
}

package com.dravera.ex.support;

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

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Before
    public void realDevice() {
        Device.real();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }
}

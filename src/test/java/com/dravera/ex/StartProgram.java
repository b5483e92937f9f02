/*
 * Drives the program under Robolectric from its launcher activity to the main screen, saving a
 * numbered PNG of each screen it reaches. When the guide appears, it is skipped as a guest. If the
 * run stops anywhere other than MainActivity, that screen is captured and the run fails.
 */
package com.dravera.ex;

import android.app.Activity;
import android.view.View;

import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The start command (README): starts the server's stand-in, launches the manifest's launcher
 * activity with App under Robolectric, lets the program run to the main screen and writes a PNG
 * of each screen it shows to target/screens (-Dscreens.dir to change). Not part of the normal
 * test run (its name is no test's name): mvn -B test -Dtest=StartProgram
 */
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartProgram extends ProgramTest {

    /**
     * Read once per instance. Without -Dscreens.dir, the path is relative to the working
     * directory.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Counter behind the file prefix, shared by every shot of the run.
     */
    private int n;

    private void shot(Activity screen) {
        // Incrementing before formatting makes the first file 01-<Activity>.png and the next 02-…,
        // so a sorted listing follows the order of the run.
        File png = new File(dir, String.format("%02d-%s.png", ++n, screen.getClass().getSimpleName()));
        Screens.shot(screen, png);
        System.out.println("screen: " + png.getAbsolutePath());
    }

    @Test
    public void start() {
        Activity screen = Screens.startProgram();
        shot(screen);
        // Whatever activity comes next within a minute. On a first start it is the guide,
        // otherwise it should already be the main screen.
        screen = Screens.follow(60_000);
        if (screen instanceof GuideActivity) {
            // a first start: the guide, then on to the main screen as a guest
            shot(screen);
            Screens.click(Screens.view(screen, R.id.tv_guide_skip));
            screen = Screens.follow(30_000);
        }
        if (!(screen instanceof MainActivity)) {
            shot(screen);
            throw new AssertionError("the start ended on " + screen.getClass().getName());
        }
        // The pause lets the main screen fill before the final shot.
        Screens.idle(3_000);
        shot(screen);
        View home = screen.findViewById(R.id.vpager);
        // Printed, not asserted: the pager may be missing or hidden without failing the run.
        System.out.println("main screen shown: " + (home != null && home.isShown()));
    }
}

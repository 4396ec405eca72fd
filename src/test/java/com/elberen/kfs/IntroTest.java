/*
 * Robolectric tests of the launch screen's timing. The first test checks that the manifest's
 * launcher is Intro, then advances the main looper clock in two steps to pin the delay between
 * 2000 and 2300 ms. The second test leaves Intro before the delay ends and expects no next screen.
 */
package com.elberen.kfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher's intent opens Intro, which opens the splash after 2300 ms. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void launcherStartsIntroWhichOpensSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the package manager, so this fails if the manifest names another
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(Intro.class, launcher);

        Activity intro = Robolectric.buildActivity(launcher, launch).setup().get();
        // At 2000 ms nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(intro.isFinishing());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());

        // Another 300 ms brings the clock to 2300, when Intro starts the splash and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(intro.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introLeftBeforeTheDelayOpensNothing() {
        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        // Tearing the activity down first must cancel the pending start.
        intro.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals(null, shadowOf(intro.get()).getNextStartedActivity());
    }
}

/*
 * Runs the app inside Robolectric from a plain main method. main hands the launch test to JUnit.
 * launch resolves the launcher activity from the package's launch intent, sets it up, and prints
 * every Button label it finds by walking the view tree. When images.url is given, it then taps the
 * Emojis button and waits until the next screen is started. It builds that screen from the
 * captured intent, prints its String items, and prints the main buttons again after a pause and
 * resume.
 */
package com.pelreno;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: the Application from the
 * manifest, then the launcher activity, and prints the labels of the main screen's buttons.
 * With -Dimages.url=ADDRESS the app asks that image server; the Emojis button is then pressed
 * and the sections of the emoji screen are printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore runs the class under the RobolectricTestRunner named by @RunWith, so the
        // Android environment exists only inside launch, not in main itself.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Each failure's stack trace goes to standard error first; the exit code is 0 only when
        // launch passed and 1 otherwise, so a script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // An unset or empty property leaves Globals.ImagesUrl unchanged and ends the run after the
        // first button listing.
        String images = System.getProperty("images.url", "");
        if (!images.isEmpty()) {
            // This is set before the launcher activity is built, so the app sees the chosen server
            // from its first screen on.
            Globals.ImagesUrl = images;
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent's component names the launcher class; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and visible, so the layout is inflated
        // before the buttons are printed.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(screen, launcher).setup();
        printButtons(main.get().getWindow().getDecorView());
        if (images.isEmpty()) {
            return;
        }

        View emojis = main.get().findViewById(R.id.btnEmojis);
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP, both at (1,1), so the button's touch
        // handling sees a full tap rather than a click call.
        emojis.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        emojis.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 1, 1, 0));
        Intent next;
        // The next screen may start only after background work posts back, so the loop sleeps 50
        // ms and runs pending main-looper messages until an intent appears; it has no time limit.
        while ((next = shadowOf(main.get()).getNextStartedActivity()) == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric only records started activities, so the emoji screen is built by hand from
        // the captured intent.
        ListView list = Robolectric.buildActivity(EmojiActivity.class, next).setup().get()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter mixes String items, printed as section headers, with other items that
            // are skipped.
            if (list.getAdapter().getItem(i) instanceof String) {
                System.out.println("section: " + list.getAdapter().getItem(i));
            }
        }
        // Pausing and resuming lets the main screen refresh, so the second listing can differ from
        // the first once the catalog is loaded.
        main.pause().resume();
        printButtons(main.get().getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        // Button is checked before ViewGroup, so a Button's text is printed and its children are
        // not walked; the walk is depth-first in child order.
        if (view instanceof Button) {
            System.out.println("button: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

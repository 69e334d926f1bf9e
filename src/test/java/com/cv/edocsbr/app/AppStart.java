/*
 * Walks the launcher's chain of screens under Robolectric. Each started activity is built and set
 * up, then the main looper is pumped for two seconds so background replies can land. Its visible
 * texts are printed, and the activity it started becomes the next screen. The walk ends when a
 * screen starts nothing or after ten screens.
 */
package com.cv.edocsbr.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): the launcher under Robolectric against the stub API server.
 * Every screen the app opens on its own is shown: its visible texts are printed.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(context(), SplashScreenActivity.class);
        // The cap of 10 keeps screens that start each other from looping forever.
        for (int n = 1; next != null && n <= 10; n++) {
            // The class is loaded from the intent's component name, so whatever the previous
            // screen started is built as its own type with that intent's extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            long until = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < until) {
                idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + type.getSimpleName());
            printTexts(root);
            // Null when the screen started nothing, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

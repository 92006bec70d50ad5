package com.jalnedex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric, as the Android host, creates GameApplication from the
 * manifest and launches the launcher activity; this prints what the screen then shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() runs create, start, post-create, resume and visible, so anything onCreate posts
        // is queued but has not run yet.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks posted to the main looper, so a dialog posted from onCreate exists before
        // it is looked up.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        // Null when no dialog was ever created. A dismissed dialog is still returned but is not
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("On screen: " + (dialog != null && dialog.isShowing() ? "privacy dialog" : "no dialog"));
        if (dialog != null) {
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth first and prints each visible TextView, Buttons included. Only the
     * view's own visibility is checked, so a visible TextView under a hidden parent is still
     * printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

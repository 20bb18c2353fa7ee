/*
 * Finds the app's launcher activity through the package manager, builds it under Robolectric and
 * prints its action-bar title. It then prints a text view of the visible screen: toggle buttons
 * with their checked and enabled state, a marker for each list, and the text of each list row.
 * main() runs the single launch() method through JUnitCore.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric, the Android host's stand-in here, launches the manifest's
 * launcher activity with the shipped database, and this prints what its first screen shows. It is
 * a launcher, not a test: it checks nothing and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Exit status 0 only when launch() finished without throwing, otherwise 1.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The intent is limited to the app's own package, so only this app's launcher entry can be
        // resolved.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // asSubclass throws if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        System.out.println("== " + title + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Anything not VISIBLE is skipped together with all its children, so hidden or gone parts
        // of the screen print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ToggleButton) {
            ToggleButton button = (ToggleButton) view;
            System.out.println("[" + (button.isChecked() ? "x" : " ") + "] " + button.getText()
                    + (button.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof RecyclerView) {
            System.out.println("-- list --");
        } else if (view instanceof TextView && view.getParent() instanceof View
                && ((View) view.getParent()).getParent() instanceof RecyclerView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof ToggleButton)) {
            ViewGroup group = (ViewGroup) view;
            // Walks children depth-first in child order, so the output follows the layout order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

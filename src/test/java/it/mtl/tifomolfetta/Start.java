/*
 * A walkthrough that prints instead of asserting. It points the menu URL at a ClubPortal built
 * from stubs/portal and starts DashboardActivity. It prints each drawer entry and its link, with
 * submenus indented, then answers "No" to the first-run dialog and prints the page the WebView
 * loads next. idleUntil is also used by the other test classes to wait for work finished on other
 * threads.
 */
package it.mtl.tifomolfetta;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import clubportal.ClubPortal;
import it.mtl.tifomolfetta.activities.DashboardActivity;
import it.mtl.tifomolfetta.model.Movie;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the app against the club portal stand-in, as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ClubPortal portal = new ClubPortal(new File("stubs/portal"));
        // firstRun is left unset here, so the first-run dialog appears, and the click further down
        // depends on it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("menuURL", portal.url()).commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.navList);
        // Waits until the menu fetch has filled the adapter.
        idleUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            Movie m = (Movie) list.getItemAtPosition(i);
            // Four leading spaces mark entries whose isSubmenu is 1.
            System.out.println((m.getIsSubmenu() == 1 ? "    " : "") + m.getTitle() + " -> " + m.getUrl());
        }
        // First run: "No" to the notification settings opens the home page
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("WebView: " + shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
        portal.stop();
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper by 10 ms and also sleeps 10 ms of real time, so
        // background threads such as Volley's can deliver. After 1000 rounds it returns without an
        // error, leaving the check to the caller's assertions.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}

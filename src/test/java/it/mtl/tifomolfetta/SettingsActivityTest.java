/*
 * Robolectric tests for SettingsActivity. Clicking each notification checkbox must subscribe or
 * unsubscribe a topic named after the entry followed by Config.CLUB_ID, and store the choice in
 * the screen's shared preferences. It must also show a snackbar, yellow text when enabled and red
 * when disabled. Topic changes are checked through FirebaseMessaging's log lines. The toolbar's
 * navigation button must finish the activity.
 */
package it.mtl.tifomolfetta;

import static it.mtl.tifomolfetta.Start.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.mtl.tifomolfetta.activities.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void assertSnackbar(SettingsActivity activity, String text, int color) throws InterruptedException {
        // findViewsWithText appends its matches, so the list fills across polls and is tested for
        // emptiness.
        ArrayList<View> found = new ArrayList<>();
        idleUntil(() -> {
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        TextView snackbarText = (TextView) found.get(0);
        // The first match must be the snackbar's own text view, not another view that carries the
        // same words.
        assertEquals(R.id.snackbar_text, snackbarText.getId());
        assertEquals(color, snackbarText.getCurrentTextColor());
        // Let it time out: a Snackbar queued behind a shown one is held only weakly, and a GC loses it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static boolean logged(String message) {
        // Matching on the prefix ignores the topic list that FirebaseMessaging appends after the
        // topic name.
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void checkboxesSubscribeToTheirTopicsAndSayIt() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        String[] names = {"Live", "News"};
        for (int i = 0; i < names.length; i++) {
            // For example, "Live" gives the topic "live" followed by the club id.
            String topic = names[i].toLowerCase() + Config.CLUB_ID;
            // The test expects the first row to be Live and the second News.
            list.performItemClick(list.getChildAt(i), i, i);
            assertSnackbar(activity, "Notifiche " + names[i] + " abilitate", Color.YELLOW);
            assertTrue(logged("subscribed to " + topic));
            assertTrue(activity.getPreferenceManager().getSharedPreferences().getBoolean(topic, false));

            // A second click on the same row unchecks the box, which must unsubscribe and show the
            // red snackbar.
            list.performItemClick(list.getChildAt(i), i, i);
            assertSnackbar(activity, "Notifiche " + names[i] + " disabilitate", Color.RED);
            assertTrue(logged("unsubscribed from " + topic));
        }
    }

    @Test
    public void toolbarNavigationClosesTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Climbs three parents up from the preference list and takes the first child as the
        // toolbar, so a change in that layout breaks this lookup. Every ImageButton in it is
        // clicked, the navigation icon among them.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.list).getParent().getParent().getParent()).getChildAt(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}

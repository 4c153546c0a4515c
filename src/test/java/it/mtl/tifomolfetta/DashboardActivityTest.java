/*
 * Robolectric tests that drive DashboardActivity against a ClubPortal built from the stubs/portal
 * directory. Before each test, the menu and index URLs in default shared preferences point at that
 * portal and firstRun is switched off. The portal is stopped after each test. Each test starts the
 * activity through setup, then checks the drawer list, the WebView's last loaded URL, dialogs,
 * started intents, notifications and logs through shadows. Nothing runs on its own under the test
 * runner, so tests wait with Start.idleUntil for background work and with idle for main-looper
 * tasks.
 */
package it.mtl.tifomolfetta;

import static it.mtl.tifomolfetta.Start.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.messaging.RemoteMessage;

import clubportal.ClubPortal;
import it.mtl.tifomolfetta.activities.DashboardActivity;
import it.mtl.tifomolfetta.activities.SettingsActivity;
import it.mtl.tifomolfetta.app.AppController;
import it.mtl.tifomolfetta.service.MyFirebaseMessagingService;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private ClubPortal portal;
    private SharedPreferences prefs;

    @Before
    public void pointMenuAtPortal() throws Exception {
        portal = new ClubPortal(new File("stubs/portal"));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With firstRun false no first-run dialog appears;
        // firstRunAsksOnceForTheNotificationSettings removes the key to bring the dialog back. The
        // preset indexURL makes the WebView start at the portal's index page.
        prefs.edit().putString("menuURL", portal.url()).putBoolean("firstRun", false)
                .putString("indexURL", portal.url() + "index.html").commit();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private DashboardActivity start() {
        // setup drives the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static String loaded(DashboardActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offline() {
        // With no active network info, ConnectionReceiver.isConnected reports false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling afterwards lets the button's handler, and anything it posts, run before the
        // caller asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Lets the drawer's slide run its course (the test host draws no frames). */
    private static boolean settlesClosed(DrawerLayout drawer) throws InterruptedException {
        idleUntil(() -> {
            // computeScroll advances the drawer's slide by one step on each poll. When idleUntil
            // runs out of time, the method returns the drawer's state rather than throwing,
            // leaving the caller's assert to fail.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    private static MenuItem menuItem(DashboardActivity activity, int id) {
        // Pending main-looper work runs first, so the toolbar menu is in place before the item is
        // looked up.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void drawerMenuIsFilledFromThePortal() throws Exception {
        DashboardActivity activity = start();
        ListView list = activity.findViewById(R.id.navList);
        // Waits for five rows and for the last row's thumbnail, so both the menu fetch and the
        // image loads through AppController's ImageLoader have completed.
        idleUntil(() -> list.getChildCount() == 5
                && ((NetworkImageView) list.getChildAt(4).findViewById(R.id.thumbnail)).getDrawable() != null);

        String[] titles = {"Home", "Notizie", "Risultati", "Notifiche", "Sezione"};
        // getCount counts adapter items, while getChildAt sees only rows that have been laid out,
        // so the test checks both.
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertNotNull(((NetworkImageView) row.findViewById(R.id.thumbnail)).getDrawable());
            // Only the entry at index 2 is a submenu. CustomListAdapter gives it four times its
            // top padding on the left, so left exceeds right (for example 32 against 8). Every
            // other row has equal left and right padding.
            assertEquals(i == 2, row.getPaddingLeft() > row.getPaddingRight());
        }
        assertEquals(portal.url() + "news.html", ((TextView) list.getChildAt(1).findViewById(R.id.url)).getText().toString());
        // Besides the list, the menu fetch stores the index URL and the three flag colours in
        // preferences.
        assertEquals(portal.url() + "index.html", prefs.getString("indexURL", null));
        assertEquals("#D50000", prefs.getString("flagPath1", null));
        assertEquals("#FFFFFF", prefs.getString("flagPath2", null));
        assertEquals("#2962FF", prefs.getString("flagPath3", null));
    }

    @Test
    public void failedMenuFetchLeavesTheDrawerEmpty() throws Exception {
        // Points the menu at a path under the portal that serves no menu.
        prefs.edit().putString("menuURL", portal.url() + "missing/").commit();
        boolean[] finished = {false};
        // The listener fires when the request finishes, whether it succeeded or failed, so the
        // test can wait for the failure however it is reported.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0] = true);
        DashboardActivity activity = start();
        idleUntil(() -> finished[0]);

        assertTrue(finished[0]);
        assertEquals(0, ((ListView) activity.findViewById(R.id.navList)).getCount());
        // A failed fetch neither fills the list nor closes the activity.
        assertFalse(activity.isFinishing());
    }

    /**
     * Native graphics mode makes draw produce real pixels, which getPixel needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flagIsPaintedWithTheSavedColours() {
        prefs.edit().putString("flagPath1", "#FF0000").putString("flagPath2", "#00FF00")
                .putString("flagPath3", "#0000FF").commit();
        View flag = start().findViewById(R.id.flagTitle);
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        // Laying the flag out at 90 by 60 gives stripes 30 wide. x values 15, 45 and 75 are the
        // stripe centres, and y 30 is mid-height.
        flag.layout(0, 0, 90, 60);
        flag.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(15, 30));
        assertEquals(Color.GREEN, bitmap.getPixel(45, 30));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 30));
    }

    @Test
    public void entriesOpenTheirPagesAndTheTitleOpensHome() throws Exception {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        assertEquals(portal.url() + "index.html", loaded(activity));
        ListView list = activity.findViewById(R.id.navList);
        idleUntil(() -> list.getChildCount() == 5);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Opening without animation leaves the drawer fully open before the click.
        drawer.openDrawer(GravityCompat.START, false);
        // The id passed equals the position, because CustomListAdapter.getItemId returns the
        // position.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(settlesClosed(drawer));
        assertEquals(portal.url() + "news.html", loaded(activity));
        // The click also sends a screen view named with the app name and the page URL.
        // Tracker.send logs it under the Analytics tag, with the name after the colon.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.endsWith(": TifoMolfetta - " + portal.url() + "news.html")));

        // Clicking the entry at index 4 loads nothing and starts nothing, so news.html is still
        // the last page.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(portal.url() + "news.html", loaded(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The entry at index 3 opens SettingsActivity. The later pause and resume must not load a
        // different page.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertEquals(portal.url() + "news.html", loaded(activity));

        // Tapping the toolbar title returns to the page stored as indexURL.
        activity.findViewById(R.id.toolbar_text).performClick();
        assertEquals(portal.url() + "index.html", loaded(activity));
    }

    @Test
    public void firstRunAsksOnceForTheNotificationSettings() throws Exception {
        // Without firstRun the first-run dialog comes back. Without indexURL the WebView starts at
        // a fixed address until the menu fetch saves one.
        prefs.edit().remove("firstRun").remove("indexURL").commit();
        DashboardActivity activity = start();
        assertEquals("https://www.clubportal.example/", loaded(activity));
        idleUntil(() -> prefs.contains("indexURL"));
        // Once the fetch has stored indexURL, answering "No" loads that page.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(portal.url() + "index.html", loaded(activity));

        // reset clears the recorded dialog, so a null afterwards proves the second start showed no
        // dialog: the first answer was remembered.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().remove("firstRun").commit();
        activity = start();
        // Answering "Yes" instead opens SettingsActivity.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartOffersARestart() {
        // Going offline before the start makes the activity's connectivity check fail while it is
        // starting up.
        offline();
        DashboardActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_checkConnectionTitle), shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming restarts the screen: this activity finishes and a new DashboardActivity is
        // started.
        assertTrue(activity.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshSpinsUntilThePageFinishes() {
        DashboardActivity activity = start();
        WebView web = activity.findViewById(R.id.webView1);
        View progress = activity.findViewById(R.id.progressBar);
        MenuItem refresh = menuItem(activity, R.id.action_refresh);
        // Refresh reloads the WebView once and puts an animated action view on the menu item.
        activity.onOptionsItemSelected(refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertNotNull(refresh.getActionView().getAnimation());

        // The WebViewClient callbacks are called directly, since no page really loads here. Page
        // started shows the progress bar. Page finished removes the action view and hides the bar.
        shadowOf(web).getWebViewClient().onPageStarted(web, portal.url(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, portal.url());
        assertNull(refresh.getActionView());
        assertEquals(View.GONE, progress.getVisibility());

        // Offline, refresh leaves the reload count at 1 and shows the check-connection dialog
        // instead.
        offline();
        activity.onOptionsItemSelected(refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(activity.getString(R.string.dialog_checkConnectionTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Native graphics mode gives the screenshot real pixels to compress.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSavedAsJpegAndShared() throws Exception {
        DashboardActivity activity = start();
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_screenshot));
        // The share goes through a chooser, so the ACTION_SEND intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        try (FileInputStream in = new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            // 0xFF followed by 0xD8 is the start-of-image marker that every JPEG file opens with.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        MenuItem screenshot = menuItem(activity, R.id.action_screenshot);
        // With the drawer layout at zero size, this screenshot is expected to fail with a toast
        // reading failed. getScreenShot returns null for a view with no width or height.
        activity.findViewById(R.id.drawer_layout).layout(0, 0, 0, 0);
        activity.onOptionsItemSelected(screenshot);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksToQuit() throws Exception {
        DashboardActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back first closes an open drawer.
        activity.onBackPressed();
        assertTrue(settlesClosed(drawer));

        WebView web = activity.findViewById(R.id.webView1);
        shadowOf(web).setCanGoBack(true);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, the back key only closes it, even though the WebView has
        // history.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settlesClosed(drawer));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // With the drawer closed and history present, back goes back in the WebView.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // With no history, back asks with a quit dialog instead of going back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(activity.getString(R.string.dialog_QuitTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void chatLinksAreSharedAsTextAndOtherLinksLoadInPlace() {
        DashboardActivity activity = start();
        WebView web = activity.findViewById(R.id.webView1);
        // Returning true means the activity handled the link itself. The text parameter of the
        // chat link becomes plain-text share content.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "whatsapp://send?text=Forza"));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Forza", send.getStringExtra(Intent.EXTRA_TEXT));
        // A tg link is shared the same way, with its text parameter as the share text.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tg:msg?text=Molfetta");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Molfetta", send.getStringExtra(Intent.EXTRA_TEXT));

        // An ordinary web link is loaded in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, portal.url() + "news.html");
        assertEquals(portal.url() + "news.html", loaded(activity));
    }

    @Test
    public void notificationOpensItsLinkOnce() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Gol!");
        data.put("message", "Molfetta in vantaggio");
        data.put("url", portal.url() + "news.html");
        // The message is delivered by calling onMessageReceived directly on a service Robolectric
        // has created.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Config.NOTIFICATION_ID);
        assertEquals("Gol!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Molfetta in vantaggio", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Config.NOTIF_CHANNEL_ID, notification.getChannelId());
        assertEquals(portal.url() + "news.html", prefs.getString("key_name", null));

        // Starts the activity with the intent saved in the notification's PendingIntent, as a tap
        // on the notification would.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertEquals(portal.url() + "news.html", loaded(controller.get()));
        // Once loaded, the link is removed from preferences and every notification is cleared.
        assertFalse(prefs.contains("key_name"));
        assertEquals(0, shadowOf(manager).size());
        // Because the link was consumed, resuming keeps the same page rather than loading it again
        // or falling back to the index.
        controller.pause().resume();
        assertEquals(portal.url() + "news.html", loaded(controller.get()));
    }
}

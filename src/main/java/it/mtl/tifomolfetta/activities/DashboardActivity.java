/*
 * Runs the app's main screen: a WebView showing club pages, a side drawer whose entries are
 * fetched as JSON with Volley, and a flag drawn in three colors. onCreate wires the views, starts
 * the menu request and, on first run, offers the notification settings. onResume then picks the
 * URL the WebView loads: first a link saved for a notification launch, then the index URL saved
 * from the menu's first entry. Every page load goes through startWebView, which installs the link
 * handling and progress display and sends an Analytics screen view. Default shared preferences
 * carry state between launches: menu base URL, index URL, flag colors, the first-run flag and the
 * pending notification link.
 */
package it.mtl.tifomolfetta.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import it.mtl.tifomolfetta.R;
import it.mtl.tifomolfetta.adater.CustomListAdapter;
import it.mtl.tifomolfetta.app.AppController;
import it.mtl.tifomolfetta.model.Movie;
import it.mtl.tifomolfetta.service.ConnectionReceiver;
import it.mtl.tifomolfetta.service.MyFirebaseMessagingService;
import it.mtl.tifomolfetta.util.ScreenshotUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it outlives the instance; onDestroy resets it to false.
     */
    public static boolean isAppRunning;

    private ImageView thumbnailView;

    /**
     * Set when the refresh action starts its spinning icon, so onPageFinished can find and stop
     * it.
     */
    private MenuItem refreshMenuItem;

    private ListView listView;
    // Menu json base url
    private String url = "https://sharing.clubportal.example/cached/json/app-squadre/";
    private ProgressBar progressBar;
    /**
     * Page shown when no other URL applies; onResume and the first-run dialog replace it with the
     * saved indexURL when there is one.
     */
    private String indexWebView = "https://www.clubportal.example/";
    private String linkActionURL = null;
    /**
     * Lets the anonymous WebView callbacks reach the activity's window progress indicator.
     */
    final Activity thisActivity = this;
    String TAG = "";

    private ProgressBar spinner;
    /**
     * Backing list shared with the drawer adapter; the menu response appends to it and then
     * notifies the adapter.
     */
    private List<Movie> movieList = new ArrayList<Movie>();
    private CustomListAdapter adapter;
    private WebView myWebView;
    private Toolbar toolbar;
    private TextView toolbarText;

    private ActionBar actionBar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // setContentView, otherwise requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        actionBar = getActionBar();

        // Shows a blocking dialog when offline; the rest of onCreate still runs behind it.
        checkConnection();


        // Fetch saved shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        linkActionURL = prefs.getString("key_name", null);
        thumbnailView = findViewById(R.id.thumbnail);
        spinner = findViewById(R.id.NavigationViewProgressBar);

        thisActivity.setProgressBarIndeterminateVisibility(false);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        toolbar = findViewById(R.id.toolbar);
        toolbarText = findViewById(R.id.toolbar_text);
        myWebView = findViewById(R.id.webView1);
        listView = findViewById(R.id.navList);
        adapter = new CustomListAdapter(this, movieList);
        listView.setAdapter(adapter);

        // Tapping the toolbar title goes back to the page held in indexWebView.
        toolbarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startWebView(indexWebView);

            }
        });

        /**
         * LISTVIEW
         */

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open settings or load the selected link
                String link = ((TextView) view.findViewById(R.id.url)).getText()
                        .toString();

                final DrawerLayout drawer = findViewById(R.id.drawer_layout);

                // Blank links are ignored and the drawer stays open; the marker value
                // activity_notifications opens the settings screen instead of a page.
                if (link != null && !link.trim().isEmpty()) {
                    if (link.equals("activity_notifications")) {
                        startActivity(new Intent(DashboardActivity.this, SettingsActivity.class));
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        startWebView(link);
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
            }
        });

        // Punto di partenza
        spinner.setVisibility(View.VISIBLE);
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Creating volley request obj
        String complete_url = sharedPrefs.getString("menuURL", url) + "jsonclub_" + getResources().getString(R.string.clubId) + ".json";
        // The request runs asynchronously; Volley delivers its listeners on the main thread after
        // onCreate has already returned.
        JsonArrayRequest movieReq = new JsonArrayRequest(complete_url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Parsing json
                        for (int j = 0; j < jsonArray.length(); j++) {

                            try {


                                JSONObject json = jsonArray.getJSONObject(j);

                                // Gathering menu content
                                JSONArray jsonMenu = json.getJSONObject("menu").getJSONArray("data");

                                // Gathering flag content
                                JSONArray jsonColors = json.getJSONObject("colors").getJSONArray("data");
                                // Each color entry overwrites the same three keys, so with several
                                // entries the last one wins. The flag below is painted before this
                                // response arrives, so these values only show on a later onCreate.
                                for (int c = 0; c < jsonColors.length(); c++) {
                                    // Storing flag colors
                                    JSONObject jsonFlag = jsonColors.getJSONObject(c);

                                    sharedPrefs.edit().putString("flagPath1", jsonFlag.getString("1st_color")).commit();
                                    sharedPrefs.edit().putString("flagPath2", jsonFlag.getString("2nd_color")).commit();
                                    sharedPrefs.edit().putString("flagPath3", jsonFlag.getString("3rd_color")).commit();
                                }

                                for (int i = 0; i < jsonMenu.length(); i++) {
                                    Movie movie = new Movie();

                                    // Storing single menu entry
                                    JSONObject jsonMenuItem = jsonMenu.getJSONObject(i);
                                    // The first menu entry's url becomes the index page used by
                                    // onResume and the first-run dialog.
                                    if (i == 0) {
                                        sharedPrefs.edit().putString("indexURL", jsonMenuItem.getString("url")).commit();
                                    }
                                    movie.setTitle(jsonMenuItem.getString("title"));
                                    movie.setUrl(jsonMenuItem.getString("url"));
                                    movie.setThumbnailUrl(jsonMenuItem.getString("image"));
                                    // is_submenu must be an integer; a missing or non-numeric
                                    // value raises JSONException for this element.
                                    movie.setIsSubmenu(jsonMenuItem.getInt("is_submenu"));
                                    // Adding movie to movies array
                                    movieList.add(movie);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // A single adapter refresh runs after all elements are parsed.
                        adapter.notifyDataSetChanged();
                        spinner.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq);


        // Start flag drawing
        VectorMasterView vectorMasterView = findViewById(R.id.flagTitle);

        // The three named paths of the flag vector are recolored from preferences saved by an
        // earlier menu response.
        PathModel outline = vectorMasterView.getPathModelByName("path1");
        PathModel outline2 = vectorMasterView.getPathModelByName("path2");
        PathModel outline3 = vectorMasterView.getPathModelByName("path3");

        // Only flagPath1 is checked because the three keys are written together; on a first launch
        // nothing is stored yet and the flag keeps the drawable's own colors.
        if (sharedPrefs.getString("flagPath1", null) != null) {
            outline.setFillColor(Color.parseColor(sharedPrefs.getString("flagPath1", null)));
            outline2.setFillColor(Color.parseColor(sharedPrefs.getString("flagPath2", null)));
            outline3.setFillColor(Color.parseColor(sharedPrefs.getString("flagPath3", null)));
        }


        //Push notification: on first run ask whether to open the settings

        boolean isFirstRun = sharedPrefs
                .getBoolean("firstRun", true);
        // firstRun is written false before the dialog appears, so the dialog is offered once even
        // if it is dismissed without a choice.
        if (isFirstRun) {
            // Code to run once
            sharedPrefs.edit().putBoolean("firstRun", false).commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.push_alert_title);
            builder.setMessage(R.string.push_alert_question);

            builder.setPositiveButton(R.string.push_alert_si, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    sharedPrefs.edit().putBoolean("firstRun", false).commit();
                    Intent i = new Intent(DashboardActivity.this, SettingsActivity.class);
                    startActivity(i);
                }
            });
            builder.setNegativeButton(R.string.push_alert_no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // On a first launch the menu request may still be pending and indexURL
                    // unsaved, in which case the field's current value is kept.
                    indexWebView = sharedPrefs.getString("indexURL", indexWebView);
                    startWebView(indexWebView);
                }
            });

            builder.show();
        }


        // This local shadows the toolbar field; both come from the same view id.
        final Toolbar toolbar = findViewById(R.id.toolbar);


        // toolbarText shows the activity title, so the action bar's own title is hidden to avoid
        // showing it twice.
        if (toolbarText != null && toolbar != null) {

            toolbarText.setText(getTitle());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);




    }

    @Override
    protected void onNewIntent (Intent intent){
        super.onNewIntent(intent);

        // Stores the new intent so the onResume that follows reads its extras instead of those of
        // the launch intent.
        setIntent(intent);
        if (getIntent().getExtras() != null) {
            boolean fromNotification = getIntent().getExtras().getBoolean("fromNotification");

            if (fromNotification) {
                // Opening from a notification clears the posted notifications; onResume chooses
                // the page.
                MyFirebaseMessagingService.clearNotifications(getApplicationContext());
            }
        }

    }


    @Override
    protected void onResume () {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A link stored under key_name for a notification launch is read fresh here rather than
        // taken from the field set in onCreate.
        String linkActionURL = prefs.getString("key_name", null);
        indexWebView=prefs.getString("indexURL", indexWebView);
        if (getIntent().getExtras() != null) {

            boolean fromNotification = getIntent().getExtras().getBoolean("fromNotification");
            if (fromNotification) {
                // Removing the extra stops a later resume, such as coming back from settings, from
                // being treated as a notification launch again.
                getIntent().removeExtra("fromNotification");
                MyFirebaseMessagingService.clearNotifications(getApplicationContext());
                Log.d("fromNotification","WITH opened the app from a notification");
                if (linkActionURL != null) {
                    startWebView(linkActionURL);
                    // Cleared after use so the same link is not reopened on the next notification
                    // launch.
                    prefs.edit().putString("key_name", null).commit();

                } else {
                    startWebView(indexWebView);
                }
            } else {
                Log.d("fromNotification","WITH EXTRA you opened the app normally");
                // The index is loaded only when nothing is shown yet, so returning to the activity
                // keeps the current page.
                if (myWebView.getUrl() == null) startWebView(indexWebView);
            }
        } else {
            Log.d("fromNotification","NO EXTRA");
            if (myWebView.getUrl() == null) startWebView(indexWebView);
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        isAppRunning = false;
    }


    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event){
        // Back is handled on key down: an open drawer is closed first, then the WebView steps back
        // through its history, and only on the first page is the user asked to quit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_notificationicon)
                        .setTitle(R.string.dialog_QuitTitle)
                        .setMessage(R.string.dialog_QuitMessage)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DashboardActivity.this.finish();
                                System.exit(0);
                            }

                        })
                        .setNegativeButton(R.string.no, null)
                        .show();

            }
            // Returning true consumes the back key so the default back handling does not also run.
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    private void checkConnection () {
        // When ConnectionReceiver reports no connection, the user must either quit or restart this
        // screen.
        if (!ConnectionReceiver.isConnected()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_checkConnectionTitle);
            builder.setMessage(R.string.dialog_checkConnectionMessage);
            builder.setNegativeButton(R.string.dialog_checkConnectionCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DashboardActivity.this.finish();
                    System.exit(0);
                }
            });
            builder.setPositiveButton(R.string.dialog_checkConnectionRestart, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    // Restart relaunches the same intent with animations suppressed on both the
                    // finish and the start, so the screen appears to reload in place.
                    Intent intent = getIntent();
                    overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                }
            });
            // Not cancelable, so one of the two buttons must be chosen.
            builder.setCancelable(false);
            builder.show();

        }
    }

    /**
     * Intercept the system back button to close Drawer
     */

    @Override
    public void onBackPressed () {

        // Same drawer-first rule as onKeyDown.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
        }
    }

    private void takeScreenshot () {

        DrawerLayout selectedView = findViewById(R.id.drawer_layout);
        // Captures the whole drawer layout, including the toolbar and the WebView.
        Bitmap bitmap = ScreenshotUtils.getScreenShot(selectedView);

        if (bitmap != null) {

            File mainDir = ScreenshotUtils.getMainDirectoryName(this);

            // The file name includes the current time in milliseconds, so each capture gets its
            // own file in the directory given by ScreenshotUtils.
            File screenshotFile = ScreenshotUtils.store(bitmap, "screenshot" + System.currentTimeMillis() + ".jpg", mainDir);

            shareScreenshot(screenshotFile);
        } else {
            // In case of failure

            Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
        }


    }
    private void shareScreenshot (File file){
        // The file goes out as a file URI in EXTRA_STREAM, and the chooser lists apps that accept
        // images.
        Uri uri = Uri.fromFile(file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Reinstalls both clients and the settings on every call before loading, so each navigation
     * gets the same link handling and progress display. When offline nothing loads and the
     * connection dialog appears instead. Every call, online or not, sends an Analytics screen view
     * named after the app and the URL.
     */
    private void startWebView (String url){

        //Create new webview Client to show progress
        //When opening a url or click on link

        myWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (ConnectionReceiver.isConnected()) {
                    if ((url != null && url.startsWith("whatsapp://")) | (url != null && url.startsWith("tg:"))) {
                        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "Consulta questo link");
                        if (url.startsWith("whatsapp://")) {
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, url.replace("whatsapp://send?text=", ""));
                        }
                        if (url.startsWith("tg:")) {
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, url.replace("tg:msg?text=", ""));
                        }
                        startActivity(Intent.createChooser(whatsappIntent, "Condividi link via:"));
                        return true;
                    } else {
                        // Other links load in this same WebView; the method returns true, so the
                        // WebView skips its own navigation and this explicit load is the only one.
                        myWebView.loadUrl(url);
                    }
                } else {
                    // When offline the link is dropped and the connection dialog appears.
                    checkConnection();
                }


                return true;
            }

            //Show loader on url load
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Progress restarts at zero for each page, and onProgressChanged then raises it.
                progressBar.setProgress(0);
                thisActivity.setProgressBarIndeterminateVisibility(true);
                progressBar.setVisibility(View.VISIBLE);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Stop the refresh animation
                if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
                    refreshMenuItem.getActionView().clearAnimation();
                    refreshMenuItem.setActionView(null);
                }

                thisActivity.setProgressBarIndeterminateVisibility(false);
                progressBar.setVisibility(View.GONE);

            }

        });

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.v(TAG, newProgress + "% completato");
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);

                // The bar is hidden both here at 100 percent and in onPageFinished, whichever runs
                // first.
                if (newProgress == 100) {

                    thisActivity.setProgressBarIndeterminateVisibility(false);
                    progressBar.setVisibility(View.GONE);


                }

            }

        });


        WebSettings webSettings = myWebView.getSettings();
        webSettings.setSaveFormData(true);
        // Wide viewport with overview mode fits pages to the screen width, and zoom is turned off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (ConnectionReceiver.isConnected()) {

            myWebView.loadUrl(url);
        } else {
            checkConnection();
        }
        mTracker = ((AppController) getApplication()).getDefaultTracker();
        // For a URL u the screen name is the app name, a dash, then u.
        mTracker.setScreenName(getResources().getString(R.string.app_name)+" - "+url);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Refresh swaps in a rotating ImageView as the action view, repeating until
            // onPageFinished clears it, then reloads the current page.
            case R.id.action_refresh:
                if (ConnectionReceiver.isConnected()) {

                    // Get our refresh item from the menu
                    refreshMenuItem = item;

                    // Create a new View
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);

                    // Attach a rotation animation to it
                    Animation rotation = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.rotate);
                    rotation.setRepeatCount(Animation.INFINITE);
                    iv.startAnimation(rotation);
                    refreshMenuItem.setActionView(iv);

                    myWebView.reload();
                }
                else {
                    checkConnection();
                }
                return true;
            case R.id.action_screenshot:
                takeScreenshot();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }



    }



    /**
     * Drawer menu items have no actions of their own; selecting one only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected (MenuItem item){
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);


        // Close the drawer
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


}

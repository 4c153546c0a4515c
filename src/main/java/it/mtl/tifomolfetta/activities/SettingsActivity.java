/*
 * Shows the notification preferences and keeps the Firebase topic subscriptions in step with the
 * two checkboxes. The checkbox keys are the topic names from Config, so each listener subscribes
 * to or unsubscribes from the topic matching its own key and reports the change in a Snackbar.
 * After creation, a toolbar is inserted above the preference list, and its navigation action
 * closes the screen.
 */
package it.mtl.tifomolfetta.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import it.mtl.tifomolfetta.Config;
import it.mtl.tifomolfetta.R;

public class SettingsActivity extends PreferenceActivity  {
    /**
     * Holds the text of the latest Snackbar; both listeners write to it.
     */
    String newvalue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference XML must define checkboxes keyed by Config.TOPIC_NEWS and
        // Config.TOPIC_LIVE; if a key is missing, the lookup returns null and setting the listener
        // below throws.
        addPreferencesFromResource(R.layout.activity_settings);

        final CheckBoxPreference preferenceCheckBoxNews = (CheckBoxPreference) getPreferenceManager().findPreference(Config.TOPIC_NEWS);
        final CheckBoxPreference preferenceCheckBoxLive =   (CheckBoxPreference)getPreferenceManager().findPreference(Config.TOPIC_LIVE);

        preferenceCheckBoxLive.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The Snackbar is anchored to the preference list.
                        ListView l = getListView();
                        if (newValue.toString() == "false") {
                            // This branch shows a red message on a dark gray bar and unsubscribes
                            // from the live topic; the other branch shows a yellow message and
                            // subscribes.
                            newvalue = "Notifiche Live disabilitate";
                            Snackbar snackbar = Snackbar
                                    .make(l, newvalue, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.DKGRAY);
                            TextView Text = sbView.findViewById(R.id.snackbar_text);
                            Text.setTextColor(Color.RED);
                            snackbar.show();

                            // Unsubscribing for Live
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(Config.TOPIC_LIVE);

                        }

                        else {

                            newvalue = "Notifiche Live abilitate";
                            Snackbar snackbar = Snackbar
                                    .make( l, newvalue, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.DKGRAY);
                            TextView Text = sbView.findViewById(R.id.snackbar_text);
                            Text.setTextColor(Color.YELLOW);
                            snackbar.show();

                            // Subscribing for Live
                            FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_LIVE);

                        }
                        // Returning true lets the checkbox store the new value.
                        return true;
                    }
                }
        );
        preferenceCheckBoxNews.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        ListView l = getListView();

                        // Same layout and colors as the live listener, acting on the news topic.
                        if (newValue.toString() == "false") {
                            newvalue = "Notifiche News disabilitate";
                            Snackbar snackbar = Snackbar
                                    .make( l, newvalue, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.DKGRAY);
                            TextView Text = sbView.findViewById(R.id.snackbar_text);
                            Text.setTextColor(Color.RED);
                            snackbar.show();

                            // Unsubscribing for News
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(Config.TOPIC_NEWS);
                        }

                        else {

                            newvalue = "Notifiche News abilitate";
                            Snackbar snackbar = Snackbar
                                    .make( l, newvalue, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.DKGRAY);
                            TextView Text = sbView.findViewById(R.id.snackbar_text);
                            Text.setTextColor(Color.YELLOW);
                            snackbar.show();

                            // Subscribing for News
                            FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_NEWS);


                        }
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the list to reach the screen's LinearLayout; a different view
        // hierarchy would make this cast throw.
        final LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        final Toolbar bar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.toolbar_preferences, root, false);
        root.addView(bar, 0); // insert at top
        // The navigation icon closes the settings and returns to the previous screen.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

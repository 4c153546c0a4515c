/*
 * Constants shared across the app: the club id, notification topic names, broadcast action names,
 * notification ids and preference names.
 */
package it.mtl.tifomolfetta;

public class Config {

    // Club id and notification topics
    public static final String CLUB_ID="2190";
    /**
     * Topic names append CLUB_ID, giving live2190 and news2190; SettingsActivity also uses them as
     * its checkbox keys.
     */
    public static final String TOPIC_LIVE = "live"+CLUB_ID;
    public static final String TOPIC_NEWS = "news"+CLUB_ID;

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";
    public static final String NOTIF_CHANNEL_ID = "my_channel_01";

    // Firebase key
    public static final String FIREBASE_TOKEN = "firebase token";

    public static final boolean DEBUG = true;

}

package lib.android.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Base of an app's process-wide suite: the application context, the login session, the saved
 * account name, shared and per-user preferences and the network state. The session is kept in
 * the shared preferences, so a login survives a restart until logout. A subclass starts its
 * services for a session in init.
 */
public abstract class AndroidSuite {

    private static final String PREFERENCES_NAME = AndroidSuite.class.getName();
    private static final String SESSION_ID_KEY = AndroidSuite.class.getSimpleName() + ".session.id";
    private static final String UID_KEY = AndroidSuite.class.getSimpleName() + ".session.uid";
    private static final String ACCOUNT_KEY = AndroidSuite.class.getSimpleName() + ".account";

    private final Application context;
    private final SharedPreferences sharedPreferences;
    private final NetworkConnectionManager networkConnectionManager;
    private volatile String sessionId;
    private volatile String uid;

    /**
     * Reads back the session saved by the last login, if no logout followed it.
     */
    public AndroidSuite(Application context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sessionId = sharedPreferences.getString(SESSION_ID_KEY, null);
        uid = sharedPreferences.getString(UID_KEY, null);
        networkConnectionManager = new NetworkConnectionManager(context);
    }

    public Application getContext() {
        return context;
    }

    /**
     * Starts the app's session at launch: a session restored from the last run is set up again
     * through init; without one nothing starts until a login.
     */
    public void startUp() {
        String restored = sessionId;
        if (restored != null) {
            init(restored);
        }
    }

    /**
     * Called when a session starts, at login or restored by startUp.
     */
    protected abstract void init(String sessionId);

    public boolean isLogined() {
        return sessionId != null;
    }

    /**
     * The session id given by the last login, null while logged out.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The logged-in user's id, null while logged out.
     */
    public String getUid() {
        return uid;
    }

    /**
     * Logs the user in with the session the server gave: it is saved, then init runs.
     */
    public void updateSession(String sessionId, String uid) {
        synchronized (this) {
            this.uid = uid;
            this.sessionId = sessionId;
            sharedPreferences.edit().putString(SESSION_ID_KEY, sessionId).putString(UID_KEY, uid).commit();
        }
        init(sessionId);
    }

    /**
     * Ends the session, also for later runs. The user's preferences and the saved account name
     * stay.
     */
    public void logout() {
        synchronized (this) {
            sessionId = null;
            uid = null;
            sharedPreferences.edit().remove(SESSION_ID_KEY).remove(UID_KEY).commit();
        }
    }

    /**
     * The account name last saved, to fill in the login form; null if none.
     */
    public String getAccount() {
        return sharedPreferences.getString(ACCOUNT_KEY, null);
    }

    public void saveAccount(String account) {
        sharedPreferences.edit().putString(ACCOUNT_KEY, account).commit();
    }

    /**
     * Preferences shared by all users of the app.
     */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Preferences of the logged-in user, one file per user id; while logged out, a file of no
     * user.
     */
    public SharedPreferences getUserPreferences() {
        String user = uid;
        return context.getSharedPreferences(PREFERENCES_NAME + ".user." + (user == null ? "" : user),
                Context.MODE_PRIVATE);
    }

    public NetworkConnectionManager getNetworkConnectionManager() {
        return networkConnectionManager;
    }

    /**
     * The directory the app's files are cached under.
     */
    public abstract File getCacheRoot();

    /**
     * The device's network state, as the ConnectivityManager reports it.
     */
    public static class NetworkConnectionManager {

        private final ConnectivityManager connectivityManager;

        NetworkConnectionManager(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * Whether a network is connected now.
         */
        public boolean isConnected() {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /**
         * The network in use, null when none is.
         */
        public NetworkInfo getCurrentConnectedNetworkInfo() {
            return connectivityManager.getActiveNetworkInfo();
        }
    }
}

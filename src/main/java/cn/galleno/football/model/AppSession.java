/*
 * Holds the single process-wide session and the football data model it wraps. getInstance creates
 * the session once and sets its info level, and createEnvironment supplies the data model that
 * getClient casts back. Each init bumps a stored launch counter, posting a persistent RefreshEvent
 * on the twentieth launch. It then either starts chat login verification at once or registers a
 * verifier that waits for a profile update. logout ends the base session and then the chat client
 * session.
 */
package cn.galleno.football.model;

import cn.galleno.football.App;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.RefreshEvent;
import cn.galleno.football.model.chat.LoginVerifier;

import com.galleno.lib.core.AppEnvironment;
import com.hyphenate.chat.EMClient;
import com.teldetec.api.lib.model.event.UserProfileListener;
import com.teldetec.api.lib.core.CachedApplication;

import lib.common.entity.CheckedNullPointerException;
import lib.common.entity.InfoHandler;
import lib.common.model.EventBus;
import lib.common.model.Singletons;

/**
 * Process-wide session, reached through getInstance. Its environment is always a
 * FootballDataModel.
 */
public class AppSession
        extends CachedApplication {

    // starts the chat login once the user profile is available
    private class DeferredLoginVerifier
            extends LoginVerifier
            implements UserProfileListener {

        /**
         * Starts verification and then unregisters this verifier from the event bus, so a
         * registered instance reacts to only one profile update.
         */
        @Override
        public void onProfileUpdated(ProfileEvent event) {
            startVerify();
            Singletons.get(EventBus.class).unregister(this);
        }

        @Override
        protected void onVerifySuccess() {

        }

        @Override
        protected void onVerifyFail() {

        }
    }

    private static AppSession instance;

    public AppSession() {
        super(App.getInstance(), 168);
    }

    public FootballDataModel getClient() {
        // Calls super.getEnvironment rather than the override below; calling getEnvironment here
        // would recurse without end, since that override delegates back to this method.
        return (FootballDataModel) super.getEnvironment();
    }

    @Override
    protected AppEnvironment createEnvironment() {
        return new FootballDataModel();
    }

    @Override
    public AppEnvironment getEnvironment() {
        return getClient();
    }

    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                    // Runs only inside the inner check, so the info level is set once, when the
                    // session is first created.
                    instance.getInfoHandler().setLevel(InfoHandler.INFO);
                }
            }
        }
        return instance;
    }

    @Override
    protected void init(String sessionId) {
        super.init(sessionId);
        // Stored value plus one: a stored 19 gives 20, which posts the refresh event and stores
        // 20.
        int openAppCount = getUserPreferences().getInt(IntentKeys.LAUNCH_COUNT, 0) + 1;
        if (openAppCount == 20) {
            try {
                Singletons.get(EventBus.class).post(
                        new RefreshEvent(),
                        EventBus.EventType.SinglePersist);
            } catch (Exception e) {
                getInfoHandler().handleException(e);
            }
        }
        // Writing stops once 20 is stored, so every later launch computes 21 and the refresh event
        // fires only on the launch that first reaches 20.
        if (openAppCount <= 20) {
            getUserPreferences().edit()
                    .putInt(IntentKeys.LAUNCH_COUNT, openAppCount).commit();
        }
        // If the user number is already known, chat login starts now. If reading user info throws,
        // or a fresh login's info holds no number yet, a verifier waits on the event bus for the
        // profile instead.
        try {
            if (getClient().getUserInfo() != null
                    && getClient().getUserInfo().has("user_number")) {
                new DeferredLoginVerifier().startVerify();
            } else {
                // Throwing here routes the missing-number case into the same registration path as
                // a failing read.
                throw new CheckedNullPointerException("user_number");
            }
        } catch (CheckedNullPointerException e) {
            try {
                Singletons.get(EventBus.class).register(
                        new DeferredLoginVerifier());
            } catch (Exception e1) {
                getInfoHandler().handleException(e1);
            }
        }
    }

    @Override
    public void logout() {
        super.logout();
        EMClient.getInstance().logout(false);
    }
}

package cn.galleno.football.model;

import android.app.Activity;
import android.content.Intent;

import cn.galleno.football.event.ActivityListener;
import cn.galleno.football.ui.activity.BindAccountActivity;
import cn.galleno.football.ui.activity.LoginActivity;
import cn.galleno.football.ui.activity.MainActivity;
import cn.galleno.football.ui.activity.RegisterGuideActivity;

import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.login.LoginHelper;

import lib.common.model.EventBus;
import lib.common.model.Singletons;

/**
 * The app's login flow on the app session: login and third-party login screens, and where a
 * finished login goes.
 */
public class LoginNavigator extends LoginHelper {

    /**
     * Where a third-party account that is not registered yet binds a phone.
     */
    @Override
    protected Class<? extends Activity> getRegisterActivity() {
        return BindAccountActivity.class;
    }

    @Override
    protected BaseAppSuite getUserSession() {
        return AppSession.getInstance();
    }

    /**
     * Opens the register guide when the server asked for it, the home screen otherwise, then posts
     * the ActivityEvent on which the login screens close.
     */
    @Override
    protected void onLoginFinished(Activity activity) {
        if (!enterIfLoggedIn(activity, RegisterGuideActivity.class)) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        try {
            Singletons.get(EventBus.class).post(new ActivityListener.ActivityEvent(activity));
        } catch (Exception e) {
            getUserSession().getInfoHandler().handleException(e);
        }
    }

    @Override
    protected Class<? extends Activity> getLoginActivity() {
        return LoginActivity.class;
    }
}

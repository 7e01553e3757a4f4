package cn.galleno.football;

import android.support.v4.content.FileProvider;

import cn.galleno.football.model.AppSession;

import com.galleno.android.lib.emoji.emojipanel.EmojiManager;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Field;
import java.util.Map;

import lib.common.model.Singletons;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new App for each test but keeps the classes' static state: a test that runs the app
 * starts with reset(), which drops the session, the process-wide singletons, the activity list and the file
 * provider's roots, then lets App set up again.
 */
public final class FreshApp {

    private FreshApp() {
    }

    public static void reset() throws Exception {
        App.activities.clear();
        Field session = AppSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        Field instances = Singletons.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        // FileProvider keeps the first test's data directory as the root of the picked images' URIs.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // The chat stand-in keeps every user's groups and conversations in the process: a fresh
        // install starts logged out with none; the emoji table drops the old screen it draws with.
        EMClient.getInstance().logout(false);
        clear(EMClient.getInstance().chatManager(), "conversations");
        clear(EMClient.getInstance().groupManager(), "groups");
        EmojiManager.appContext = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void clear(Object owner, String mapField) throws Exception {
        Field field = owner.getClass().getDeclaredField(mapField);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(owner)).clear();
    }
}

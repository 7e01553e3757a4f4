package cn.galleno.football;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.LoginNavigator;

import com.teldetec.api.lib.core.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric as Android would: a fresh process with App created from the
 * manifest, the launcher activity started from the launcher intent, every activity the app starts
 * created and shown, every one it finishes destroyed, while the main thread's clock goes on and
 * the app's background requests reach the server.
 */
public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    private final List<String> opened = new ArrayList<>();
    /** The live screens under the top one, paused as Android pauses a covered screen. */
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

    /**
     * Robolectric makes a new App for each test but keeps the classes' static state: drop the
     * session, the process-wide singletons and the activity list, then let App set up again.
     */
    public AppDriver() throws Exception {
        FreshApp.reset();
    }

    /** Points the manifest's server_url setting at the server. */
    public void setServerUrl(String url) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("server_url", url);
    }

    /** Stores a user/login answer the way LoginHelper does after a login that needs no guide. */
    public void login(String loginJson) {
        JSONObject login = new JSONObject(loginJson);
        AppSession session = AppSession.getInstance();
        session.updateSession(login.getString("session_id"), login.getString("u_id"));
        for (String key : login.keySet()) {
            ((CacheManager) session.getEnvironment()).putInfo(key, login.getString(key));
        }
        Singletons.get(LoginNavigator.class).dismissGuide();
    }

    /** Starts the launcher activity with the launcher intent. */
    public void launch() {
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
    }

    /** Lets the app run for the time on its clock. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /**
     * Lets the app run until the condition holds, at most the time on its clock; tells whether it held. A
     * condition that reads a view not shown yet (a NullPointerException) doesn't hold yet.
     */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (NullPointerException notShownYet) {
                // Looked again at the next step.
            }
        }
        return false;
    }

    /** Lets the app run until no screen has opened for three seconds on its clock. */
    public void settle() {
        int quiet = 0;
        while (quiet < 60) {
            int count = opened.size();
            step();
            quiet = opened.size() == count ? quiet + 1 : 0;
        }
    }

    /** The screen on top, the one opened last of those still live. */
    public Activity top() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /** The simple names of the screens opened, in order. */
    public List<String> opened() {
        return opened;
    }

    /** The view with this id that the user sees on the top screen, if any. */
    public View shown(int id) {
        List<View> views = new ArrayList<>();
        collect(top().getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    /** The texts the user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Draws the screen into a PNG file. */
    public static void capture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Recreates the top screen from the state it saves, as Android does on a rotation. */
    public void recreate() {
        live.set(live.size() - 1, live.get(live.size() - 1).recreate());
        step();
    }

    /** Destroys the screens still live. */
    public void close() {
        for (int i = live.size() - 1; i >= 0; i--) {
            end(live.get(i));
        }
        live.clear();
    }

    /**
     * Runs what is due on the main thread over 50 ms of its clock, gives background threads 20 ms,
     * opens the screens started meanwhile and destroys those finished; only the top screen stays
     * resumed.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // As on Android, the screen on top is paused before the new one is created.
                if (!live.isEmpty() && paused.add(live.get(live.size() - 1))) {
                    live.get(live.size() - 1).pause();
                }
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(screen, intent).create();
                opened.add(screen.getSimpleName());
                // One that finishes in onCreate is destroyed without being shown.
                if (controller.get().isFinishing()) {
                    controller.destroy();
                } else {
                    live.add(controller.start().postCreate(null).resume().visible());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = live.size() - 1; i >= 0; i--) {
            if (live.get(i).get().isFinishing()) {
                end(live.remove(i));
            }
        }
        for (int i = 0; i < live.size(); i++) {
            ActivityController<? extends Activity> screen = live.get(i);
            if (i < live.size() - 1 && paused.add(screen)) {
                screen.pause();
            } else if (i == live.size() - 1 && paused.remove(screen)) {
                screen.resume();
            }
        }
    }

    private void end(ActivityController<? extends Activity> screen) {
        if (!paused.remove(screen)) {
            screen.pause();
        }
        screen.stop().destroy();
    }

    private static void collect(View view, List<View> shown) {
        if (!view.isShown()) {
            return;
        }
        shown.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shown);
            }
        }
    }
}

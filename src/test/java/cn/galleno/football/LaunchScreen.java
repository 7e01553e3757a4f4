package cn.galleno.football;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the launcher activity under Robolectric against a running
 * replacement server, waits for the screens to settle, prints which screen opened and the texts it
 * shows, and draws it into target/launch-screen.png.
 * <p>
 * Run: {@code LaunchScreen [server_url]}, by default the manifest's (http://127.0.0.1:8360/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

    private static final String SERVER_URL = "launch.server_url";

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(SERVER_URL, args[0]);
        }
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppDriver app = new AppDriver();
        String url = System.getProperty(SERVER_URL);
        if (url != null) {
            app.setServerUrl(url);
        }
        app.launch();
        app.settle();
        Activity screen = app.top();
        File picture = new File("target/launch-screen.png");
        AppDriver.capture(screen, picture);
        System.out.println("Screens opened: " + String.join(" -> ", app.opened()));
        System.out.println("On screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
        app.close();
    }
}

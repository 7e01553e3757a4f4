/*
 * Before each test, the firstStart preference is set to false so the splash leads to the entry
 * screen, and that screen's register button opens the register screen. The entry activity is kept
 * so a test can check later whether it closed. The first test requests a code, reads it back from
 * the server, registers, then fills in the guide's name, number, avatar and position and enters
 * the main screen. It checks the saved profile and the order in which screens opened. The second
 * test checks a malformed number, a taken number and a wrong code, each of which leaves the
 * register screen open. pickAvatar and answer feed results back to the pending gallery and crop
 * requests.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/**
 * Registering from the entry screen with the SMS code the server sent, then completing the
 * profile in the register guide, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends JobTest {

    private Activity entry;

    @Before
    public void prepare() throws Exception {
        // A later start: the splash goes straight to the entry screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Football", Context.MODE_PRIVATE).edit()
                .putBoolean("firstStart", false).commit();
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof EntryActivity, 10000));
        // entry is kept so each test can check whether registering closed it.
        entry = app.top();
        app.shown(R.id.bt_register).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof RegisterActivity, 1000));
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeCompletesTheProfileAndEntersTheApp() throws Exception {
        Activity register = app.top();
        type(R.id.et_username, "13900139001");
        app.shown(R.id.tv_get_check).performClick();
        // The countdown label shows one second into the timer, and while it counts neither the
        // code button nor the register button is enabled.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_get_check).equals("59秒"), 10000));
        assertFalse(app.shown(R.id.tv_get_check).isEnabled());
        assertFalse(app.shown(R.id.bt_register).isEnabled());
        // server.smsCode returns the code the server issued for this phone, so the app's real
        // check path runs.
        type(R.id.et_check, server.smsCode("13900139001"));
        type(R.id.et_pwd, "123456");
        // Tapping tv_pwd_show toggles the password's visibility and changes its own label, which
        // is checked next.
        app.shown(R.id.tv_pwd_show).performClick();
        assertEquals("隐藏", shownText(R.id.tv_pwd_show));
        app.shown(R.id.bt_register).performClick();

        // The new account has no profile yet: the guide follows, register and entry close.
        assertTrue(app.runUntil(() -> app.top() instanceof RegisterGuideActivity, 10000));
        // Both register and entry must be destroyed, not merely stopped, once the guide is up.
        assertTrue(register.isDestroyed() && entry.isDestroyed());
        type(R.id.et_name, "Winger");
        type(R.id.et_clothes_number, "7");
        // The avatar pick opens BaseSelectImageActivity, which is why it appears between the guide
        // and the position picker in the opened list below.
        pickAvatar();
        app.shown(R.id.tv_position).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectListActivity, 1000));
        ListView positions = (ListView) app.shown(R.id.lv);
        // Position 1 is passed with its own item id, as a real tap would pass them, to the list's
        // item click listener.
        positions.performItemClick(null, 1, positions.getItemIdAtPosition(1));
        assertTrue(app.runUntil(() -> shownText(R.id.tv_position).equals("后卫"), 1000));
        // enter_football_time submits the completed guide.
        app.shown(R.id.enter_football_time).performClick();

        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));
        assertEquals(Arrays.asList("SplashScreenActivity", "EntryActivity", "RegisterActivity",
                "RegisterGuideActivity", "BaseSelectImageActivity", "SelectListActivity", "MainActivity"), app.opened());
        JSONObject user = new JSONObject(server.login("13900139001"));
        assertEquals("Winger", user.getString("nick"));
        assertEquals("7", user.getString("number"));
        assertEquals("后卫", user.getString("field_position"));
        assertEquals("0", user.getString("is_first"));
        // An avatar URL under the test server's base URL shows that the picked picture was stored
        // on that server.
        assertTrue(user.getString("face_s").startsWith(server.getBaseUrl()));
    }

    @Test
    public void aMalformedOrTakenPhoneOrAWrongCodeIsToldAndTheScreenStays() throws Exception {
        // Seven digits are too few for a phone number, so the code is not requested and the button
        // keeps its first label.
        type(R.id.et_username, "1390013");
        app.shown(R.id.tv_get_check).performClick();
        assertTrue(app.runUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()), 1000));
        assertEquals("获取验证码", shownText(R.id.tv_get_check));

        // Leaving the phone field asks the server whether the number is taken.
        server.registerWithTeam("13900139003", "Keeper", "Hilltop");
        // The taken-number check runs when the phone field loses focus, so focus is put on it
        // first and then moved to the code field.
        app.shown(R.id.et_username).requestFocus();
        type(R.id.et_username, "13900139003");
        app.shown(R.id.et_check).requestFocus();
        assertTrue(app.runUntil(() -> "该手机号码已注册过了".equals(ShadowToast.getTextOfLatestToast()), 10000));

        type(R.id.et_username, "13900139002");
        app.shown(R.id.tv_get_check).performClick();
        assertTrue(app.runUntil(() -> server.smsCode("13900139002") != null, 10000));
        // The wrong code is picked to differ from the one issued, whichever of the two fixed
        // values that is.
        String wrong = server.smsCode("13900139002").equals("000000") ? "111111" : "000000";
        type(R.id.et_check, wrong);
        type(R.id.et_pwd, "123456");
        app.shown(R.id.bt_register).performClick();
        assertTrue(app.runUntil(() -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A short extra run gives any screen change time to happen before the test asserts that
        // the register screen is still on top.
        app.run(200);
        assertTrue(app.top() instanceof RegisterActivity);
        assertNotNull(app.shown(R.id.bt_register));
        assertFalse(entry.isDestroyed());
        // The opened list shows that neither the guide nor the main screen was ever started.
        assertEquals(Arrays.asList("SplashScreenActivity", "EntryActivity", "RegisterActivity"), app.opened());
    }

    /** Picks a picture from the gallery on the guide's avatar and lets the crop keep it. */
    private void pickAvatar() throws Exception {
        app.shown(R.id.iv_head).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BaseSelectImageActivity, 1000));
        app.shown(R.id.category_btn).performClick();
        File picture = File.createTempFile("avatar", ".jpg");
        // A three-byte temporary file is enough to give the gallery result a file Uri to return.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        answer(new Intent().setData(Uri.fromFile(picture)));
        // The first answer returns the file's Uri to the gallery request, and this one, with no
        // data, answers the crop request that follows.
        answer(null);
        assertTrue(app.runUntil(() -> app.top() instanceof RegisterGuideActivity, 1000));
        assertNull(app.shown(R.id.iv_camera));
    }

    private void answer(Intent result) {
        ShadowActivity screen = shadowOf(app.top());
        // receiveResult looks up the request code that goes with that intent, so the activity's
        // result handler sees its own code with RESULT_OK.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private void type(int id, String text) {
        ((EditText) app.shown(id)).setText(text);
    }

    private String shownText(int id) {
        // Returns an empty string rather than null while nothing is on top or the view is absent,
        // so equals in the waits never throws.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}

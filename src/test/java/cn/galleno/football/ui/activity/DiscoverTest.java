/*
 * Drives the Discover tab through the app driver against the server the base class provides: each
 * test registers its users, logs one in, opens the tab, then taps, swipes and clicks views while
 * polling with runUntil for the expected screen or content. The banner is driven by raw touch
 * events sent to the ad rotator. The list helpers read the texts of the rows actually laid out, so
 * the assertions check what the user sees.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.ArrayList;
import java.util.List;

import lib.android.widget.AdRotator;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The Discover tab: the banner opening an article or a web page, reading and sharing news, and
 * finding players nearby or active, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends JobTest {

    @Test
    public void theBannerOpensItsTargetsAndNewsAreReadAndShared() throws Exception {
        // The logged-in reader has a team, so the launch reaches the main screen and its Discover
        // tab.
        app.login(server.registerWithTeam("13800138301", "Reader", "Readers"));
        openDiscover();
        // The seed's two ads: an article (a_id 3) and a web page.
        assertTrue(app.runUntil(() -> rotator().getChildCount() == 2, 10000));
        // Equal start and end points make a tap, on the ad the banner shows first.
        touch(0, 0);
        // loaded() gives "" until the news web view has loaded something, so endsWith stays false
        // instead of failing on null while polling.
        assertTrue(app.runUntil(() -> app.top() instanceof NewsDetailActivity && loaded().endsWith("a_id=3"), 10000));
        app.shown(R.id.iv_back).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 1000));
        // A swipe to the left shows the next ad.
        touch(300, 0);
        // After the swipe, the same tap reaches the second ad, the web page.
        touch(0, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof WebActivity, 10000));
        assertTrue(shadowOf((WebView) app.shown(R.id.view_web)).getLastLoadedUrl()
                .endsWith("web/event/constitution?event_id=7"));
        // The web screen is finished directly because the test has no back view to click on it.
        app.top().finish();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 1000));

        // Newest first.
        app.shown(R.id.civ_news).performClick();
        // titles() counts only rows laid out, so this waits until all three are built, not just
        // fetched.
        assertTrue(app.runUntil(() -> app.top() instanceof NewsListActivity && titles().size() == 3, 10000));
        assertEquals(List.of("春季杯赛开始报名", "冬季训练的五个要点", "业余联赛秋季赛落幕"), titles());
        ListView list = (ListView) app.shown(R.id.lv);
        // Position 1 is the second newest article, which the next wait checks is the one with
        // a_id=2.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(app.runUntil(() -> app.top() instanceof NewsDetailActivity && loaded().endsWith("a_id=2"), 10000));

        // Sharing goes through WeChat once it is installed.
        app.shown(R.id.iv_share_weixin).performClick();
        // With no WeChat package known to the package manager, the share only shows the install
        // hint.
        assertTrue(app.runUntil(() -> "请先在手机上安装微信".equals(ShadowToast.getTextOfLatestToast()), 1000));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name with the shadow package manager is
        // what makes the app treat WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        app.shown(R.id.iv_share_weixin).performClick();
        // The second click on the same view now reports success instead of the hint.
        assertTrue(app.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 1000));
    }

    @Test
    public void playersNearbyAndActiveAreListedAndOpenTheirCard() throws Exception {
        // Another player was last seen at the stand-in location.
        String other = server.registerWithTeam("13800138302", "Keeper", "Seaside");
        // The request is made with the other player's session, before the seeker is logged in, and
        // carries the coordinates that player is to be found at.
        server.ask(new JSONObject(other).getString("session_id"), "nearby/users", "lat", 22.5431, "lng", 113.9509);
        app.login(server.registerWithTeam("13800138303", "Seeker", "Hometeam"));
        openDiscover();
        app.shown(R.id.civ_member).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof FindMemberActivity, 10000));
        // Exact equality checks that the nearby list holds nobody else, not even the seeker.
        assertTrue(app.runUntil(() -> names(0).equals(List.of("Keeper")), 10000));

        ((ViewGroup) app.shown(R.id.tab)).getChildAt(1).performClick();
        assertTrue(app.runUntil(() -> names(1).contains("Keeper") && names(1).contains("体验门将"), 10000));
        ListView active = list(1);
        // The row is found by name because the active list also holds other players and their
        // order is not fixed.
        int row = names(1).indexOf("Keeper");
        active.performItemClick(active.getChildAt(row), row, active.getItemIdAtPosition(row));
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity
                && "Keeper".equals(((TextView) app.shown(R.id.tv_name)).getText().toString()), 10000));
    }

    /**
     * Launches the app and switches to Discover; the banner view appearing marks the tab as built.
     */
    private void openDiscover() {
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_discover) != null,
                10000));
        app.shown(R.id.tab_discover).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.fb_banner) != null, 10000));
    }

    /**
     * Looked up again on every call, so it always finds the rotator of whatever screen is on top.
     */
    private AdRotator rotator() {
        return (AdRotator) app.top().findViewById(R.id.banner_ad);
    }

    /** A finger put on the banner at x and lifted at toX: a tap when they are equal, else a swipe. */
    private void touch(float x, float toX) {
        // Both events share one timestamp and y=50; only x differs, so toX - x alone decides tap
        // or swipe.
        long now = SystemClock.uptimeMillis();
        rotator().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        rotator().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /**
     * The news detail's web view; "" stands for nothing loaded yet.
     */
    private String loaded() {
        String url = shadowOf((WebView) app.top().findViewById(R.id.wv_news_content)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /**
     * Reads each laid-out row's title view, in screen order, so only rows built by the ListView
     * count.
     */
    private List<String> titles() {
        ListView list = (ListView) app.shown(R.id.lv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_news_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The fragments are found by the tag FragmentPagerAdapter gives its pages, "android:switcher:"
     * plus the pager id and the page position.
     */
    private ListView list(int page) {
        return (ListView) ((FragmentActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_member + ":" + page).getView().findViewById(R.id.lv);
    }

    /** The player names the page's list shows, in order. */
    private List<String> names(int page) {
        // Reads only rows laid out, like titles(), but through the page's own list.
        ListView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_member_name)).getText().toString());
        }
        return names;
    }
}

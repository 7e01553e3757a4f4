/*
 * Fills the app client's local tables from a common/cache reply given in the test, then drives two
 * pickers over them. A SelectorItem opens SelectListActivity on the team role dictionary, and the
 * region tree opens one SelectRegionActivity per level. Robolectric only records each started
 * intent, so every screen is built by hand from the intent started by the screen before it. The
 * test checks that the picked value reaches the selector's value and text, or the RegionListener,
 * and that the picker screens finish.
 */
package com.teldetec.api.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.FreshApp;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FootballDataModel;
import cn.galleno.football.model.SelectorItem;
import cn.galleno.football.table.fb_dict_team_role;
import cn.galleno.football.ui.activity.SelectListActivity;
import cn.galleno.football.ui.activity.SelectRegionActivity;

import com.teldetec.api.lib.region.RegionListener;
import com.teldetec.api.lib.region.RegionNode;

import lib.common.model.json.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared pickers over the client's local tables, filled here as a common/cache reply fills
 * them (this package reaches CacheManager.onResponseData).
 */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    @Test
    public void pickedItemsReachTheirCallers() throws Exception {
        FreshApp.reset();
        // No server: the client's own common/cache request goes to a loopback port where nothing answers.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 asks for a free loopback port, and the socket is closed when the try block
            // ends, so connections to the port written into the server_url meta-data find no
            // listener.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cn.galleno.football")
                    .applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        // The pickers below read the same client that these replies fill.
        FootballDataModel client = AppSession.getInstance().getClient();
        // Role 6 has sort 2 and role 5 has sort 1, so the list shows captain, then coach. Regions
        // 12 and 11 are both children of region 1, with sorts 2 and 1.
        client.onResponseData("common/cache", new JSONObject("{\"fb_dict_team_role\":["
                + "{\"role_id\":\"6\",\"role\":\"coach\",\"sort\":\"2\",\"status\":\"1\",\"update_time\":\"1\"},"
                + "{\"role_id\":\"5\",\"role\":\"captain\",\"sort\":\"1\",\"status\":\"1\",\"update_time\":\"1\"}],"
                + "\"fb_region\":[{\"region_id\":\"1\",\"parent_id\":\"0\",\"region_name\":\"A\",\"sort\":\"1\",\"status\":\"1\"},"
                + "{\"region_id\":\"12\",\"parent_id\":\"1\",\"region_name\":\"C\",\"sort\":\"2\",\"status\":\"1\"},"
                + "{\"region_id\":\"11\",\"parent_id\":\"1\",\"region_name\":\"B\",\"sort\":\"1\",\"status\":\"1\"}]}"));
        Activity caller = Robolectric.setupActivity(Activity.class);

        // A dictionary row: the selector opens the list, whose row 1 (sort order) comes back to it.
        TextView roleText = new TextView(caller);
        // Starts at id 5, captain; the overrides choose the role table, give no default id and set
        // the list's title.
        SelectorItem role = new SelectorItem(roleText, 5, "captain") {
            @Override
            public Class<?> getDictTable() {
                return fb_dict_team_role.class;
            }

            @Override
            public Integer getDefaultId() {
                return null;
            }

            @Override
            public CharSequence getDialogTitle() {
                return "role";
            }
        };
        // Clicking the bound TextView starts SelectListActivity from caller, and the list screen
        // is built from that recorded intent.
        roleText.performClick();
        SelectListActivity list = Robolectric.buildActivity(SelectListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("role", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ((ListView) list.findViewById(R.id.lv)).performItemClick(null, 1, 0);
        // Position 1 is coach (sort 2, after captain at sort 1), so the value id becomes 6 and the
        // TextView shows the new name.
        assertEquals(6, role.getValue().getId());
        assertEquals("coach", roleText.getText().toString());
        // Picking a row ends the list screen by itself.
        assertTrue(list.isFinishing());

        // A region: one screen per level, the leaf goes to the listener and closes every level.
        final RegionNode[] picked = new RegionNode[1];
        // Opens the first level of the region picker from caller; the listener gives no
        // preselected id.
        client.getTableCache().open(caller, SelectRegionActivity.class, new RegionListener() {
            @Override
            public void onSelected(RegionNode node) {
                picked[0] = node;
            }

            @Override
            public String getSelectedId() {
                return null;
            }
        }, null);
        SelectRegionActivity top = Robolectric.buildActivity(SelectRegionActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ((ListView) top.findViewById(R.id.lv)).performItemClick(null, 0, 1);
        // Region A at position 0 has children, so it opens another level, titled with A's name,
        // instead of reporting a pick.
        SelectRegionActivity second = Robolectric.buildActivity(SelectRegionActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        assertEquals("A", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        ((ListView) second.findViewById(R.id.lv)).performItemClick(null, 1, 12);
        // Under A, B (sort 1) comes before C (sort 2), so position 1 is C; C is a leaf, so it goes
        // to onSelected.
        assertEquals("C", picked[0].getName());
        // The leaf pick closes both levels, not just the screen that was tapped.
        assertTrue(top.isFinishing() && second.isFinishing());
    }
}

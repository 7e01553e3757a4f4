/*
 * Feeds two common/cache replies into a CacheManager built on the Robolectric application and
 * checks the dictionary lists and region tree it keeps. The first reply fills two registered
 * dictionary tables, fills the region table bound to the tree, and carries a table named unknown
 * that matches none of them. The second reply renames one row and sends status 2 for a boot row
 * and for a region. Those two rows are then gone, while rows absent from the reply stay.
 */
package com.teldetec.api.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.galleno.football.table.fb_dict_boots;
import cn.galleno.football.table.fb_dict_team_role;
import cn.galleno.football.table.fb_region;
import cn.talrolor.net.publish.client.FilePublishClient.PublishFileListener;

import com.galleno.lib.core.AppEnvironment;
import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.model.TableSpec;

import java.io.File;
import java.util.concurrent.Executor;

import lib.android.model.dao.DaoCreator;
import lib.common.model.json.JSONObject;
import lib.common.model.task.Tache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Returns a Manager built on this suite as its environment; the 1 passed to super is used as
     * given.
     */
    static class Suite extends BaseAppSuite {
        Suite(Application a) { super(a, 1); }
        @Override protected AppEnvironment createEnvironment() { return new Manager(this); }
    }

    /**
     * Keeps the manager off the network: its executor drops every task, and its base URL is port 1
     * on loopback.
     */
    static class Manager extends CacheManager {
        Manager(BaseAppSuite s) { super(s); }
        @Override protected Tache<PublishFileListener> createUploadTask(PublishFileListener l) { return null; }
        @Override public byte[] readFileBytes(int t, int p, File f) { return null; }
        @Override protected Executor getExecutor() { return r -> { }; }
        @Override protected String getBaseUrl() { return "http://127.0.0.1:1/api"; }
        @Override protected String getAppKey() { return "k"; }
        @Override protected String getAppSecret() { return "s"; }
    }

    /**
     * Gives "id name," for each item, such as "3 FG,2 AG,", so one string shows both the contents
     * and the order.
     */
    private static String names(java.util.List<IdName> list) {
        StringBuilder b = new StringBuilder();
        for (IdName n : list) b.append(n.getId()).append(' ').append(n.getName()).append(',');
        return b.toString();
    }

    @Test
    public void commonCacheReply() {
        Application app = RuntimeEnvironment.getApplication();
        Manager m = new Manager(new Suite(app));
        // The DAO is made over all three table classes, and the same three are passed again to be
        // cached.
        m.initCache(new DaoCreator(app, "dict.db", 1, fb_dict_boots.class, fb_dict_team_role.class, fb_region.class),
                fb_dict_boots.class, fb_dict_team_role.class, fb_region.class);
        // Each TableSpec names the id column and the name column that IdName is read from, such as
        // boots_id and boots.
        m.registerTables(new TableSpec(fb_dict_boots.class, "boots_id", "boots"),
                new TableSpec(fb_dict_team_role.class, "role_id", "role"));
        // fb_region goes to the tree cache, where findNode looks up nodes by region_id.
        m.bindTableCache(fb_region.class);
        m.onResponseData("common/cache", new JSONObject("{\"fb_dict_boots\":["
                + "{\"boots_id\":\"1\",\"boots\":\"TF\",\"sort\":\"10\",\"status\":\"1\",\"update_time\":\"100\"},"
                + "{\"boots_id\":\"2\",\"boots\":\"AG\",\"sort\":\"9\",\"status\":\"1\",\"update_time\":\"100\"},"
                + "{\"boots_id\":\"3\",\"boots\":\"FG\",\"sort\":\"1\",\"status\":\"1\",\"update_time\":\"100\"}],"
                + "\"fb_dict_team_role\":[{\"role_id\":\"5\",\"role\":\"captain\",\"status\":\"1\",\"update_time\":\"100\"}],"
                + "\"fb_region\":[{\"region_id\":\"1\",\"parent_id\":\"0\",\"region_name\":\"A\",\"sort\":\"1\",\"status\":\"1\"},"
                + "{\"region_id\":\"11\",\"parent_id\":\"1\",\"region_name\":\"B\",\"sort\":\"1\",\"status\":\"1\"}],"
                + "\"unknown\":[{\"x\":\"1\"}]}"));
        // Rows come back by numeric sort: 1 (FG), 9 (AG), 10 (TF). String order would put "10"
        // before "9".
        assertEquals("3 FG,2 AG,1 TF,", names(m.getListByTable(fb_dict_boots.class)));
        assertEquals("5 captain,", names(m.getListByTable(fb_dict_team_role.class)));
        assertEquals("B", m.getTableCache().findNode("11").getName());
        // In this reply, id 2 gets a new name and a later update_time, while boot 3 and region 11
        // arrive with status 2.
        m.onResponseData("common/cache", new JSONObject("{\"fb_dict_boots\":["
                + "{\"boots_id\":\"2\",\"boots\":\"AG2\",\"sort\":\"9\",\"status\":\"1\",\"update_time\":\"200\"},"
                + "{\"boots_id\":\"3\",\"status\":\"2\"}],"
                + "\"fb_region\":[{\"region_id\":\"11\",\"status\":\"2\"}]}"));
        // Row 3 is gone and row 2 has its new name; row 1 was not in this reply and keeps its
        // place.
        assertEquals("2 AG2,1 TF,", names(m.getListByTable(fb_dict_boots.class)));
        // Region 11 was removed from the tree, not just hidden under its old name.
        assertNull(m.getTableCache().findNode("11"));
    }
}

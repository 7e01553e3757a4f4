/*
 * Starts the replacement API server from a seed file and points the app's server_url at it. It
 * then checks that a fresh FootballDataModel's background sync fills the region tree and the
 * team-type list.
 */
package cn.galleno.football.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import cn.galleno.football.table.fb_dict_team_type;

import com.teldetec.api.lib.model.IdName;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import cn.galleno.football.FreshApp;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import replacement.ApiServer;

/**
 * The client against the replacement server: its signed requests are answered, and its first one,
 * the dictionary sync, fills the pickers' lists and the region tree.
 */
@RunWith(RobolectricTestRunner.class)
public class FootballDataModelTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The reset comes first so that App sets up again before the server URL is written and the
        // client is made.
        FreshApp.reset();
        server = new ApiServer(new File("stubs/server/seed.json"));
        // Port 0 is passed, and the base URL is read only after start, so the manifest gets the
        // address the running server reports.
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("server_url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncsDictionariesAndRegionsFromTheServer() throws Exception {
        FootballDataModel client = new FootballDataModel();
        client.start();
        // The sync runs off the test thread, so the test polls every 20 ms for up to 10 s. If the
        // node never appears, the assertNotNull below fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (client.getTableCache().findNode("440305") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(client.getTableCache().findNode("440305"));
        // The name must match the seed's entry for that region id.
        assertEquals("南山区", client.getTableCache().findNode("440305").getName());
        List<String> types = new ArrayList<String>();
        for (IdName type : client.getListByTable(fb_dict_team_type.class)) {
            types.add(type.getName());
        }
        // The expected order is the order of the seed's team-type rows, not an alphabetical order.
        assertEquals(Arrays.asList("业余球队", "公司球队", "校园球队", "其他"), types);
    }
}

package cn.galleno.football;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.TestServer;

/**
 * A job run through the app's real screens against the replacement server in-process: each test
 * gets a fresh server and a fresh app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected TestServer server;
    protected AppDriver app;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        app = new AppDriver();
        app.setServerUrl(server.getBaseUrl());
    }

    @After
    public void stop() {
        app.close();
        server.stop();
    }
}

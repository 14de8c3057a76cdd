/*
 * Checks that GaeClient turns a connection refused on a loopback port into the result "Network not
 * available", removes the request from its queue, and no longer reports the tag as loaded once
 * markLoaded has run.
 */
package com.calvora.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaeClientTest {

    @After
    public void clearServerUrl() {
        // The property is process-wide, so it is cleared after each test to keep this test's dead
        // port out of any later test.
        System.clearProperty("calvora.server.url");
    }

    @Test
    public void aServerThatCannotBeReachedAnswersNetworkNotAvailable() throws Exception {
        // A loopback port that nobody listens on any more.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("calvora.server.url", "http://127.0.0.1:" + port + "/");
        GaeClient client = GaeClient.getInstance();
        client.reset();

        client.enqueue("GAE - login", 2, "login", "117001=Guest:device&117003=Guest");
        // The request starts connecting as soon as it is enqueued, before any update.
        assertTrue(client.requests.get(0).isConnecting());
        // Up to 1000 polls 10 ms apart give the failure about ten seconds to arrive.
        for (int i = 0; i < 1000 && !client.isLoaded("GAE - login"); i++) {
            Thread.sleep(10);
            client.update();
        }

        assertEquals("Network not available", client.getResult("GAE - login"));
        assertTrue(client.requests.isEmpty());
        // Marking the tag loaded clears its loaded flag.
        client.markLoaded("GAE - login");
        assertFalse(client.isLoaded("GAE - login"));
    }
}

/*
 * Checks the session lifecycle against a local HTTP server that records each request's query and
 * body and answers with whatever status the test sets. The server's address goes into the
 * eltenix.server property, which SessionInformation reads on every send. The cases cover saving
 * the session as lost when the activity stops, clearing it on a clean exit, and keeping it across
 * another activity and a recreation. They also cover saving it on a crash, posting a session, and
 * sending a lost session until a 2xx answer removes it.
 */
package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltenix.core.utils.DTDApplication;
import com.eltenix.core.utils.SessionInformation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread, so the list must be thread-safe and the status
     * must be visible across threads.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back two lines below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/session", exchange -> {
            received.add(exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("eltenix.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sessionFollowsTheActivity() throws Exception {
        AirHost host = new AirHost();
        PrintStream out = System.out;
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        // Lifecycle status lines go to System.out, so they are captured here to compare the exact
        // sequence afterwards.
        System.setOut(new PrintStream(events, true));
        try {
            host.call("sdkInitialized", "my-app");
            assertTrue(DTDApplication.isApplicationRunning());
            host.controller.pause().stop();
            assertFalse(DTDApplication.isApplicationRunning());
            // Stopping the activity leaves the session saved as lost, under the app id given to
            // sdkInitialized.
            assertEquals("my-app", new JSONObject(DTDApplication.readLostSession()).getString("appId"));
            DTDApplication.removeLostSession();
            assertNull(DTDApplication.readLostSession());
            host.controller.restart().resume().pause();
            assertTrue(DTDApplication.isApplicationRunning());
            assertNotNull(DTDApplication.readLostSession());
            host.controller.stop().destroy();
        } finally {
            System.setOut(out);
        }
        assertEquals("status appStopped \nstatus appStarted \nstatus appStopped \n", events.toString());
        // Destroying the activity ends the app cleanly, so no lost session is left behind and
        // nothing is sent.
        assertNull(new SessionInformation(host.activity, "my-app").readLostSessionNative());
        assertNull(DTDApplication.getDtdApplicationLifecycle());
        assertFalse(DTDApplication.isApplicationRunning());
        assertTrue(received.isEmpty());
    }

    @Test
    public void sessionOutlivesAnotherScreenAndRotation() {
        AirHost host = new AirHost();
        host.call("sdkInitialized", "my-app");
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // Neither another activity finishing nor a recreation of this one counts as the app
        // stopping.
        host.controller.recreate();
        assertTrue(DTDApplication.isApplicationRunning());
        assertNotNull(DTDApplication.readLostSession());
    }

    @Test
    public void crashSavesTheSessionAndPassesItOn() {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        AirHost host = new AirHost();
        host.call("sdkInitialized", "my-app");
        RuntimeException crash = new RuntimeException("crash");
        // Calling the current default handler saves the session and then passes the same exception
        // on to the handler installed before the host.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), passedOn);
        assertNotNull(new SessionInformation(host.activity, "my-app").readLostSessionNative());
        assertNull(DTDApplication.getDtdApplicationLifecycle());
    }

    @Test
    public void sendExternalPostsTheSession() {
        AirHost host = new AirHost();
        host.call("sdkInitialized", "my-app");
        host.call("sendExternal", "{\"length\":42}", "2");
        assertEquals(List.of("appId=my-app&version=2 {\"length\":42}"), received);
    }

    @Test
    public void sessionLostInAnEarlierRunIsSentOnce() throws Exception {
        AirHost earlierRun = new AirHost();
        earlierRun.call("sdkInitialized", "my-app");
        earlierRun.controller.pause();
        String lost = DTDApplication.readLostSession();

        // A 500 answer leaves the lost session in place, so the earlier run's session is still
        // stored after the send made at start-up.
        status = 500;
        AirHost host = new AirHost();
        host.call("sdkInitialized", "my-app");
        assertEquals(1, received.size());
        assertEquals(lost, DTDApplication.readLostSession());

        status = 200;
        host.call("flushSessions");
        // The first flush gets a 2xx answer and removes the session, and the second finds nothing
        // to send, so two requests arrive in all.
        host.call("flushSessions");
        assertEquals(2, received.size());
        assertEquals("appId=my-app&version=1 " + lost, received.get(1));
        assertNull(DTDApplication.readLostSession());
    }
}

/*
 * Tests the user agreement flow against a local HTTP server that plays the killswitch host. The
 * killswitch.url property points the check at this server for the whole class. Each request
 * records its path and bumps a counter, and answer sets the status returned. Tests compare the
 * counter before and after re-running the application's onCreate to tell whether a request was
 * made.
 */
package com.renlera.androidextensions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    private static HttpServer server;
    private static String previousUrl;
    /**
     * Volatile because the server's handler thread uses these fields while the test thread does
     * too.
     */
    private static volatile int answer = 404;
    private static volatile String askedPath;
    private static final AtomicInteger requests = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startKillswitchServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            askedPath = exchange.getRequestURI().getPath();
            requests.incrementAndGet();
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        previousUrl = System.setProperty("killswitch.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopKillswitchServer() {
        server.stop(0);
        System.setProperty("killswitch.url", previousUrl);
    }

    @After
    public void answerNotFound() {
        // Resets to 404 so that a 200 set by one test does not turn the agreement off in the next.
        answer = 404;
    }

    /** Waits for the killswitch task that runs on AsyncTask's serial executor, then for its onPostExecute. */
    static void finishKillswitchCheck() throws Exception {
        // A no-op task queued behind the killswitch task can only complete after it, because
        // SERIAL_EXECUTOR runs one task at a time in order. get throws TimeoutException after 10
        // seconds instead of hanging.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreementOpensUntilAccepted() throws Exception {
        // The application's start-up check has made a request whose path is / plus the package
        // name. With the default 404, the agreement activity was started.
        finishKillswitchCheck();
        assertEquals("/com.qualetra.projectmacro", askedPath);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("User Agreement", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        int asked = requests.get();
        // Re-running onCreate repeats the start-up check. With the flag stored, it returns before
        // any request, so the counter is unchanged and nothing starts.
        app.onCreate();
        finishKillswitchCheck();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(asked, requests.get());
    }

    @Test
    public void killswitchFileTurnsAgreementOff() throws Exception {
        finishKillswitchCheck();
        shadowOf(app).clearNextStartedActivities();
        // With 200 the check still makes exactly one request but runs no callback, so no activity
        // starts.
        answer = 200;
        int asked = requests.get();
        app.onCreate();
        finishKillswitchCheck();
        assertEquals(asked + 1, requests.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resourceDataParserRules() throws Exception {
        // A missing name with no default throws NameNotFoundException, and with a default the
        // default comes back. A string resource read as an integer gives the default 7, but read
        // as a boolean it gives false despite the default true.
        assertEquals("Accept", FlareSDKResourceDataParser.getString(app, "user_agreement_accept"));
        assertEquals("fallback", FlareSDKResourceDataParser.getString(app, "no_such_string", "fallback"));
        assertThrows(PackageManager.NameNotFoundException.class, () -> FlareSDKResourceDataParser.getString(app, "no_such_string"));
        assertThrows(PackageManager.NameNotFoundException.class, () -> FlareSDKResourceDataParser.getInteger(app, "no_such_string"));
        assertEquals(7, FlareSDKResourceDataParser.getInteger(app, "user_agreement_accept", 7));
        assertEquals(7, FlareSDKResourceDataParser.getInteger(app, "no_such_string", 7));
        assertFalse(FlareSDKResourceDataParser.getBoolean(app, "user_agreement_accept", true));
        assertTrue(FlareSDKResourceDataParser.getBoolean(app, "no_such_string", true));
    }
}

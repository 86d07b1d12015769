/*
 * Runs the start screen's sync against a local HTTP server fed from stubs/blacklist.txt, serving
 * two changes per answer. Each test builds MainActivity, which requests AIntentService.
 * runRequestedService then runs that service on the test thread and idles the main looper so its
 * result reaches the screen. The tests cover a full first sync followed by syncs with nothing new,
 * a server that rejects the app's marker, an error page, and a port with no server.
 */
package zenvelia.admin.antiextorsionsonora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.BlacklistServer;

/** The start screen's sync, through AIntentService, against the list server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BlacklistServer server;

    @Before
    public void setUp() throws Exception {
        // A batch of 2 forces the first sync through several requests before the cursor reaches
        // the end.
        server = new BlacklistServer(0, Path.of("stubs/blacklist.txt"), 2);
        // Done before any activity starts, so the very first request already goes to this server.
        pointAt(app, server.port());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Points the app's list server address (data6) at a port on this machine. */
    static void pointAt(Application app, int port) {
        // Writes the preference directly because AppPreferences only reads data6; mode 0 is
        // MODE_PRIVATE, and the trailing "/" keeps the base address format.
        app.getSharedPreferences("datos", 0).edit().putString("data6", "http://127.0.0.1:" + port + "/").commit();
    }

    /** Runs the service that the screen asked for, then delivers its result to the screen. */
    static void runRequestedService(Application app) {
        // Taking the intent removes it from the queue, so each call runs the next request the
        // screen made, in order.
        Intent intent = shadowOf(app).getNextStartedService();
        // handleIntent runs the work on this thread, so every request to the server has finished
        // before the next line.
        Robolectric.buildIntentService(AIntentService.class, intent).create().handleIntent();
        // Idling delivers whatever the service posted back to the main thread, such as status
        // updates and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(ActivityController<MainActivity> main) {
        return ((TextView) main.get().findViewById(R.id.ref)).getText().toString();
    }

    @Test
    public void firstSyncAppliesEveryBatchThenNothingNewKeepsTheList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runRequestedService(app);
        // what a user sees after the sync (the README's start command prints it)
        System.out.println("Screen: " + status(main) + " | Toast: " + ShadowToast.getTextOfLatestToast());

        BlacklistDbHelper list = new BlacklistDbHelper(app, "a", null, 1);
        // Seven changes leave five rows, so not every change is an addition; 6627654321 must be
        // absent after the sync.
        assertEquals(5, (int) list.count());
        for (String added : new String[]{"6621234567", "6441112233", "6623334455", "6315556677", "6538889900"}) {
            assertTrue(added, list.contains(added));
        }
        assertFalse(list.contains("6627654321"));
        AppPreferences prefs = new AppPreferences(app);
        // The cursor counts applied changes: with a batch of 2 the answers end at 2, 4, 6 and 7,
        // and the last value is stored.
        assertEquals(7, prefs.getSyncCursor());
        String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
        assertEquals(today, prefs.getSyncDate());
        // After a successful sync the status line shows the stored date, the row count and a check
        // mark.
        assertEquals("Lista Negra: " + today + " (5) \u2713", status(main));
        assertEquals("Lista Negra actualizada \u2713", ShadowToast.getTextOfLatestToast());

        // the next visit asks again: 204, the list stays as it was; when that answer comes while
        // another screen is open, the return after it asks again
        main.pause().resume();
        // The request made by the resume above is still queued; it runs below while the screen is
        // paused, and the server answers 204 because cursor 7 equals the number of changes.
        main.pause();
        runRequestedService(app);
        // Resuming requests a sync again, and that second request is the one run next.
        main.resume();
        runRequestedService(app);
        // Neither 204 answer touches the five rows, the cursor at 7 or the status line.
        assertEquals(5, (int) list.count());
        assertTrue(list.contains("6538889900"));
        assertEquals(7, prefs.getSyncCursor());
        assertEquals("Lista Negra: " + today + " (5) \u2713", status(main));
    }

    @Test
    public void obsoleteVersionDisablesTheReceiversAndOnlyOffersTheUpdate() {
        // Any marker other than the app's 21 makes the server answer 426.
        server.version = "22";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runRequestedService(app);

        assertTrue(new AppPreferences(app).isObsolete());
        PackageManager pm = app.getPackageManager();
        // The obsolete answer disables both receivers in the package manager, so neither receives
        // broadcasts any more.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, AReceiver.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, BReceiver.class)));
        assertEquals("Versi\u00f3n obsoleta \u00d7", ShadowToast.getTextOfLatestToast());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Versi\u00f3n Obsoleta \u00d7", shadowOf(first).getTitle().toString());

        // Dismissing is not enough: each resume while obsolete shows a new dialog that cannot be
        // cancelled and requests no sync.
        first.dismiss();
        main.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
        assertFalse(shadowOf(again).isCancelable());
        assertNull(shadowOf(app).getNextStartedService());

        // The neutral button opens the app's store page with ACTION_VIEW and finishes the start
        // screen.
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs anything the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=zenvelia.admin.antiextorsionsonora", store.getDataString());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void noServerOrAnErrorPageGivesAnErrorAndKeepsTheList() throws Exception {
        // a server that answers 200 with an error page instead of the list
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 page, so the app receives a body that is not the JSON list
        // format.
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html>Error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        pointAt(app, errorPage.getAddress().getPort());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runRequestedService(app);
        // The service call was synchronous, so the server can be stopped as soon as it returns.
        errorPage.stop(0);
        // An unusable reply leaves the date unset, the count at 0 and a cross in the status line.
        assertEquals("Lista Negra: ? (0) \u00d7", status(main));
        // The wake lock taken for the sync is released even though the reply could not be used.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        int closed;
        // Opening and closing a socket on port 0 yields a port with no listener, so the next
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        pointAt(app, closed);
        main.pause().resume();
        // A row added before this run shows that a failed sync keeps existing rows: the count
        // reads 1, not 0.
        new BlacklistDbHelper(app, "a", null, 1).getWritableDatabase().execSQL("INSERT INTO a (a) VALUES (?)", new Object[]{"6621234567"});
        runRequestedService(app);

        // A failed connection gives the generic error toast.
        assertEquals("Error inesperado \u00d7", ShadowToast.getTextOfLatestToast());
        assertEquals("Lista Negra: ? (1) \u00d7", status(main));
        // The cursor stays at 0, so the next sync starts again from the first change.
        assertEquals(0, new AppPreferences(app).getSyncCursor());
    }
}

/*
 * Sends real broadcasts to the manifest's receivers. Boot completion must request a silent sync. A
 * ringing call from a listed number must raise a notification on channel "1", append a timestamped
 * report and request a silent sync that carries the report to the server, after which the stored
 * reports are empty. An unlisted caller leaves no notification and no report.
 */
package zenvelia.admin.antiextorsionsonora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BlacklistServer;

/** The receivers as Android calls them: through broadcasts to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test gets a fresh application and database, so seeding the same number here never
        // collides with the UNIQUE column.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        new BlacklistDbHelper(app, "a", null, 1).getWritableDatabase().execSQL("INSERT INTO a (a) VALUES (?)", new Object[]{"6621234567"});
    }

    /**
     * The broadcast carries only the ringing state; the number arrives through the call state set
     * after the looper has run. The check can only happen on that call-state update.
     */
    private void ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    @Test
    public void bootStartsASilentSync() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.ACTION_SILENT_REFRESH, service.getAction());
    }

    @Test
    public void ringingListedNumberAlertsAndIsReportedToTheServer() throws Exception {
        // Port 0 lets the system choose a free port, and a batch of 100 allows up to 100 changes
        // per answer.
        BlacklistServer server = new BlacklistServer(0, Path.of("stubs/blacklist.txt"), 100);
        try {
            // The silent sync started by the ring must reach this server for the report to be
            // delivered.
            SyncTest.pointAt(app, server.port());
            ring("6621234567");

            Notification alert = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            assertEquals("1", alert.getChannelId());
            assertEquals("Llamada de Extorsi\u00f3n Capturada \u2713", alert.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("6621234567 esta denunciado en 089", alert.extras.getString(Notification.EXTRA_TEXT));
            // The report is the number, a comma and the yyyyMMddHHmmss time written by
            // updateReports.
            assertTrue(new AppPreferences(app).getReports().startsWith("6621234567,"));
            // Peeking leaves the request queued so runRequestedService can take and run it.
            Intent service = shadowOf(app).peekNextStartedService();
            assertEquals(Constants.ACTION_SILENT_REFRESH, service.getAction());

            SyncTest.runRequestedService(app);
            // The sync sent the stored report as parameter c. Once it was sent the app emptied its
            // stored reports.
            assertEquals(1, server.reports.size());
            assertTrue(server.reports.get(0).matches("6621234567,\\d{14}"));
            assertEquals("", new AppPreferences(app).getReports());

            // the call ends and the number calls again: checked once more and synced
            shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            ring("6621234567");
            // Because the first report was cleared, the stored value now holds only this ring: one
            // number and one 14-digit time.
            assertTrue(new AppPreferences(app).getReports().matches("6621234567,\\d{14}"));
            assertEquals(Constants.ACTION_SILENT_REFRESH, shadowOf(app).getNextStartedService().getAction());
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop();
        }
    }

    @Test
    public void ringingUnlistedNumberRaisesNothing() {
        ring("6620000000");

        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals("", new AppPreferences(app).getReports());
    }
}

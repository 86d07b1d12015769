/*
 * Covers three paths through the start screen. With both permissions granted, it shows the status
 * line before any sync, asks AIntentService for a sync that is not silent, and stores marker 21.
 * Without them, it sends the user to AActivity and finishes on return when nothing was granted.
 * Its first button opens the information screen.
 */
package zenvelia.admin.antiextorsionsonora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Permission grants and the queue of started services and activities live on this application
     * object, so the tests read them here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startScreenShowsTheListAndAsksForASync() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Before any sync the date is the preference default "?" and the count is 0 from the empty
        // table, followed by an ellipsis rather than a check mark or cross.
        assertEquals("Lista Negra: ? (0) \u2026", ((TextView) activity.findViewById(R.id.ref)).getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.ACTION_REFRESH, service.getAction());
        // Setup alone has already stored the same marker that initData writes, before the
        // requested service runs.
        assertEquals("21", new AppPreferences(app).getMarker());
    }

    @Test
    public void withoutPermissionsAActivityAsksAndTheStartScreenClosesWithoutAGrant() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // No permissions are granted in this test, so setup sends the user to AActivity first.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AActivity.class.getName(), next.getComponent().getClassName());

        AActivity ask = Robolectric.buildActivity(AActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.READ_CALL_LOG, request.requestedPermissions[1]);
        // Answers with a denial of both; AActivity finishes whatever the results are.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());

        // Returning to the start screen checks the permissions again; with both still missing it
        // finishes and requests no sync.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fab1OpensTheInformationScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the AActivity launch from setup, since no permissions are granted here.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.fab1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BActivity.class.getName(), next.getComponent().getClassName());
        BActivity info = Robolectric.buildActivity(BActivity.class, next).setup().get();
        // The layout's root is the first child of the content frame and must be a TextView for
        // this cast to work.
        TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Esta app guarda la Lista Negra"));
    }
}

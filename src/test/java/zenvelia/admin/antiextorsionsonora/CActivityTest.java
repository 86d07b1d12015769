/*
 * Drives the number-check screen from the start screen. It seeds one listed number, opens
 * CActivity through the second button and checks the count it shows. It then checks the dialog
 * titles for a listed and an unlisted number and the toast shown when the count is tapped.
 */
package zenvelia.admin.antiextorsionsonora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CActivityTest {

    @Test
    public void enterChecksTheTypedNumberAgainstTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is inserted before CActivity is built, so its count view already shows 1.
        new BlacklistDbHelper(main, "a", null, 1).getWritableDatabase().execSQL("INSERT INTO a (a) VALUES (?)", new Object[]{"6621234567"});
        // No permissions are granted here, so setup starts AActivity; that launch is dropped so
        // the next intent read is the one from fab2.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.fab2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CActivity check = Robolectric.buildActivity(CActivity.class, next).setup().get();
        TextView count = check.findViewById(R.id.can);
        assertEquals("1", count.getText().toString());

        assertEquals("Si esta!", typeAndEnter(check, "6621234567"));
        assertEquals("No esta!", typeAndEnter(check, "6620000000"));
        // The dialog for an unlisted number carries the typed number as its message.
        assertEquals("6620000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        count.performClick();
        assertEquals("N\u00fameros de Extorsi\u00f3n Vigentes Registrados", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types the number and presses Enter with no button click, so the key alone must run the
     * check, then returns the title of the newest dialog.
     */
    private static String typeAndEnter(CActivity check, String number) {
        EditText num = check.findViewById(R.id.num);
        num.setText(number);
        num.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }
}

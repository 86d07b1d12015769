/*
 * Lets the user look up a typed number in the local blacklist. Pressing Enter runs
 * BlacklistDbHelper.contains and shows the verdict as the dialog title, with the number as its
 * message. A label shows the formatted row count. The helper opens the same database name "a" as
 * MainActivity, so both screens read the same table.
 */
package zenvelia.admin.antiextorsionsonora;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CActivity extends AppCompatActivity {

    EditText num;
    BlacklistDbHelper dbHelper;
    TextView can;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c);

        num = findViewById(R.id.num);
        can = findViewById(R.id.can);

        dbHelper = new BlacklistDbHelper(CActivity.this, "a", null, 1);

        // Tapping the count only shows a toast saying what the count represents; it does not
        // reload it.
        can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CActivity.this, "N\u00fameros de Extorsi\u00f3n Vigentes Registrados", Toast.LENGTH_SHORT).show();
            }

        });

        num.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a lookup, so the matching key-up does not
                // open a second dialog. Returning true consumes the event, so no newline is added
                // to the field. Other keys return false and reach the EditText as usual.
                if(event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String strNum = num.getText().toString();
                    String msg;

                    // The text is matched exactly as typed, so spacing or a prefix that differs
                    // from the stored entry gives "No esta!".
                    if (dbHelper.contains(strNum)) {
                        msg = "Si esta!";
                    } else {
                        msg = "No esta!";
                    }

                    AlertDialog.Builder resultDialog = new AlertDialog.Builder(CActivity.this);
                    resultDialog.setCancelable(true);
                    resultDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    resultDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    resultDialog.setTitle(msg);
                    resultDialog.setMessage(strNum);
                    resultDialog.show();

                    return true;
                }
                return false;
            }
        });

        // The count is read once here, so it is not updated if the table changes while this screen
        // stays open.
        can.setText(Utils.integerFormat(dbHelper.count()));
        num.requestFocus();
        // Together with requestFocus, this shows the soft keyboard on entry so the user can type
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}

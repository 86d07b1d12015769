/*
 * Home screen that starts a blacklist refresh and reports its outcome. onCreate builds the
 * obsolete-version dialog, wires two buttons to the other screens and resets stored data when the
 * marker is not "21". Each onResume does one of three things: shows that dialog, sends the user to
 * AActivity for permissions, or starts AIntentService with ACTION_REFRESH and registers
 * RefreshReceiver. The receiver takes the response code from the local broadcast, clears
 * refreshPending, and updates the status line and a toast.
 */
package zenvelia.admin.antiextorsionsonora;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity {

    TextView statusText;
    Utils utils;
    AlertDialog.Builder obsoleteDialog;
    /**
     * True from the moment the service is started until a result broadcast arrives. While it is
     * true, onResume only ensures the receiver is registered and does not start a second refresh.
     */
    Boolean refreshPending = false;
    /**
     * Created at field initialization, before onCreate. AppPreferences only stores the Context and
     * reads the preferences on each call, so it can be used from onCreate onward.
     */
    AppPreferences preferences = new AppPreferences(this);
    RefreshReceiver refreshReceiver = null;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver lives from the first onResume until onDestroy, so a result that arrives
        // while another screen is open is still shown here and clears the pending flag.
        if (refreshReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the obsolete flag is stored, every resume ends at the dialog, which opens the store
        // page and finishes the activity.
        if(preferences.isObsolete()){
            obsoleteDialog.show();
        }
        else{
            if(utils.hasPermissions()){
                if (refreshPending){
                    registerRefreshReceiver();
                }
                else{
                    refreshPending = true;
                    Intent intent = new Intent(this, AIntentService.class);
                    intent.setAction(Constants.ACTION_REFRESH);
                    registerRefreshReceiver();
                    // Shows the current date and count with an ellipsis until the result broadcast
                    // replaces the suffix.
                    showStatus(" …");
                    startForegroundService(intent);
                }
            }
            else {
                // If permissions are still missing after returning from AActivity, the activity
                // closes instead of reopening the permission screen in a loop.
                if(utils.lastOpened == AActivity.class) {
                    finish();
                }else{
                    utils.goTo(AActivity.class);
                }
            }
        }
    }

    private void registerRefreshReceiver(){
        // The null check keeps one receiver registered, even though onResume calls this on every
        // pending resume.
        if (refreshReceiver == null){
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(Constants.ACTION_REFRESH_RESULT));
        }
    }

    private void showStatus(String suffix){
        BlacklistDbHelper dbHelper = new BlacklistDbHelper(this, "a", null, 1);
        // Example: sync date "?", 12345 rows and suffix " ✓" give "Lista Negra: ? (12,345) ✓" in a
        // locale that groups with commas.
        statusText.setText("Lista Negra: " + preferences.getSyncDate() + " (" + Utils.integerFormat(dbHelper.count()) + ")" + suffix);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        utils = new Utils(this);
        statusText = findViewById(R.id.ref);
        obsoleteDialog = new AlertDialog.Builder(this);
        obsoleteDialog.setCancelable(false);
        obsoleteDialog.setIcon(android.R.drawable.ic_partial_secure);
        obsoleteDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = getPackageName();
                try {
                    // Tries the store app's market: URI first, falls back to the web page if no
                    // activity handles it, and finishes the activity either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });
        obsoleteDialog.setTitle("Versi\u00f3n Obsoleta "+"\u00d7");
        obsoleteDialog.setMessage("Por favor Actualice su App");

        FloatingActionButton fab1 = findViewById(R.id.fab1);
        FloatingActionButton fab2 = findViewById(R.id.fab2);

        fab1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utils.goTo(BActivity.class);
                    }
                }
        );

        fab2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utils.goTo(CActivity.class);
                    }
                }
        );

        // On first run, or whenever the stored marker differs from "21", this resets the obsolete
        // flag and the cursor. It runs before the first onResume, so that check sees the reset
        // flag.
        if(!preferences.getMarker().equals("21")){
            preferences.initData();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String suffix, toastText;
            suffix = "";
            toastText = "";

            if (intent.getAction() == Constants.ACTION_REFRESH_RESULT) {

                refreshPending = false;
                int code = intent.getIntExtra(Constants.EXTRA_RESPONSE_CODE, 0);

                // Codes 200 and 204 both get a check mark, with different toasts. Code 426 also
                // opens the obsolete dialog. Code 0 is the default when the extra is missing. Any
                // other code leaves the suffix and the toast text empty.
                switch (code) {
                    case 204: suffix = " \u2713";
                        toastText = "Lista Negra actualizada \u2713";
                        break;
                    case 200: suffix = " \u2713";
                        toastText = "Se actualizo la Lista Negra \u2713";
                        break;
                    case 426: suffix = " \u00d7";
                        toastText = "Versi\u00f3n obsoleta \u00d7";
                        obsoleteDialog.show();
                        break;
                    case 0: suffix = " \u00d7";
                        toastText = "Error inesperado \u00d7";
                }

                showStatus(suffix);
                Toast.makeText(MainActivity.this, toastText, Toast.LENGTH_SHORT).show();

            }
        }
    }
}

/*
 * Keeps a local table of reported phone numbers in step with a server, doing the work in the
 * background with a partial wake lock and a foreground notification. onCreate builds the wake
 * lock, and onHandleIntent holds it while a Refresh object runs the whole sync inside its
 * constructor. The sync asks the server for changes after the stored cursor, sends the pending
 * reports with each request, applies each batch of additions and removals to table "a", and stores
 * the new cursor. It keeps asking while the server answers 200; a 204 or 426 reply, or any
 * failure, ends it.
 */
package zenvelia.admin.antiextorsionsonora;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground IntentService that syncs the local blacklist table "a" with the server;
 * ACTION_REFRESH also reports the final response code, ACTION_SILENT_REFRESH syncs silently.
 */
public class AIntentService extends IntentService {
    /**
     * Shared with the inner Refresh class, which reads the server URL, sync cursor and pending
     * reports from it and writes the new cursor, sync date and cleared reports back.
     */
    AppPreferences preferences;
    PowerManager powerManager;
    /**
     * Built in onCreate, which runs before any intent is handled, and held only for the length of
     * one onHandleIntent call.
     */
    PowerManager.WakeLock wakeLock;
    public AIntentService() {
        super("AIntentService");
        preferences = new AppPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Acquired with no timeout, so the CPU stays awake however many batches the loop below
            // fetches.
            wakeLock.acquire();
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists only updates its name and description, so
            // doing this on every intent is harmless; id "2" must match the builder's channel id.
            NotificationChannel channel = new NotificationChannel("2", "Refresh", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Black List Refresh");
            notificationManager.createNotificationChannel(channel);
            Notification notification =
                    new Notification.Builder(this, "2")
                            .setContentTitle("Sincronizando Lista negra")
                            .setContentText("Obteniendo nuevos números denunciados del 089 …")
                            .setSmallIcon(R.drawable.ic_stat_c5i)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.logo_ladron))
                            .build();
            // A service started through startForegroundService, as BReceiver does, has to call
            // startForeground soon after it starts.
            startForeground(1, notification);
            switch (intent.getAction()) {
                case Constants.ACTION_REFRESH:
                    // The constructor does all the network and database work, so refresh.cod
                    // already holds the final status here; replies of 200, 200 and then 204 leave
                    // it at 204.
                    Refresh refresh = new Refresh(AIntentService.this);
                    // publish the last response code to local listeners
                    Intent result = new Intent();
                    result.setAction(Constants.ACTION_REFRESH_RESULT);
                    // The loop only ends once cod is not 200, so the code sent is 204, 426 or 0,
                    // never 200.
                    result.putExtra(Constants.EXTRA_RESPONSE_CODE, refresh.cod);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(result);
                    break;
                case Constants.ACTION_SILENT_REFRESH:
                    // Only the side effects of the sync matter here, so the object is dropped.
                    new Refresh(AIntentService.this);
                    break;
            }
            // Not reached if the sync throws an unchecked exception.
            wakeLock.release();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:x");
    }

    private class Refresh {
        /**
         * Status of the last request, or 0 after an I/O error, an unparseable body or any status
         * the switch does not list.
         */
        public int cod;
        private Context context;
        private Refresh(Context ctx) {
            context = ctx;
            URL url;
            String urlString;
            HttpURLConnection urlConnection = null;
            // keep asking while the server answers with a new batch
            do {
                try {
                    // Read again on each pass, so a cursor stored by a 200 reply drives the next
                    // request; a cursor of 0 whose reply carries b=150 makes the next request send
                    // b=150.
                    int cursor = preferences.getSyncCursor();
                    urlString = preferences.getServerUrl() + "refresh_220126?";
                    urlString += "a=21";
                    urlString += "&b=" + cursor;
                    // Pending reports go out URL-encoded with each request and are cleared only
                    // after a 200 or 204 reply.
                    urlString += "&c=" + URLEncoder.encode(preferences.getReports(), "UTF-8");
                    url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // The request is sent here, and the status is read before any body.
                    cod = urlConnection.getResponseCode();
                    switch (cod) {
                        case 200:
                            BufferedReader reader;
                            char c;
                            int i;
                            String body = "";
                            // Reads the body of the response whose code was checked.
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                            while ((i = reader.read()) != -1) {
                                c = (char) i;
                                body += c;
                            }
                            reader.close();
                            // Opens database "a", version 1, which holds the table that is also
                            // named "a".
                            BlacklistDbHelper dbHelper = new BlacklistDbHelper(context, "a", null, 1);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // first sync starts from an empty list
                            if (cursor == 0) db.execSQL("DELETE FROM a");
                            JSONObject jsonObj = parseJson(body);
                            try {
                                // Sends a body that is not JSON to the same catch as a body with
                                // missing fields, so both set cod to 0.
                                if (jsonObj == null) throw new JSONException("not JSON");
                                // Getting JSON Array node
                                JSONArray entries = jsonObj.getJSONArray("a");
                                // each entry adds (a == 0) or removes a number
                                for (int j = 0; j < entries.length(); j++) {
                                    JSONObject entry = entries.getJSONObject(j);
                                    if (entry.getInt("a") == 0) {
                                        // An SQLException from one insert is swallowed, so a
                                        // rejected row does not stop the rest of the batch.
                                        try {
                                            db.execSQL("INSERT INTO a (a) VALUES (?)", new Object[]{entry.getString("b")});
                                        } catch (SQLException e0) {

                                        }
                                    } else {
                                        // Deleting a number that is not in the table changes no
                                        // rows.
                                        db.execSQL("DELETE FROM a WHERE a=?", new Object[]{entry.getString("b")});
                                    }
                                }
                                // Reached only after every entry has been applied; a JSONException
                                // partway through skips the cursor, date and report updates, so
                                // the next sync asks for the same batch again.
                                preferences.setSyncCursor(jsonObj.getInt("b"));
                                preferences.setSyncDate();
                                preferences.updateReports("");
                            } catch (JSONException e0) {
                                e0.printStackTrace();
                                // Setting 0 ends the loop after this batch.
                                cod = 0;
                            }
                            // Closed whether or not parsing succeeded.
                            db.close();
                            break;
                        case 204:
                            // A 204 carries no changes, but the reports it sent count as
                            // delivered.
                            preferences.setSyncDate();
                            preferences.updateReports("");
                            break;
                        case 426:
                            // server requires an upgrade: stop listening for broadcasts
                            preferences.setObsolete();
                            disableReceiverFromManifest(AReceiver.class);
                            disableReceiverFromManifest(BReceiver.class);
                            break;
                        default:
                            // Any other status ends the loop; with ACTION_REFRESH, listeners
                            // receive 0 instead of the real code.
                            cod = 0;
                    }
                    urlConnection.disconnect();
                } catch (IOException e) {
                    // Covers connection and read errors and also the checked exception
                    // URLEncoder.encode can throw; 0 stops the loop.
                    cod = 0;
                }
            } while (cod == 200);
        }

        private void disableReceiverFromManifest(Class<? extends BroadcastReceiver> receiverClass)
        {
            ComponentName receiver = new ComponentName(context, receiverClass);
            PackageManager pm = context.getPackageManager();

            // The setting is written only when it differs, and DONT_KILL_APP keeps the running
            // process alive while the component changes.
            if (pm.getComponentEnabledSetting(receiver) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
        }

        // returns null when the text is not valid JSON
        private JSONObject parseJson(String json) {
            JSONObject jsonObj = null;
            try {
                // An empty or malformed string throws here, so the method returns null.
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
            }
            return jsonObj;
        }
    }
}

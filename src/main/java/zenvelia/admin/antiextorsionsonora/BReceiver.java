/*
 * On each ringing phone-state broadcast, registers a one-shot call-state listener and starts a
 * silent sync of the blacklist. When the listener sees a ringing call, it looks the number up in
 * table "a". A match is saved to preferences as a report for the next sync to send, and a
 * high-importance notification is posted.
 */
package zenvelia.admin.antiextorsionsonora;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class BReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it; set while onReceive runs and cleared at its
     * end or when an instance is finalized.
     */
    public static Boolean IS_RUNNING = false;

    /**
     * Kept in a field so that the anonymous listener can still reach a context after onReceive has
     * returned.
     */
    private Context context;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        IS_RUNNING = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops overlapping handling; the flag is reset when handling ends.
        if (IS_RUNNING)
            return;
        IS_RUNNING = true;
        if (intent != null && intent.getAction() != null) {
            this.context = context;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the ringing state goes on; other states end handling with the flag cleared.
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    PhoneStateListener phoneListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber){
                            super.onCallStateChanged(state,incomingNumber);
                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                BlacklistDbHelper dbHelper = new BlacklistDbHelper(BReceiver.this.context, "a", null, 1);
                                // Looks the number up in the table that AIntentService fills.
                                if (dbHelper.contains(incomingNumber)) {
                                    AppPreferences preferences = new AppPreferences(BReceiver.this.context);
                                    // Stored in the reports that the next sync sends as parameter
                                    // c and clears after a 200 or 204 reply.
                                    preferences.updateReports(incomingNumber);
                                    NotificationManager notificationManager =
                                            BReceiver.this.context.getSystemService(NotificationManager.class);
                                    NotificationChannel channel = new NotificationChannel("1", "Prevention", NotificationManager.IMPORTANCE_HIGH);
                                    channel.setDescription("Se atrapo una llamada de extorsión");
                                    notificationManager.createNotificationChannel(channel);
                                    Notification.Builder builder = new Notification.Builder(BReceiver.this.context, "1")
                                            .setSmallIcon(R.drawable.ic_stat_c5i)
                                            .setLargeIcon(BitmapFactory.decodeResource(BReceiver.this.context.getResources(),
                                                    R.drawable.logo_ladron))
                                            .setContentTitle("Llamada de Extorsión Capturada ✓")
                                            .setContentText(incomingNumber + " esta denunciado en 089")
                                            .setShowWhen(true)
                                            .setVisibility(Notification.VISIBILITY_PUBLIC);
                                    // The id is random in 0–999, so separate captures usually get
                                    // separate notifications, while a repeated id replaces the
                                    // earlier one.
                                    notificationManager.notify((int) (Math.random() * 1000), builder.build());
                                }
                                // this ringing call is checked: the listener removes itself
                                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                            }
                        }
                    };
                    // Each handled broadcast registers a new listener, which removes itself once it
                    // has checked a ringing call.
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                    Intent serviceIntent = new Intent(this.context, AIntentService.class);
                    serviceIntent.setAction(Constants.ACTION_SILENT_REFRESH);
                    // The silent sync starts at once and runs alongside the listener;
                    // AIntentService calls startForeground as startForegroundService requires.
                    context.startForegroundService(serviceIntent);
                }
            }
        }
        // Cleared as soon as onReceive ends, so the flag does not cover the listener, which runs
        // later.
        IS_RUNNING = false;
    }
}

package zenvelia.admin.antiextorsionsonora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After boot it starts a silent sync of the list.
 */
public class AReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AIntentService.class);
        serviceIntent.setAction(Constants.ACTION_SILENT_REFRESH);
        context.startForegroundService(serviceIntent);
    }
}

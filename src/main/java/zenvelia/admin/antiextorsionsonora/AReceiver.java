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
        Intent intent0 = new Intent(context, AIntentService.class);
        intent0.setAction(Constants.ACTION_SILENT_REFRESH);
        context.startForegroundService(intent0);
    }
}

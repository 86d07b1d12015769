/*
 * Small helpers for the activities: a permission check, navigation that records the last screen
 * opened, and thousands-grouped number formatting.
 */
package zenvelia.admin.antiextorsionsonora;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

public class Utils {

    private Context context;
    /**
     * Set by goTo and read by MainActivity to tell whether the user has just returned from
     * AActivity. It lasts only as long as this Utils instance.
     */
    public Class lastOpened = null;

    public Utils(Context context) {
        super();
        this.context = context;
    }

    public boolean hasPermissions() {
        // Both READ_PHONE_STATE and READ_CALL_LOG must be granted; if either is missing, the
        // result is false.
        Boolean phoneStateGranted = ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        Boolean callLogGranted = ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        return phoneStateGranted && callLogGranted;
    }

    public void goTo(Class activityClass) {
        lastOpened = activityClass;
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    public static String integerFormat(int number){
        // "#,###" groups thousands, so 1234567 becomes "1,234,567" in a comma-grouping locale and
        // 0 becomes "0".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(number);
    }

    public static String stringFormat(String str){
        DecimalFormat df = new DecimalFormat("#,###");
        // Integer.parseInt throws NumberFormatException for empty or non-numeric input, and for
        // values beyond int range.
        return df.format(Integer.parseInt(str));
    }

}

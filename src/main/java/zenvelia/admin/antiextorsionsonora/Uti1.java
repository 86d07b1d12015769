package zenvelia.admin.antiextorsionsonora;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

/**
 * Small helpers for permissions, navigation and number formatting.
 */
public class Uti1 {

    private Context context1;
    /**
     * The last activity class opened through goTo, which MainActivity reads to avoid sending the
     * user to AActivity again.
     */
    public Class classX = null;

    public Uti1(Context context) {
        super();
        context1 = context;
    }

    /**
     * True only when both phone-state and call-log permissions are granted.
     */
    public boolean perChk() {
        Boolean per1 = ContextCompat.checkSelfPermission(context1,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        Boolean per2 = ContextCompat.checkSelfPermission(context1,Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        return per1 && per2;
    }

    public void goTo(Class class1) {
        classX = class1;
        Intent intent1 = new Intent(context1, class1);
        context1.startActivity(intent1);
    }

    public static String integerFormat(int int1){
        // Groups thousands using the default locale, for example 1234567 becomes "1,234,567".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(int1);
    }

    /**
     * Throws NumberFormatException when the text is not an integer.
     */
    public static String stringFormat(String str){
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(Integer.parseInt(str));
    }

}

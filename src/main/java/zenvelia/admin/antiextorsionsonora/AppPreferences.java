/*
 * Persists the app's small state in the private SharedPreferences file "datos" under keys data1 to
 * data6: a startup marker, an obsolete flag, an integer sync cursor, a sync date, an accumulated
 * reports string and a server address. Every getter and setter reopens the preferences through
 * getSettings, so an instance holds only its Context and needs no setup order before use. initData
 * resets the marker, the flag and the cursor together. Writes use commit, so each setter returns
 * only after the value is written.
 */
package zenvelia.admin.antiextorsionsonora;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPreferences {

    private Context context;

    public AppPreferences(Context context) {
        super();
        this.context = context;
    }

    public String getReports() {
        return getSettings().getString("data5","");
    }

    /**
     * Appends the number and a yyyyMMddHHmmss timestamp to a comma-separated list. For example,
     * stored "555,T1" and number "777" give "555,T1,777,T2", where T2 is the current time. An
     * empty number skips all of this and stores the empty string, which clears every stored
     * report.
     */
    public void updateReports(String number) {
        SharedPreferences.Editor editor = getSettings().edit();
        if( ! number.isEmpty() ) {

            String reports = getReports();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            number += "," + dateFormat.format(new Date());

            if( ! reports.isEmpty() ) {
                number = reports + "," + number;
            }
        }
        editor.putString("data5", number);
        editor.commit();
    }

    public String getSyncDate() {
        // "?" is returned until setSyncDate has run once, and MainActivity shows it as is in the
        // status line.
        return getSettings().getString("data4", "?");
    }

    public void setSyncDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("data4", dateFormat.format(new Date()));
        editor.commit();
    }

    public int getSyncCursor() {
        return getSettings().getInt("data3",0);
    }

    public void setSyncCursor(int cursor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("data3",cursor);
        editor.commit();
    }

    public Boolean isObsolete() {
        return getSettings().getBoolean("data2", false);
    }

    public void setObsolete() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("data2", true);
        editor.commit();
    }

    /**
     * Base address of the list server, ending in "/".
     */
    public String getServerUrl() {
        return getSettings().getString("data6", "https://blacklist.example/antiextorsion_sonora/");
    }

    public String getMarker() {
        return getSettings().getString("data1","");
    }

    /**
     * Stores marker "21", clears the obsolete flag and sets the sync cursor to 0; the sync date and
     * reports are kept.
     */
    public void initData() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("data1", "21");
        editor.putBoolean("data2", false);
        editor.putInt("data3",0);
        editor.commit();
    }

    private SharedPreferences getSettings() {
        return context.getSharedPreferences("datos",Context.MODE_PRIVATE);
    }

}

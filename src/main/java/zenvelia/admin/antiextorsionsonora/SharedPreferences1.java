package zenvelia.admin.antiextorsionsonora;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the private "datos" preferences file; every setter writes synchronously with commit.
 */
public class SharedPreferences1 {

    private Context context1;

    public SharedPreferences1(Context context) {
        super();
        context1 = context;
    }

    public String get_data5() {
        return getSettings().getString("data5","");
    }

    /**
     * Appends the value and a timestamp to a comma list, for example "a,20240101120000"; an empty
     * value clears the list instead.
     */
    public void set_data5(String string1) {
        SharedPreferences.Editor editor = getSettings().edit();
        if( ! string1.isEmpty() ) {

            String string2 = get_data5();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
            string1 += "," + simpleDateFormat1.format(new Date());

            if( ! string2.isEmpty() ) {
                string1 = string2 + "," + string1;
            }
        }
        editor.putString("data5", string1);
        editor.commit();
    }

    public String get_data4() {
        // "?" is shown until the first date is stored.
        return getSettings().getString("data4", "?");
    }

    public void set_data4() {
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yy");
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("data4", simpleDateFormat1.format(new Date()));
        editor.commit();
    }

    public int get_data3() {
        return getSettings().getInt("data3",0);
    }

    public void set_data3(int data3) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("data3",data3);
        editor.commit();
    }

    public Boolean get_data2() {
        return getSettings().getBoolean("data2", false);
    }

    public void set_data2() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("data2", true);
        editor.commit();
    }

    /**
     * Base address of the list server, ending in "/".
     */
    public String get_data6() {
        return getSettings().getString("data6", "https://blacklist.example/antiextorsion_sonora/");
    }

    public String get_data1() {
        return getSettings().getString("data1","");
    }

    /**
     * Stores marker "21", clears the obsolete flag and sets data3 to 0; data4 and data5 are kept.
     */
    public void init_data() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("data1", "21");
        editor.putBoolean("data2", false);
        editor.putInt("data3",0);
        editor.commit();
    }

    private SharedPreferences getSettings() {
        return context1.getSharedPreferences("datos",Context.MODE_PRIVATE);
    }

}

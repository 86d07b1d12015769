/*
 * Keeps the blacklist in one SQLite table named a with a single unique text column, also named a.
 * It answers whether a number is present and how many rows there are. Each query opens the
 * database, reads it, then closes the cursor and the database, so callers manage no connection.
 * onUpgrade leaves the table unchanged.
 */
package zenvelia.admin.antiextorsionsonora;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlacklistDbHelper extends SQLiteOpenHelper {

    public boolean contains(String number){
        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT(1) caps the cursor at one row, so count is 1 on a match and 0 otherwise.
        Cursor c = db.rawQuery("SELECT a FROM a WHERE a=? LIMIT(1)", new String[]{String.valueOf(number)});
        int count = c.getCount();
        c.close();
        db.close();
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }

    public Integer count(){
        SQLiteDatabase db = this.getReadableDatabase();
        Integer count;
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM a", null);
        c.moveToFirst();
        count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    public BlacklistDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE a(a TEXT NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


}

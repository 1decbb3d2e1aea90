/*
 * Keeps one SQLite table of alarm records, each row holding a uuid, station name, radius, latitude
 * and longitude, all stored as text. Callers save a row when an alarm is set, read every row back
 * as a list of string lists, and delete rows by uuid. Each method opens its own database handle
 * and closes it before returning.
 */
package myapps.com.livetranistatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {
    static final String dbName = "AlarmDB";
    static final String TABLE_NAME = "alarm_records";

    public AlarmDatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which discards all stored alarms.
        super(context, dbName, null, 1);
    }

    /**
     * Each inner list has a fixed order that the adapters index into: 0 uuid, 1 station name, 2
     * radius, 3 latitude, 4 longitude. An empty table yields an empty outer list.
     */
    public ArrayList<ArrayList<String>> getAllAlarms() {
        ArrayList<ArrayList<String>> array_list = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME, null);
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            ArrayList<String> alarm = new ArrayList<String>();
            alarm.add(res.getString(res.getColumnIndex("uuid")));
            alarm.add(res.getString(res.getColumnIndex("station_name")));
            alarm.add(res.getString(res.getColumnIndex("radius")));
            alarm.add(res.getString(res.getColumnIndex("station_lat")));
            alarm.add(res.getString(res.getColumnIndex("station_long")));
            array_list.add(alarm);
            res.moveToNext();
        }
        res.close();
        db.close();
        return array_list;
    }

    public boolean deleteAlarm(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row whose uuid matches. The id is bound as an argument rather than
            // joined into the SQL, and the method still returns true when nothing matched.
            db.delete(TABLE_NAME,
                    "uuid = ?",
                    new String[]{uuid});
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean saveAlarm(String uuid, String station, String radius, String station_lat, String station_long) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues newRow = new ContentValues();
            newRow.put("uuid", uuid);
            newRow.put("station_name", station);
            newRow.put("radius", radius);
            newRow.put("station_lat", station_lat);
            newRow.put("station_long", station_long);
            // No uniqueness is enforced on uuid, so saving the same uuid twice stores two rows.
            db.insert(TABLE_NAME, null, newRow);
            db.close();
            return true;
        } catch (Exception e) {
            System.out.println("Exception::: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again right after its drop.
        db.execSQL("create table IF NOT EXISTS " + TABLE_NAME + " (uuid text, station_name text, radius text, station_lat text, station_long text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}

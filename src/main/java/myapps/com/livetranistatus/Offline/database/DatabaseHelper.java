/*
 * Creates three tables and fills them from the assets the first time createDatabase runs.
 * station_data rows get ids that route_data refers to, train_data holds one flag per weekday, and
 * each train's stops become route_data rows pointing at both. On a fresh install createDatabase
 * must run before openDatabase. The whole fill happens in one transaction, so an exception leaves
 * the tables empty and the next call starts over.
 */
package myapps.com.livetranistatus.Offline.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.HashMap;

import static myapps.com.livetranistatus.data.db.StationDatabase.readAsset;

/**
 * The offline timetable database, built from the shipped assets stations.txt (CODE|NAME|LAT|LNG)
 * and trains.txt (NUMBER|NAME|DAYS|STOPS), the same data as data.db.StationDatabase. Route rows
 * are stored in travel order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE station_data (row_id INTEGER PRIMARY KEY, train_station_code TEXT, train_station_name TEXT)");
        db.execSQL("CREATE TABLE train_data (row_id INTEGER PRIMARY KEY, train_no TEXT, train_name TEXT, sunday TEXT, monday TEXT,"
                + " tuesday TEXT, wednesday TEXT, thursday TEXT, friday TEXT, saturday TEXT)");
        db.execSQL("CREATE TABLE route_data (row_id INTEGER PRIMARY KEY, train_id INTEGER, train_station_id INTEGER,"
                + " train_arrival_time TEXT, train_day INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Fills the tables from the assets the first time. */
    public void createDatabase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // A non-empty station table means an earlier fill committed, so the assets are read only
        // once.
        if (DatabaseUtils.queryNumEntries(db, "station_data") > 0) {
            return;
        }
        db.beginTransaction();
        try {
            // Maps each station code to its new row id, used below to fill each stop's
            // train_station_id.
            HashMap<String, Long> stationIds = new HashMap<String, Long>();
            for (String[] f : readAsset(context, "stations.txt")) {
                ContentValues values = new ContentValues();
                values.put("train_station_code", f[0]);
                values.put("train_station_name", f[1]);
                stationIds.put(f[0], db.insert("station_data", null, values));
            }
            for (String[] f : readAsset(context, "trains.txt")) {
                ContentValues values = new ContentValues();
                values.put("train_no", f[0]);
                values.put("train_name", f[1]);
                for (int i = 0; i < DAYS.length; i++) {
                    // The DAYS field holds one character per weekday, Sunday first. For "1000001",
                    // sunday and saturday get "1" and the other days get "0".
                    values.put(DAYS[i], String.valueOf(f[2].charAt(i)));
                }
                long trainId = db.insert("train_data", null, values);
                for (String stop : f[3].split(";")) {
                    // Each stop is "CODE ARR DEP DAY" split at single spaces. s[2], the departure,
                    // is not stored.
                    String[] s = stop.split(" ");   // CODE ARR DEP DAY
                    ContentValues route = new ContentValues();
                    route.put("train_id", trainId);
                    route.put("train_station_id", stationIds.get(s[0]));
                    route.put("train_arrival_time", s[1]);
                    route.put("train_day", s[3]);
                    db.insert("route_data", null, route);
                }
            }
            // Without this mark, endTransaction rolls every insert back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void openDatabase() {
        getReadableDatabase();
    }
}

/*
 * SQLiteOpenHelper for trains_stations.db. The first getWritableDatabase runs onCreate, which
 * creates the stations and trains tables and fills them from the assets. That is all
 * createDatabase needs to trigger. Callers then call openDatabase, which stores the handle that
 * getAllTrains and getStations query. Each train row also keeps "NAME - NUMBER" for the search
 * box.
 */
package myapps.com.livetranistatus.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's bundled database of trains and stations, built from the text assets stations.txt
 * (CODE|NAME|LAT|LNG) and trains.txt (NUMBER|NAME|DAYS|STOPS).
 */
public class StationDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "trains_stations.db";
    private final Context context;
    private SQLiteDatabase database;

    public StationDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE trains (_id INTEGER PRIMARY KEY, train_no TEXT, train_name TEXT, running_days TEXT, name_number TEXT)");
        try {
            for (String[] f : readAsset(context, "stations.txt")) {
                ContentValues values = new ContentValues();
                values.put("code", f[0]);
                values.put("name", f[1]);
                values.put("latitude", f[2]);
                values.put("longitude", f[3]);
                db.insert("stations", null, values);
            }
            for (String[] f : readAsset(context, "trains.txt")) {
                ContentValues values = new ContentValues();
                values.put("train_no", f[0]);
                values.put("train_name", f[1]);
                values.put("running_days", f[2]);
                // Putting the number last lets the search screen recover it with lastIndexOf('-').
                values.put("name_number", f[1] + " - " + f[0]);
                db.insert("trains", null, values);
            }
        } catch (IOException e) {
            // An unreadable asset is rethrown unchecked, so creation fails and the next open tries
            // to create again.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The lines of a text asset, split at '|'; blank lines are skipped. */
    public static ArrayList<String[]> readAsset(Context context, String name) throws IOException {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // The asset is read as UTF-8 whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().length() > 0) {
                    // The '|' is escaped because split takes a regex. split also drops trailing
                    // empty fields, so "A|B||" gives two entries.
                    rows.add(line.split("\\|"));
                }
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    /** Builds the database from the assets the first time. */
    public void createDatabase() {
        getWritableDatabase();
    }

    public void openDatabase() {
        // This must run before getAllTrains or getStations, which use this handle.
        database = getReadableDatabase();
    }

    /** Every train, the cursor on its first row; column 4 is "TRAIN NAME - NUMBER". */
    public Cursor getAllTrains() {
        Cursor cursor = database.rawQuery("SELECT _id, train_no, train_name, running_days, name_number FROM trains ORDER BY _id", null);
        // The cursor is moved to the first row so callers can read it before calling moveToNext.
        cursor.moveToFirst();
        return cursor;
    }

    /** Every station as [name, latitude, longitude]. */
    public ArrayList<ArrayList<String>> getStations() {
        ArrayList<ArrayList<String>> stations = new ArrayList<ArrayList<String>>();
        Cursor cursor = database.rawQuery("SELECT name, latitude, longitude FROM stations ORDER BY _id", null);
        // Starting before the first row, moveToNext visits every row, and none when the table is
        // empty.
        while (cursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<String>();
            row.add(cursor.getString(0));
            row.add(cursor.getString(1));
            row.add(cursor.getString(2));
            stations.add(row);
        }
        cursor.close();
        return stations;
    }
}

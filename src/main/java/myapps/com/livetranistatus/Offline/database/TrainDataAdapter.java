/*
 * Reads train, station and route records from a local SQLite file named data.db through a
 * DatabaseHelper and turns the cursor rows into lists of strings. The caller builds the adapter,
 * then calls createDatabase() and openDatabase(). openDatabase() stores a readable SQLiteDatabase
 * in a field that every query method reads, so a query issued before it dereferences a null field.
 * Each query binds its arguments as parameters, walks the cursor from the first row to past the
 * last, copies named columns in a fixed order, closes the cursor and returns the list. An empty
 * result therefore gives an empty list, or null from getStationRowId, and any SQLException is
 * printed and rethrown unchanged.
 */
package myapps.com.livetranistatus.Offline.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class TrainDataAdapter {
	
	/**
	 * Log tag used by createDatabase and openDatabase; the query methods print to standard output
	 * instead.
	 */
	private static final String TAG = "DataAdapter";
	
	private Context context 			= null;
	/**
	 * Null until openDatabase() succeeds; every query method reads through this handle.
	 */
	private SQLiteDatabase database			= null;
	private DatabaseHelper dbHelper	= null;
	
	/**
	 * Only builds the helper for "data.db" at schema version 1; nothing is opened until
	 * openDatabase().
	 */
	public TrainDataAdapter(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context, "data.db", null, 1);
	}
	
	/**
	 * Returns this so calls can be chained, e.g. new
	 * TrainDataAdapter(ctx).createDatabase().openDatabase(). An IOException from the helper is
	 * logged and turned into an unchecked Error, so a failure here stops the caller instead of
	 * returning.
	 */
	public TrainDataAdapter createDatabase() throws SQLException {
		try {
			dbHelper.createDatabase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}
	
	/**
	 * Calls the helper's openDatabase() and then close() before asking it for a readable database,
	 * so the field ends up holding the handle from getReadableDatabase(). A SQLException is logged
	 * under TAG and rethrown.
	 */
	public TrainDataAdapter openDatabase() throws SQLException {
		try {
			dbHelper.openDatabase();
			dbHelper.close();
			database = dbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	/**
	 * Closes through the helper; the database field is not cleared here.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Returns one [train_id, train_arrival_time] pair for each route_data row at the station, in
	 * the order SQLite yields them, since the query has no ORDER BY.
	 */
	public ArrayList<ArrayList<String>> getTrainsAtStation(String stationId) {

		ArrayList<ArrayList<String>> table		= new ArrayList<ArrayList<String>>();
		Cursor cursor					= null;
		
		try {
			cursor	= database.rawQuery("select * from route_data where train_station_id = ?", new String[] { stationId });
			
			// On an empty result moveToFirst() leaves the cursor past the end, so the loop body
			// never runs.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ArrayList<String> table_row	= new ArrayList<String>();
				
				table_row.add(cursor.getString(cursor.getColumnIndex("train_id")));
				table_row.add(cursor.getString(cursor.getColumnIndex("train_arrival_time")));
							
				
				table.add(table_row);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table;
	}
	
/**
 * Matching rows are appended flat into one list: one match gives [code, name], two matches give
 * four entries, and none gives an empty list.
 */
public ArrayList<String> getStationById(String row_id) {
		
		ArrayList<String> table_row		= new ArrayList<String>();
		Cursor cursor					= null;
		
		try {
			cursor	= database.rawQuery("select * from station_data where row_id = ?", new String[] { row_id });
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				table_row.add(cursor.getString(cursor.getColumnIndex("train_station_code")));
				table_row.add(cursor.getString(cursor.getColumnIndex("train_station_name")));
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table_row;
	}

/**
 * Builds ten entries per matching row: row_id, train_no, train_name, then the seven day columns
 * from sunday to saturday. Position is the only key, so inserting a column shifts every later
 * index.
 */
public ArrayList<String> getTrainById(String row_id) {
	
	ArrayList<String> table_row		= new ArrayList<String>();
	Cursor cursor					= null;
	
	try {
		cursor	= database.rawQuery("select * from train_data where row_id = ?", new String[] { row_id });
		
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			
			table_row.add(cursor.getString(cursor.getColumnIndex("row_id")));
			table_row.add(cursor.getString(cursor.getColumnIndex("train_no")));
			table_row.add(cursor.getString(cursor.getColumnIndex("train_name")));
			
			table_row.add(cursor.getString(cursor.getColumnIndex("sunday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("monday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("tuesday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("wednesday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("thursday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("friday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("saturday")));
			
			cursor.moveToNext();
		}
		cursor.close();
	}
	catch (SQLException mSQLException) {
		System.out.println("Catch2: " + mSQLException.toString());   
		throw mSQLException;
	}
	
	return table_row;
}
	
	/**
	 * Each station becomes one display string "code - name"; for code "ABC" and name "Xyz" the
	 * entry is "ABC - Xyz". A NULL column is appended as the text "null".
	 */
	public ArrayList<String> getAllStations() {
		
		ArrayList<String> table			= new ArrayList<String>();
		Cursor cursor					= null;
		
		try {
			cursor	= database.rawQuery("select * from station_data", null);
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				
				String table_row	= "";
				table_row	+= cursor.getString(cursor.getColumnIndex("train_station_code"));
				table_row	+= " - ";
				table_row	+= cursor.getString(cursor.getColumnIndex("train_station_name"));
				table.add(table_row);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table;
	}
	
	/**
	 * Each element is [train_station_id, train_arrival_time, train_day] for one stop of the train,
	 * in the order SQLite returns them.
	 */
	public ArrayList<ArrayList<String>> getRouteByTrain(String train_id) {

		ArrayList<ArrayList<String>> table		= new ArrayList<ArrayList<String>>();
		Cursor cursor					= null;
		
		try {
			cursor	= database.rawQuery("select * from route_data where train_id = ?", new String[] { train_id });
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				ArrayList<String> table_row	= new ArrayList<String>();
				
				table_row.add(cursor.getString(cursor.getColumnIndex("train_station_id")));
				table_row.add(cursor.getString(cursor.getColumnIndex("train_arrival_time")));
				table_row.add(cursor.getString(cursor.getColumnIndex("train_day")));
				
				
				table.add(table_row);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table;
	}
	
	/**
	 * station2 is bound twice, once in WHERE and once in HAVING, and COUNT(*) > 1 drops trains
	 * that stop at only one of the two. For a train with row 5 at station1 and row 9 at station2,
	 * max(row_id) is 9 and the bare id is station2, so it is kept. If station2 sat at row 3
	 * instead, the bare id would be station1 and the train is dropped.
	 */
	public ArrayList<String> getCommonTrains(String station1, String station2) {

		ArrayList<String> table_row		= new ArrayList<String>();
		Cursor cursor					= null;
		
		try {
			// trains whose route contains both stations; with max(row_id) selected, the bare
			// train_station_id is that of the later stop, so station2 must come after station1
			cursor	= database.rawQuery("select `train_id`, max(row_id) from route_data where train_station_id = ?" + 
					" OR train_station_id = ? GROUP BY train_id HAVING COUNT(*) > 1 AND train_station_id = ?",
					new String[] { station1, station2, station2 });
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				table_row.add(cursor.getString(cursor.getColumnIndex("train_id")));
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table_row;
	}
/**
 * Each matching row overwrites rowId, so with duplicate codes the last row returned wins, and with
 * no match the result stays null. String.valueOf turns a null code into the text "null", which is
 * then searched for literally.
 */
public String  getStationRowId(String stationCode) {
		String rowId = null;
		Cursor cursor					= null;
		
		try {
			cursor	= database.rawQuery("select `row_id` from station_data where train_station_code = ?", new String[] { String.valueOf(stationCode) });
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				rowId = cursor.getString(cursor.getColumnIndex("row_id"));
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch2: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return rowId;
	}
	/**
	 * Same "number - name" string format as getAllStations, with one entry per train_data row.
	 */
	public ArrayList<String> getAllTrains() {
		
ArrayList<String> table			= new ArrayList<String>();
Cursor  cursor					= null;
		
		try {
			cursor	= database.rawQuery("select * from train_data", null);
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				
				String table_row	= "";
				table_row	+= cursor.getString(cursor.getColumnIndex("train_no"));
				table_row	+= " - ";
				table_row	+= cursor.getString(cursor.getColumnIndex("train_name"));
				table.add(table_row);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException mSQLException) {
			System.out.println("Catch1: " + mSQLException.toString());   
			throw mSQLException;
		}
		
		return table;
		
	}
/**
 * Looks up by train_no instead of row_id and returns the same ten-entry layout as getTrainById. If
 * two rows share a number, their fields are appended one after the other, giving twenty entries.
 */
public ArrayList<String> getTrainByNumber(String number) {
	
	ArrayList<String> table_row		= new ArrayList<String>();
	Cursor cursor					= null;
	
	try {
		cursor	= database.rawQuery("select * from train_data where train_no = ?", new String[] { number });
		
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			
			table_row.add(cursor.getString(cursor.getColumnIndex("row_id")));
			table_row.add(cursor.getString(cursor.getColumnIndex("train_no")));
			table_row.add(cursor.getString(cursor.getColumnIndex("train_name")));
			
			table_row.add(cursor.getString(cursor.getColumnIndex("sunday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("monday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("tuesday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("wednesday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("thursday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("friday")));
			table_row.add(cursor.getString(cursor.getColumnIndex("saturday")));
			
			cursor.moveToNext();
		}
		cursor.close();
	}
	catch (SQLException mSQLException) {
		System.out.println("Catch1: " + mSQLException.toString());   
		throw mSQLException;
	}
	
	return table_row;
}
}

/*
 * Builds the train search screen. Every "NAME - NUMBER" entry of the bundled trains table feeds an
 * autocomplete box. submit sends the number part of the typed text to LiveStatusResult as the
 * "src" extra.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

import myapps.com.livetranistatus.data.db.StationDatabase;

/**
 * Live train status search: a train from the trains database opens LiveStatusResult with its
 * number.
 */
public class LiveStatus extends BaseActivity {
	AutoCompleteTextView trainNameInput;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.live_status1));
		trainNameInput = findViewById(R.id.trainname);
		try
		{
			List<String> trains = new ArrayList<String>();
			StationDatabase db = new StationDatabase(this);
			// createDatabase builds the tables from the assets on first use. openDatabase must
			// follow, because getAllTrains queries the handle it stores.
			db.createDatabase();
			db.openDatabase();
			Cursor c = db.getAllTrains();
			try {
				// getAllTrains returns the cursor already on its first row, so the do-while reads
				// that row before moving on.
				do
				{
					trains.add(c.getString(4));
				}
				while (c.moveToNext());
			} finally {
				c.close();
				db.close();
			}
			// With a threshold of 1, suggestions appear after the first typed character.
			trainNameInput.setThreshold(1);
			trainNameInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trains));
		}
		catch (Exception e)
		{
		}
	}

	// "NAME - NUMBER" from the suggestions, or a bare number: the text after the last '-'
	public void submit(View view){
		String train = trainNameInput.getText().toString().trim();
		if(!train.isEmpty()) {
			Intent intent = new Intent(this, LiveStatusResult.class);
			// For "EXPRESS - 12345" this sends "12345". With no '-', lastIndexOf gives -1, so the
			// whole trimmed text is sent.
			intent.putExtra("src", train.substring(train.lastIndexOf("-") + 1).trim());
			startActivity(intent);
		}
	}
}

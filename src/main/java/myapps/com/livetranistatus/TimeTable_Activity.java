package myapps.com.livetranistatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

import myapps.com.livetranistatus.data.db.StationDatabase;

public class TimeTable_Activity extends BaseActivity{
	protected static final String LOG_TAG = "TimeTable_Activity";
	boolean isResumed;
	SharedPreferences preferences;
	AutoCompleteTextView trainNameInput;


	private void loadInterstitialAd()
	{
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
		interstitialAd.loadAd();
	}

	private void showInterstitialAd()
	{
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller even though no result data is set.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);
		loadInterstitialAd();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.time_table1));

		preferences=getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		trainNameInput= findViewById(R.id.trainname);
		trainNameInput.setText(preferences.getString("src5", ""));
		trainNameInput.setOnTouchListener(new ClearTextOnTouchListener());

		try
		{
			List<String> trainNames = new ArrayList<String>();
			StationDatabase myDbHelper = new StationDatabase(this);
			myDbHelper.createDatabase();
			myDbHelper.openDatabase();
			Cursor c = myDbHelper.getAllTrains();
			try {
				// Rows are read from column 4 without moving to the first row first, so the do-while
				// relies on the cursor already sitting on a row; an empty cursor throws and the catch
				// logs it and leaves the field without suggestions.
				if (c != null)
				{
					do
					{
						trainNames.add(c.getString(4));
						System.out.println("get station:::::::::::::::" + c.getString(4));
					}
					while (c.moveToNext());
				}
			} finally {
				c.close();
				myDbHelper.close();
			}

			ArrayAdapter<String> dataAdapter=
					new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							trainNames);

			// Suggestions appear from the first typed character.
			trainNameInput.setThreshold(1);
			trainNameInput.setAdapter(dataAdapter); }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		isResumed = false;
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isResumed = false;
	}

	@Override
	public void onResume() {
		isResumed = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		isResumed = true;
		super.onStart();
	}
	@Override
	protected void onStop() {
		isResumed = false;
		super.onStop();
	}
	public void submit(View view){
		Intent intent=new Intent(this,TimeTable.class);
		// Both keys get the same trimmed text: "src5" refills this field next time and "traincode"
		// is parsed by TimeTable.
		preferences.edit().putString("src5",trainNameInput.getText().toString().trim()).commit();
		preferences.edit().putString("traincode", trainNameInput.getText().toString().trim()).commit();
		// Only input with a '-' opens the timetable, since TimeTable splits on the last '-'; other
		// input is saved but nothing opens.
		if(trainNameInput.getText().toString().trim().contains("-")) {
			startActivity(intent);
			showInterstitialAd();
		}
	}

	// clears the input when the drawable at its right end is touched
	class ClearTextOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch at or right of the right-hand compound drawable's
			// left edge clears the text and consumes the event. Without a right drawable the array
			// entry is null and this throws.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& !(event.getX() < trainNameInput.getWidth()
					- trainNameInput.getCompoundDrawables()[2].getBounds()
					.width())) {
				trainNameInput.getText().clear();
				return true;
			}

			return false;
		}
	}
}

/*
 * Collects a source station, a destination station and a travel date, then opens Trainresult with
 * them. onCreate restores the last-used stations from shared preferences, fills both station
 * fields' suggestions from the bundled station asset, and sets the date fields to today. Tapping
 * the date field opens a picker that updates those fields. submit checks the stations, passes them
 * and the date as intent extras, and writes the date, a class placeholder and the stations back to
 * preferences for later screens. An interstitial ad is loaded at creation and shown on Back if it
 * has finished loading.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class FindTrain extends BaseActivity implements View.OnClickListener {
	/**
	 * month is zero-based, as Calendar and DatePicker give it; it is shifted by one only for
	 * display, extras and preferences.
	 */
	private int day, month, year;
	AutoCompleteTextView dateField;
	AutoCompleteTextView srcField,dstField;
	/**
	 * Set true in onStart and onResume, false in onPause, onStop and onDestroy.
	 */
	boolean resumed;

	SharedPreferences prefs;

	List<String> stations = new ArrayList<String>();

	/**
	 * Starts loading at creation. showInterstitialAd shows the ad only if loading has finished, so
	 * an early Back press shows nothing.
	 */
	private void loadInterstitialAd(){
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter)+"");
		interstitialAd.loadAd();
	}

	private void showInterstitialAd(){
		if(interstitialAd!=null && interstitialAd.isAdLoaded()){
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before finish so the calling activity receives it.
		setResult(RESULT_OK);
		showInterstitialAd();
		finish();
	}

	/**
	 * Registered only on dateField. Each tap opens a picker seeded with the stored day, month and
	 * year, which are today until a date is picked.
	 */
	@Override
	public void onClick(View view) {
		DatePickerDialog datepickerdialog = new DatePickerDialog(
				this, new DateSetListener(),year, month, day);
		// Minimum is one second before now, so past days are blocked and today stays selectable.
		datepickerdialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		datepickerdialog.show();
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year_, int monthOfYear, int dayOfMonth) {
			view.setMinDate(System.currentTimeMillis() - 1000);
			day = dayOfMonth;
			month = monthOfYear;
			year = year_;

			dateField.setText(day + "-" + (month+1) + "-" + year);


		}
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrains_new);
		loadInterstitialAd();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.search_trains1));



		prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

		srcField = (AutoCompleteTextView) findViewById(R.id.src);
		srcField.setText(prefs.getString("src",""));
		srcField.setOnTouchListener(new SrcTouchListener());
		dstField = (AutoCompleteTextView) findViewById(R.id.dst);
		dstField.setText(prefs.getString("dst",""));
		dstField.setOnTouchListener(new DstTouchListener());

		dateField = (AutoCompleteTextView) findViewById(R.id.date);
		dateField.setOnClickListener(this);

		// Loads every station entry as a suggestion. Any failure is printed, and the fields are
		// left without suggestions.
		try {

			prefs =getSharedPreferences("digitalapp.livetranistatus.whereismytrain",MODE_PRIVATE);

			InputStream is = this.getAssets().open("array_station.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String json = new String(buffer, "UTF-8");

			JSONArray jsonArray=new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				stations.add(jsonArray.getString(i));
			}
			ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stations);
			// Suggestions appear after one typed character; both fields share the same adapter.
			srcField.setThreshold(1);
			srcField.setAdapter(arrayAdapter);

			dstField.setThreshold(1);
			dstField.setAdapter(arrayAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Today's date, used by the picker and by submit when no date has been picked.
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		day = today.get(Calendar.DAY_OF_MONTH);

	}

	// clears the field when the touch lands on the right-hand drawable
	class SrcTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press at or right of the point where the right-hand drawable begins clears the
			// text and consumes the event; elsewhere it returns false so normal editing goes on.
			// Needs a right drawable, because index 2 is dereferenced.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(!(event.getX() < srcField.getWidth() - srcField.getCompoundDrawables()[2].getBounds().width())) {
					srcField.getText().clear();
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * Same clearing rule as SrcTouchListener, for dstField.
	 */
	class DstTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(!(event.getX() < dstField.getWidth() - dstField.getCompoundDrawables()[2].getBounds().width())) {
					dstField.getText().clear();
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
	}
	

	

	@Override
	protected void onDestroy() {
		resumed = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	
	@Override
	protected void onStart() {
		resumed = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		resumed = false;
		super.onStop();
	}

	/**
	 * Does nothing unless both station texts are at least two characters long and contain '-', the
	 * separator used in the asset entries.
	 */
	public void submit(View v) {

		try {
			Intent intent = new Intent(this, Trainresult.class);
			if (srcField.getText().toString().length() >= 2 && dstField.getText().toString().length() >= 2 && srcField.getText().toString().trim().contains("-") && dstField.getText().toString().trim().contains("-")) {
				intent.putExtra("src", srcField.getText().toString());
				intent.putExtra("dst", dstField.getText().toString());

				// Without a picked date, day and month go as "ZZ" and no year extra is added.
				if (dateField.getText().toString().trim().length() > 0) {
					intent.putExtra("day", String.valueOf(day));
					intent.putExtra("month", String.valueOf(month + 1));
					intent.putExtra("year", String.valueOf(year));
				} else {
					intent.putExtra("day", "ZZ");
					intent.putExtra("month", "ZZ");
				}

				// Preferences always get the day, month and year fields, which are today's date
				// when none was picked. classopt is reset to "ZZ". FareQueryResult later parses
				// day and month as integers.
				prefs.edit().putString("day", String.valueOf(day)).commit();
				prefs.edit().putString("month", String.valueOf(month + 1)).commit();
				prefs.edit().putString("year", String.valueOf(year)).commit();
				prefs.edit().putString("classopt", "ZZ").commit();


				System.out.println("source:::::::::::::::" + srcField.getText().toString());
				System.out.println("destination:::::::::::::::" + dstField.getText().toString());


				startActivity(intent);
				// The stations are saved after the start, and onCreate restores them into the
				// fields next time.
				prefs.edit().putString("src", srcField.getText().toString()).commit();
				prefs.edit().putString("dst", dstField.getText().toString()).commit();
			}
		} catch (Exception e) {
		}
	}

}

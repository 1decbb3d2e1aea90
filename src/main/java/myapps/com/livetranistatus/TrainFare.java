/*
 * Collects a fare query of train, source, destination, travel date, class and quota, then submit
 * starts TrainFareDetails with them as extras. onCreate fills train suggestions from column 4 of
 * StationDatabase's train rows, station suggestions from the array_station.json asset, and both
 * spinners from resource arrays with a disabled hint at position 0. The date picker writes its
 * choice into the year, month and day fields that submit reads. Each text field clears when its
 * right-hand drawable is touched.
 */
package myapps.com.livetranistatus;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import myapps.com.livetranistatus.data.db.StationDatabase;

import org.json.JSONArray;

public class TrainFare extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes parallel to the spinner names; spinner position p maps to code index p - 1, because
	 * position 0 is the hint.
	 */
	String[] classCodes, quotaCodes;
	List<String> classNames = new ArrayList<String>();

	AutoCompleteTextView trainView, srcView, destView, dateView;
	SharedPreferences prefs;
	List<String> quotaNames = new ArrayList<String>();
	List<String> stationNames = new ArrayList<String>(),
			dbStations = new ArrayList<String>();
	Spinner classSpinner, quotaSpinner;
	boolean isResumed;

	/**
	 * Date sent by submit: set to today at the end of onCreate and updated by DateSetListener,
	 * with month zero-based as Calendar gives it.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Only starts loading; showInterstitialAd displays the ad after a submit if loading has
	 * finished.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
        // Load ads into Interstitial Ads
		interstitialAd.loadAd();
	}

	private void showInterstitialAd() {

		if (interstitialAd != null && interstitialAd.isAdLoaded())
			interstitialAd.show();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		return;
	}

	@Override
	public void onClick(View view) {
		// Opens the picker at the stored date; the minimum of now minus one second keeps today
		// selectable while blocking earlier days.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DateSetListener(), year, month, day);
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear,
				int dayOfMonth) {

			view.setMinDate(System.currentTimeMillis() - 1000);
			day = dayOfMonth;
			month = monthOfYear;
			year = selectedYear;

			// Pads day and month to two digits and shifts the month to one-based, so dayOfMonth 5
			// and monthOfYear 0 give "05-01-" followed by the year.
			dateView.setText((dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth)
					: dayOfMonth)
					+ "-"
					+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
							: (monthOfYear + 1)) + "-" + selectedYear);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Apply the Toolbar
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.fare_details));
		loadInterstitialAd();
		prefs = getSharedPreferences(
				"digitalapp.livetranistatus.whereismytrain",
				Context.MODE_PRIVATE);
		trainView = (AutoCompleteTextView) findViewById(R.id.train_no_name);

		trainView.setOnTouchListener(new TrainClearTouchListener());
		try {
			// Column 4 of each train row becomes a suggestion; the finally closes cursor and
			// database even if reading fails, and any exception leaves the train field without
			// suggestions.
			StationDatabase mDbHelper = new StationDatabase(this);
			mDbHelper.createDatabase();
			mDbHelper.openDatabase();
			Cursor c = mDbHelper.getAllTrains();
			try {
				if (c != null) {
					do {
						dbStations.add(c.getString(4));
						System.out.println("get station:::::::::::::::"
								+ c.getString(4));
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
				mDbHelper.close();
			}
			ArrayAdapter<String> dataAdapters = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, dbStations);
			// Suggestions appear after one typed character.
			trainView.setThreshold(1);
			trainView.setAdapter(dataAdapters);
		} catch (Exception e1) {

		}
		classCodes = getResources().getStringArray(R.array.class_arrayValues);
		String[] classDemoNames = getResources().getStringArray(
				R.array.class_arrays);

		// Position 0 is the hint and exactly eight names follow it, so class_arrays needs at least
		// eight entries or this throws.
		classNames.add("Select Class");
		classNames.add(classDemoNames[0]);
		classNames.add(classDemoNames[1]);
		classNames.add(classDemoNames[2]);
		classNames.add(classDemoNames[3]);
		classNames.add(classDemoNames[4]);
		classNames.add(classDemoNames[5]);
		classNames.add(classDemoNames[6]);
		classNames.add(classDemoNames[7]);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row_other, R.id.textid, classNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.textid);

				if (position == 0) {
					// Set the hint text color gray
					tv.setTextColor(Color.GRAY);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				return view;
			}

			// Disabling position 0 keeps the hint from being picked in the drop-down.
			@Override
			public boolean isEnabled(int position) {
				if (position == 0) {
					// Disable the first item from Spinner
					// First item will be use for hint
					return false;
				} else {
					return true;
				}
			}
		};

		classSpinner = (Spinner) findViewById(R.id.spinnerclass);

		// attaching data adapter to spinner
		classSpinner.setAdapter(dataAdapter);

		quotaCodes = getResources().getStringArray(
				R.array.quota_seat_arrayValues);
		String[] quotaDemoNames = getResources().getStringArray(
				R.array.quota_seat_arrays);

		quotaNames.add("Select Quota");

		// Unlike the class list, every quota name is added.
		Collections.addAll(quotaNames, quotaDemoNames);

		// Creating adapter for spinner
		ArrayAdapter<String> quotaAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row_other, R.id.textid, quotaNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.textid);

				if (position == 0) {
					// Set the hint text color gray
					tv.setTextColor(Color.GRAY);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				if (position == 0) {
					// Disable the first item from Spinner
					// First item will be use for hint
					return false;
				} else {
					return true;
				}
			}
		};

		quotaSpinner = (Spinner) findViewById(R.id.spinnerquota);

		// attaching data adapter to spinner
		quotaSpinner.setAdapter(quotaAdapter);
		// Preselects the first real quota, so the quota check in submit passes unless another
		// choice is made.
		quotaSpinner.setSelection(1);

		srcView = (AutoCompleteTextView) findViewById(R.id.src);
		// Source and destination start from the "src" and "dst" preferences, or empty when those
		// are unset.
		srcView.setText(prefs.getString("src", ""));

		srcView.setOnTouchListener(new SrcClearTouchListener());

		destView = (AutoCompleteTextView) findViewById(R.id.dst);
		destView.setText(prefs.getString("dst", ""));

		destView.setOnTouchListener(new DstClearTouchListener());

		dateView = (AutoCompleteTextView) findViewById(R.id.date);
		// Shows today's date in the same dd-MM-yyyy form the picker writes.
		dateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
				.format(new Date()));
		dateView.setOnClickListener(this);
		try {

			InputStream is = getAssets().open("array_station.json");

			// The buffer is sized from available() and filled by one read, then decoded as UTF-8
			// into a JSON array of station strings.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			String json = new String(buffer, "UTF-8");

			JSONArray array = new JSONArray(json);
			int len = array.length();

			for (int i = 0; i < len; i++) {
				stationNames.add(array.getString(i));
			}
			// One adapter serves both station fields; a failure anywhere while reading or parsing
			// leaves both without suggestions.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, stationNames);
			srcView.setThreshold(1);
			srcView.setAdapter(adapter);
			destView.setThreshold(1);
			destView.setAdapter(adapter);
		} catch (Exception e) {

		}
		// Sets the date fields to today; both the picker and submit start from these.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	protected void onDestroy() {
		isResumed = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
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

	/**
	 * Starts the lookup only when every check passes and otherwise returns silently: the train
	 * text is non-empty and contains "-", source and destination are at least two characters and
	 * contain "-", and both spinners are past the hint. For example, quota position 1 sends
	 * quotaCodes[0].
	 */
	public void submit(View v) {

		String trainNo = trainView.getText().toString().trim();
		if (!(trainNo.trim().isEmpty())) {
			try {
				if (trainNo.contains("-")
						&& srcView.getText().toString().length() >= 2
						&& destView.getText().toString().length() >= 2) {
					if (srcView.getText().toString().trim().contains("-")
							&& destView.getText().toString().trim()
									.contains("-")) {
						if (classSpinner.getSelectedItemPosition() < 1
								|| quotaSpinner.getSelectedItemPosition() < 1) {

							return;
						}
						Intent intent = new Intent(TrainFare.this,
								TrainFareDetails.class);
						intent.putExtra("train_name_no", trainNo.trim());
						intent.putExtra("src", srcView.getText().toString().trim());
						intent.putExtra("dst", destView.getText().toString().trim());
						// An empty date field sends "ZZ" for day, month and year; otherwise the
						// stored date is sent with the month one-based.
						if (dateView.getText().toString().trim().length() > 0) {
							intent.putExtra("day", String.valueOf(day));
							intent.putExtra("month", String.valueOf(month + 1));
							intent.putExtra("year", String.valueOf(year));
						} else {
							intent.putExtra("day", "ZZ");
							intent.putExtra("month", "ZZ");
							intent.putExtra("year", "ZZ");
						}
						intent.putExtra("class",
								classCodes[classSpinner
										.getSelectedItemPosition() - 1]);
						intent.putExtra("quota",
								quotaCodes[quotaSpinner
										.getSelectedItemPosition() - 1]);
						startActivity(intent);
						// Shows the interstitial loaded in onCreate, if it has finished loading.
						showInterstitialAd();

					}
				}
			} catch (Exception e1) {

			}
		}
	}

	class DstClearTouchListener implements View.OnTouchListener {

		/**
		 * Index 2 of getCompoundDrawables is the right-hand drawable. With a field 300 wide and a
		 * drawable 40 wide, a down touch at x of 260 or more clears the text and consumes the
		 * event; any other touch passes on.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// a touch on the right-hand drawable clears the field
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getX() >= (destView.getWidth() - destView
						.getCompoundDrawables()[2].getBounds().width())) {
					destView.getText().clear();

					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same right-edge test as DstClearTouchListener, applied to the source field.
	 */
	class SrcClearTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getX() >= (srcView.getWidth() - srcView
						.getCompoundDrawables()[2].getBounds().width())) {
					srcView.getText().clear();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same right-edge test, applied to the train field.
	 */
	class TrainClearTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getX() >= (trainView.getWidth() - trainView
						.getCompoundDrawables()[2].getBounds().width())) {
					trainView.getText().clear();
					return true;
				}
			}
			return false;
		}
	}

}

/*
 * Shows current seat availability for a train, route, class and quota read from shared
 * preferences, for a travel date that starts from the stored day, month and year and can be
 * changed with a date picker. onCreate binds the views, pads the day and month, and calls
 * checkNetworkAndRefresh, which either shows an offline dialog or calls fetchSeatStatus.
 * fetchSeatStatus finds the destination's full entry in a bundled station list, builds a GET URL
 * from the preference values and queues a Volley request; the response listener fills the status
 * views and the error listener shows a quota-dependent input-error dialog. route_data and onResume
 * rewrite the shared "traincode" preference around a visit to RouteResult, so the two must stay
 * paired.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/* Activity - CurrentSeatQueryResult.java
Shows the seat availability for the stored train, source & destination based on the day,month & year of Train travel */
public class CurrentSeatQueryResult extends BaseActivity{

	/**
	 * Set to this activity in onCreate.
	 */
	Context context;
	/**
	 * Made visible at the start of fetchSeatStatus and hidden again on success and on most error
	 * paths.
	 */
	AVLoadingIndicatorView loadingIndicator;

	TextView trainNameView;
	TextView trainDateView;
	TextView fromView;
	TextView toView;

	TextView ticketStatusView;
	TextView currentStatusView;
	TextView predictionView;
	TextView travelClassView;
	TextView travelDateView;

	ButtonRectangle routeButton;
	/**
	 * Source of every input: train, station codes, class, quota and the initial date.
	 */
	SharedPreferences preferences;

	Set<String> uniqueValues = new LinkedHashSet<String>();
	/**
	 * onCreate stores the day and month zero-padded ("05", "03"), but a picked date stores them
	 * unpadded ("5", "3"); both forms go straight into the request date.
	 */
	String day;
	String month;
	String year;

	String selectedValue = null;
	// Function called if date picker's OK button is clicked
	class DatePickedListener implements DatePickerDialog.OnDateSetListener
	{

		// Set the minimum date as System date Current date
		// Performs Network check & does action according to the picked date
		@Override
		public void onDateSet(final DatePicker view, final int year, int monthOfYear, final int dayOfMonth)
		{
			// Re-applies the picker's lower bound of one second before now.
			view.setMinDate(System.currentTimeMillis() - 1000);
			day = String.valueOf(dayOfMonth);
			// monthOfYear is zero-based, so March arrives as 2 and is stored as "3".
			month = String.valueOf(monthOfYear + 1);
			CurrentSeatQueryResult.this.year = String.valueOf(year);
			// Picking a date triggers an immediate refetch with the new values.
			checkNetworkAndRefresh();
		}
	}

	// Checks whether mobile data or Wi-Fi is connected
	public static final boolean isNetworkAvailable(final Context context)
	{
		// A missing context or connectivity service counts as offline.
		if (context == null)
		{
			return false;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		// Only mobile and Wi-Fi are queried; any other transport reports no network.
		final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConnected = false;
		boolean isWifiConnected = false;
		if (mobileNetworkInfo != null)
		{
			isMobileConnected = mobileNetworkInfo.isConnected();
		}
		if (wifiNetworkInfo != null)
		{
			isWifiConnected = wifiNetworkInfo.isConnected();
		}
		return isMobileConnected || isWifiConnected;
	}

	// Function calls the Datepicker's Datepickerdialog
	public void chg_date(final View v)
	{

		// The stored strings are parsed back to numbers ("05" becomes 5), and the month is shifted
		// back to zero-based for the dialog.
		final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickedListener(), Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		// The earliest selectable date is one second before now, so past dates cannot be picked.
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();

	}

	// Fetches the seat availability if the network is available,
	// otherwise shows a network error dialog to retry or exit
	@SuppressLint("NewApi")
	public void checkNetworkAndRefresh()
	{
		// Every Retry button in this activity comes back here, so each retry re-checks
		// connectivity and reuses the current day, month and year.
		if (isNetworkAvailable(this))
		{
			fetchSeatStatus();
		}
		else
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
			.setPositiveButton("Yes", new RetryListener()).setNegativeButton("No", new ExitListener());
			final AlertDialog alert = builder.create();
			alert.show();

		}

	}

	// if No button is clicked while Network error occurs
	class ExitListener implements DialogInterface.OnClickListener {
		/**
		 * No button of the offline dialog and Cancel of the outer failure dialog.
		 */
		public void onClick(final DialogInterface dialog, final int id) {
			CurrentSeatQueryResult.this.finish();
		}
	}

	// Reads the train, stations, class and quota from the shared preferences,
	// looks up the destination station name in the bundled station list
	// and requests the seat availability
	@SuppressLint("WrongConstant")
	public void fetchSeatStatus()
	{

		String url_destination_name=null;

		// Must be the bare number here; onResume strips any "name-" prefix left by route_data.
		String train_code = preferences.getString("traincode","").trim();

		final String trainName = preferences.getString("trainname","").trim();

		final String url_train_name=trainName.replace(" ", "%20");

		// Joined as day-month-year, for example "05" and "03" give "05-03-" followed by the year.
		final String date_of_journey = day.trim()+"-"+month.trim()+"-"+year.trim();

		String url_src = preferences.getString("fare_source_name","").trim();
		try
		{
			url_src =URLEncoder.encode(url_src,"utf-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}


		// Used both to find the station entry below and as the destination query value.
		final String destination_code = preferences.getString("dstcode","").trim();

		final String source_code = preferences.getString("srccode","").trim();

		try
		{
			// Shown before any work, so the catch at the end can hide it on any failure.
			loadingIndicator.setVisibility(View.VISIBLE);


			// The whole asset is read into a buffer sized by available() and parsed as a JSON
			// array of strings.
			InputStream inputStream = getAssets().open("array_station.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			JSONArray jsonArray = new JSONArray(new String(buffer, "UTF-8"));

			for(int i = 0; i < jsonArray.length(); i++)
			{
				String station = jsonArray.getString(i);
				// The station code is the text after the last "-", trimmed: "SOME STATION - ABC"
				// yields "ABC", which is compared case-insensitively with destination_code.
				station = jsonArray.getString(i).substring(station.lastIndexOf("-")+1,jsonArray.getString(i).length());
				station = station.trim();
				if(station.equalsIgnoreCase(destination_code))
				{

					// The first matching entry wins; it is encoded here and decoded back below, so
					// the full entry is what appears in toView.
					url_destination_name = URLEncoder.encode(jsonArray.getString(i), "utf-8");
					break;


				}
			}

			// If no station matches, url_destination_name stays null, decoding it throws, and the
			// outer catch shows the server error dialog instead of sending the request.
			final String url_destination_station = URLDecoder.decode(url_destination_name, "utf-8");
			System.out.println("url_destination_name::: " + url_destination_name);


			// Class and quota are read under the keys "classopt" and "quata".
			final String class_option = preferences.getString("classopt","").trim();

			final String quota = preferences.getString("quata","").trim();

			// Codes, date, class and quota are joined into the query string as stored.
			final String url = "http://api.confirmtkt.com/api/trains/"+train_code+"/availability?source="+source_code+"&destination="+destination_code+"&doj="+date_of_journey+"&travelclass="+class_option+"&quota="+quota;
			System.out.println("url::: Seat::"+url);
			final com.android.volley.toolbox.StringRequest dataRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, url,
					new com.android.volley.Response.Listener<String>() {
				@SuppressLint("WrongConstant")
				public void onResponse(final String response)
				{
					// This first try only prints the response; its catch shows the server error
					// dialog and returns.
					try
					{

						System.out.println("response seat"+response);
					}
					catch(Exception e)
					{
						try
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).
									setNegativeButton("Cancel", new SeatExitListener()).setPositiveButton("Retry", new SeatRetryListener());
							dialog.create().show();
							loadingIndicator.setVisibility(View.GONE);
						}
						catch (Exception ignored)
						{
						}
						return;
					}
					// A non-null response is parsed as a JSON object with the four status keys
					// used below.
					if(response != null)
					{
						// A parsing failure, such as a missing key, shows the server error dialog
						// and hides the loading indicator.
						try
						{
							JSONObject obj = new JSONObject(response);

							ticketStatusView.setText(obj.getString("ConfirmTktStatus"));
							currentStatusView.setText(obj.getString("CurrentStatus"));
							predictionView.setText(obj.getString("Prediction"));
							travelClassView.setText(obj.getString("TravelClass"));
							// Reads "traincode" at response time, after onResume has reduced it to
							// the number.
							trainNameView.setText(preferences.getString("traincode","").trim()+" - "+preferences.getString("trainname","").trim());
							trainDateView.setText(date_of_journey);
							fromView.setText(preferences.getString("fare_source_name","").trim());
							// Shows the full station-list entry found for the destination code.
							toView.setText(url_destination_station);
							travelDateView.setText(date_of_journey);
							loadingIndicator.setVisibility(View.GONE);
						}catch (Exception e)
						{
							new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).
									setNegativeButton("Cancel", new SeatExitListener()).setPositiveButton("Retry", new SeatRetryListener()).create().show();
							loadingIndicator.setVisibility(View.GONE);
						}
						return;
					}
					else
					{
						// A null response gets the Retry/Cancel dialog without parsing.
						try
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).
									setNegativeButton("Cancel", new SeatResponseExitListener());
							dialog.setPositiveButton("Retry", new SeatResponseRetryListener());
							dialog.create().show();
						}
						catch (Exception ignored)
						{
						}
					}
				}

				// Cancel after a failed or unparseable response.
				class SeatExitListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						CurrentSeatQueryResult.this.finish();
					}
				}

				// Retry after a failed or unparseable response goes back through the network
				// check.
				class SeatRetryListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						CurrentSeatQueryResult.this.checkNetworkAndRefresh();

					}
				}

				// Cancel after a null response.
				class SeatResponseExitListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						CurrentSeatQueryResult.this.finish();
					}
				}

				// Retry after a null response.
				class SeatResponseRetryListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						CurrentSeatQueryResult.this.checkNetworkAndRefresh();

					}
				}
			},

			new com.android.volley.Response.ErrorListener() {
				@SuppressLint("WrongConstant")
				public void onErrorResponse(final com.android.volley.VolleyError error)
				{
					try
					{
						// Quota "GN" shows the train-date message and any other quota the tatkal
						// message; both offer only Cancel, which dismisses and leaves the activity
						// open so another date can be picked.
						final AlertDialog.Builder dialog = quota.equals("GN") ? new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.input_error)).setMessage(getResources().getString(R.string.msg_train_date)).setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new CancelListener()) : new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.input_error)).setMessage(getResources().getString(R.string.msg_tatkal)).setIcon(R.drawable.alert_logo).
								setNegativeButton("Cancel", new TatkalCancelListener());
						dialog.create().show();
						loadingIndicator.setVisibility(View.GONE);
					}
					catch (final Exception localException)
					{
						return;
					}

				}
				// Dismisses only; the activity stays open.
				class TatkalCancelListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				}

				// Dismisses only; the activity stays open.
				class CancelListener implements DialogInterface.OnClickListener {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				}

			}) {

			};

			// Volley's policy arguments are initial timeout, retry count and backoff multiplier:
			// here a zero timeout, one retry and no growth between attempts.
			dataRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(dataRequest, "setquery_obj_req");

		}
		catch (final Exception exception)
		{
			// Any exception in the station lookup or request setup, including an unmatched
			// destination, ends here.
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
					.setNegativeButton("Cancel", new ExitListener()).setPositiveButton("Retry", new RetryListener()).create().show();
			loadingIndicator.setVisibility(View.GONE);
		}

	}

	// Extends dialog action function if retry button is clicked
	class RetryListener implements DialogInterface.OnClickListener
	{
		/**
		 * Retry of the offline dialog and the outer failure dialog.
		 */
		public void onClick(final DialogInterface dialog, final int id) {
			CurrentSeatQueryResult.this.checkNetworkAndRefresh();

		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_seat_query_result);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(this.getResources().getString(R.string.current_availablity));
		context = this;

		trainNameView  = (TextView) findViewById(R.id.trainname);

		trainDateView  = (TextView) findViewById(R.id.traindate);

		fromView  = (TextView) findViewById(R.id.from);

		toView  = (TextView) findViewById(R.id.to);

		routeButton = (ButtonRectangle) findViewById(R.id.route);

		ticketStatusView = (TextView) findViewById(R.id.tktstatus);

		currentStatusView = (TextView) findViewById(R.id.currstatus);

		predictionView = (TextView) findViewById(R.id.prediction);

		travelClassView = (TextView) findViewById(R.id.travelclass);

		travelDateView = (TextView) findViewById(R.id.traveldate);

		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		// Every preference read and write in this activity goes through this one private file.
		preferences = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

		// Day and month are padded to two digits
		day = Integer.parseInt(preferences.getString("day", "")) < 10 ? "0" + preferences.getString("day", "") : preferences.getString("day", "");
		// "3" becomes "03" while "12" is kept as it is.
		month = Integer.parseInt(preferences.getString("month", "")) < 10 ? "0" + preferences.getString("month", "") : preferences.getString("month", "");
		year = preferences.getString("year", "").trim();

		// fetchSeatStatus reads "traincode" synchronously here, before the first onResume runs.
		checkNetworkAndRefresh();

	}
	@Override
	public void onResume()
	{
		// Also runs after the first onCreate; for a bare number lastIndexOf returns -1 and the
		// value is kept unchanged.
		super.onResume();
		// Back from RouteResult, which needs "traincode" as NAME-NUMBER: the number alone again.
		String storedCode = preferences.getString("traincode", "");
		// "TRAIN NAME-12345" becomes "12345", the form fetchSeatStatus and the response listener
		// expect.
		preferences.edit().putString("traincode", storedCode.substring(storedCode.lastIndexOf("-") + 1).trim()).commit();
	}

	// Function loaded if the view's route details button is clicked
	public void route_data(View view)
	{

		// Opens the route screen for the current train.
		Intent intent = new Intent(this, RouteResult.class);
		// RouteResult reads "traincode" as "trainname-traincode"; onResume puts the bare number back.
		preferences.edit().putString("traincode", preferences.getString("trainname","").trim()+"-"+preferences.getString("traincode","").trim()).commit();
		startActivity(intent);
	}
}

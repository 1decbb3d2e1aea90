/*
 * Shows the status of the PNR passed in the launching intent's "pnr" extra. onCreate binds the
 * views, opens the station database and calls fetchPnrStatus. That method checks connectivity and
 * either shows a retry/exit dialog or starts a PnrStatusTask. The task downloads JSON off the main
 * thread and stores the train and first-passenger values in the activity's fields. When it
 * finishes, it fills the text views or shows a server-error dialog, then builds share text from
 * the views and wires the option buttons. Those buttons read the same fields: route saves
 * "name-number" to preferences, and live status passes the number as "src".
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.select.Elements;

import digitalapp.livetranistatus.whereismytrain.R;

import myapps.com.livetranistatus.data.db.StationDatabase;

public class PnrStatusResult extends BaseActivity
{
	StationDatabase stationDatabase;
	SharedPreferences preferences;
	String boardingPoint = null, boardingStationName = null, bookingStatus = null, chartPrepared = null;
	String travelClass = null, coachPosition = null, currentStatus = null, dateOfJourney = null, statusMessage = null;
	String reservationUpto = null, reservationUptoName = null, trainName = null, trainNumber = null, lastPnr = null;
	String fareInfo = null, refundInfo = null,quotaInfo = null, berthInfo = null, boardingDate = null;
	String seatInfo = null;

	String shareMessage,bookingSummary,chartSummary;

	SimpleDateFormat dateFormat;
	SimpleDateFormat displayDateFormat;
	LinearLayout optionLayout,shareLayout,liveStatusLayout,refundLayout,routeLayout;
	Elements parsedElements = null;

	String previousPnr = null, lastError = null;
	HashMap<String, String> extras = new HashMap<String, String>();

	TextView trainNameText;
	TextView fromText;
	TextView toText;
	TextView dateText;
	TextView classText;
	TextView bookingText;
	TextView currentText;
	TextView coachText;
	TextView chartText;

	LinearLayout mainLayout;
	AVLoadingIndicatorView loadingIndicator;

	/**
	 * Returns true only when the mobile or Wi-Fi network reports connected. A null context or a
	 * missing ConnectivityManager gives false, and no other network type is checked.
	 */
	public static final boolean isNetworkAvailable(final Context context)
	{
		if (context == null)
		{
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}

		NetworkInfo mobileNetworkInfo =
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo =
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isMobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
		boolean isWifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();

		return isMobileConnected || isWifiConnected;
	}

	/**
	 * Positive button of the no-network dialog. It repeats the whole check, so the dialog appears
	 * again while the device is still offline.
	 */
	class RetryDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			fetchPnrStatus();
		}
	}

	/**
	 * Negative button of the no-network dialog; it closes the activity.
	 */
	class ExitDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	}

	/**
	 * Called at startup and by both retry listeners. Each online call builds a new task because an
	 * AsyncTask instance can only be executed once.
	 */
	public void fetchPnrStatus()
	{
		if (!isNetworkAvailable(PnrStatusResult.this))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage("Unable to reach network\n\nplease connect your device to internet?")
				.setCancelable(false)
				.setPositiveButton("Yes", new RetryDialogListener())
				.setNegativeButton("No", new ExitDialogListener());

			AlertDialog dialog = alert.create();
			dialog.show();
		}
		else
		{
			// The task is raw, so a String[] is passed explicitly for the cast in doInBackground
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
				// requested explicitly.
				new PnrStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
			}
			else
			{
				new PnrStatusTask().execute(new String[0]);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.pnrstatusresult);
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1_details));
		mainLayout = (LinearLayout)findViewById(R.id.main);
		trainNameText = (TextView)findViewById(R.id.trainname);
		fromText = (TextView)findViewById(R.id.from);
		toText = (TextView)findViewById(R.id.to);
		dateText = (TextView)findViewById(R.id.date);
		classText = (TextView)findViewById(R.id.cl);
		bookingText = (TextView)findViewById(R.id.booking);
		currentText = (TextView)findViewById(R.id.current);
		coachText = (TextView)findViewById(R.id.coach);
		chartText = (TextView)findViewById(R.id.chart);
		loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);

		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		displayDateFormat = new SimpleDateFormat("E dd MMM, yyyy", Locale.US);

		// Uses the same preferences file that RouteClickListener later writes "traincode" into.
		preferences = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		// The database is created before it is opened, and onDestroy closes it.
		stationDatabase = new StationDatabase(PnrStatusResult.this);
		stationDatabase.createDatabase();
		stationDatabase.openDatabase();

		fetchPnrStatus();
	}

	/**
	 * Raw AsyncTask, so params and result are plain Objects. fetchStatus always returns null, so
	 * results reach the UI through the activity fields, not the return value.
	 */
	public class PnrStatusTask extends AsyncTask
	{
		/**
		 * Set on a null response or a JSONException. A retry starts a fresh task, so the flag
		 * begins false again.
		 */
		boolean hasError = false;

		protected String fetchStatus(String... params)
		{
			try
			{

				HttpFetcher fetcher = new HttpFetcher();
				// The PNR is URL-encoded so characters such as spaces or slashes cannot change the
				// request path.
				String url = "https://api.confirmtkt.com/api/pnr/status/" + Uri.encode(getIntent().getStringExtra("pnr"));
				String data = fetcher.fetchContent(url);
				if (data != null)
				{
					// A missing key or an empty PassengerStatus array throws JSONException and
					// marks an error. Fields assigned before the throw keep their new values. Only
					// passenger 0 is read.
					JSONObject obj = new JSONObject(data);
					JSONArray passengerStatus = obj.getJSONArray("PassengerStatus");
					trainName = obj.getString("TrainName");
					trainNumber = obj.getString("TrainNo");
					dateOfJourney = obj.getString("Doj");
					travelClass = obj.getString("Class");
					boardingStationName = obj.getString("BoardingStationName");
					boardingPoint = obj.getString("BoardingPoint");
					reservationUptoName = obj.getString("ReservationUptoName");
					reservationUpto = obj.getString("ReservationUpto");
					chartPrepared = obj.getString("ChartPrepared");
					bookingStatus = passengerStatus.getJSONObject(0).getString("BookingStatus");
					currentStatus = passengerStatus.getJSONObject(0).getString("CurrentStatus");
					coachPosition = passengerStatus.getJSONObject(0).getString("CoachPosition");
				}
				else
				{
					hasError = true;
				}

			}
			catch (JSONException e)
			{
				hasError = true;
			}

			return null;
		}

		protected void showResult(String message)
		{
			try
			{
				// On error, Retry fetches again and Cancel finishes the activity. Otherwise the
				// views are filled from the fields.
				if (hasError)
				{
					new AlertDialog.Builder(PnrStatusResult.this)
						.setTitle(getResources().getString(R.string.server_error))
						.setMessage(getResources().getString(R.string.msg_server_error))
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new ExitErrorDialogListener())
						.setPositiveButton("Retry", new RetryErrorDialogListener())
						.create().show();

				}
				else
				{
					// For example, name "Express" and number "12345" display as "Express (12345)".
					trainNameText.setText(trainName+" ("+trainNumber+')');
					fromText.setText(boardingPoint+" (" +boardingStationName + ')');
					toText.setText(reservationUpto + " (" +reservationUptoName + ')');
					classText.setText(travelClass);
					dateText.setText(dateOfJourney);
					currentText.setText(currentStatus );
					bookingText.setText(bookingStatus);
					coachText.setText(coachPosition);
					// The flag is read with getString, so a JSON boolean true arrives as the
					// string "true". Any other value shows the not-prepared text.
					if(chartPrepared.equals("true"))
						chartText.setText(getResources().getString(R.string.text_chart_prepared));
					else
						chartText.setText(getResources().getString(R.string.text_chart_not_prepared));
				}


			}
			catch (Exception ex)
			{

			}

			// Runs after either branch, so the loading indicator is always hidden. The share text
			// is built from whatever the views currently show.
			try
			{
				loadingIndicator.setVisibility(View.GONE);

				shareMessage = "Hello," +
						"\nPlease Find PNR Details:\n " +
						trainNameText.getText().toString()+"from " +fromText.getText().toString() + " To " + toText.getText().toString()+"on "+dateText.getText().toString();

				bookingSummary = "\n \nBooking: \n" + bookingText.getText().toString() + "\n \nCurrent: \n" + currentText.getText().toString();
				chartSummary = "\n \n"+chartText.getText().toString();

				optionLayout = (LinearLayout)findViewById(R.id.option);
				// Hides the options when TrainNo was never parsed, for example after a failed
				// request. INVISIBLE keeps the layout space.
				if(trainNumber==null)
					optionLayout.setVisibility(View.INVISIBLE);
				else
					optionLayout.setVisibility(View.VISIBLE);
				liveStatusLayout = (LinearLayout)findViewById(R.id.Live_Status);
				liveStatusLayout.setOnClickListener(new LiveStatusClickListener());
				routeLayout = (LinearLayout)findViewById(R.id.Route);
				routeLayout.setOnClickListener(new RouteClickListener());
				refundLayout = (LinearLayout)findViewById(R.id.Refund);
				refundLayout.setOnClickListener(new RefundClickListener());
				shareLayout = (LinearLayout)findViewById(R.id.share);
				shareLayout.setOnClickListener(new ShareClickListener());
			}
			catch (Exception ex)
			{

			}

		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return fetchStatus((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showResult((String)result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown before the background work starts; showResult hides it again.
			loadingIndicator.setVisibility(View.VISIBLE);
		}
		class ExitErrorDialogListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}

		class RetryErrorDialogListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				fetchPnrStatus();
			}
		}

		class ShareClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String newline = "\n";
				// Joins the header, booking and chart parts built in showResult with newlines and
				// adds a fixed footer.
				String shareBody = shareMessage+newline+bookingSummary+newline+chartSummary+newline+"Send from:Railway App"+newline+"download http://play.google.com/store/apps/details?id=com.indian.railways.pnr";

				share.putExtra(Intent.EXTRA_SUBJECT, "Indain railways  App");

				share.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(share, "Send PNR status"));
			}
		}

		class RefundClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PnrStatusResult.this, RefundBookTicket.class);
				startActivity(intent);
			}
		}
		class RouteClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("Train number:::::::::" + trainName+"-" + trainNumber);
				Intent intent = new Intent(PnrStatusResult.this,RouteResult.class);
				try
				{preferences.edit().putString("traincode", trainName.trim()+"-" + trainNumber.replace("*", "").trim()).commit();
					}
				catch (Exception e)
				{
					preferences.edit().putString("traincode", trainName.trim()+"-" + trainNumber.trim()).commit();}
				startActivity(intent);
			}
		}
		class LiveStatusClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PnrStatusResult.this,LiveStatusResult.class);
				try{
					// Passes the train number, with asterisks removed and trimmed, as "src". The
					// catch retries without removing asterisks.
					intent.putExtra("src",trainNumber.replace("*", "").trim());
				}
				catch (Exception e)
				{
					intent.putExtra("src",trainNumber.trim());
				}
				startActivity(intent);
			}
		}


	}

	@Override
	protected void onDestroy()
	{
		// Closes the database opened in onCreate before the activity is torn down.
		stationDatabase.close();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}

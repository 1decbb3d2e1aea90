/*
 * Shows a train's timetable: the stored train choice is split into a name and a number, the number
 * is sent to a schedule web service, and the JSON reply fills a list of stops and marks the days
 * the train runs. Control runs fetchSchedule, then FetchScheduleTask, then a queued Volley GET,
 * then either ScheduleResponseListener or ServerErrorListener. Both failure paths offer Retry,
 * which calls fetchSchedule again, or Cancel, which closes the screen. The task and its listeners
 * share the activity's fields (views, trainCode, trainName, scheduleRows, runningDays), so
 * onCreate must assign them before the first fetch.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class TimeTable extends BaseActivity{

	private InterstitialAd interstitialAd;
	String  trainCode = "";
	private RecyclerView scheduleList;
	List<HashMap<String, String>> scheduleRows;
	ArrayList<String> runningDays = new ArrayList<String>();
	TextView trainNameView, mondayView, sundayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView,liveStatusButton;
	AVLoadingIndicatorView progressBar ;
	String trainName = "";
	Element parsedElement = null;
	SharedPreferences preferences;
	String pendingTrainCode = null;


	/**
	 * Static so it needs only a Context; it returns false rather than throwing when either the
	 * context or the connectivity service is missing.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		// Only the mobile and Wi-Fi networks are checked; any other transport counts as offline
		// here.
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConnected = false;
		if (mobileNetworkInfo != null) {
			isMobileConnected = mobileNetworkInfo.isConnected();
		}
		boolean isWifiConnected = false;
		if (wifiNetworkInfo != null) {
			isWifiConnected = wifiNetworkInfo.isConnected();
		}
		return isMobileConnected || isWifiConnected;
	}


	private void loadInterstitialAd()
	{
		// A new ad is created and starts loading on every onCreate, so it can be ready by the time
		// the live-status button is tapped.
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
		interstitialAd.loadAd();
	}

	private void showInterstitialAd()
	{
		// If the ad has not finished loading, nothing is shown and the user simply moves on
		// without one.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	private LinearLayoutManager createLayoutManager()
	{
		return new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
	}

	class NetworkExitListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog,
							int which) {
			TimeTable.this.finish();
		}
	}
	class NetworkRetryListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog,
							int which) {
			// fetchSchedule checks the network again, so while the device stays offline each Yes
			// brings the same dialog back until a connection exists or the user picks No.
			TimeTable.this.fetchSchedule();
		}
	}

	public void fetchSchedule() {
		if (!isNetworkAvailable(this)) {
			// The dialog cannot be cancelled, so the only ways out are retrying or closing the
			// activity.
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this);
			builder
					.setMessage(
							"Unable to reach network\n"
									+ "\n"
									+ "please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton(
							"Yes",
							new TimeTable.NetworkRetryListener())
					.setNegativeButton(
							"No",
							new TimeTable.NetworkExitListener());
			builder.create().show();
		}

		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new FetchScheduleTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
		else
			new FetchScheduleTask().execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every view below must be found before fetchSchedule on 164, because onPreExecute already
		// uses progressBar and the response listener writes to the other views.
		setContentView(R.layout.timetable);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
		preferences=getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		trainNameView= findViewById(R.id.trainname);
		mondayView = findViewById(R.id.mon);
		tuesdayView = findViewById(R.id.tue);
		wednesdayView = findViewById(R.id.wed);
		thursdayView = findViewById(R.id.thu);
		fridayView = findViewById(R.id.fri);
		saturdayView = findViewById(R.id.sat);
		sundayView = findViewById(R.id.sun);
		liveStatusButton= findViewById(R.id.Live_Status);
		liveStatusButton.setOnClickListener(new LiveStatusClickListener());
		scheduleList =  findViewById(R.id.list);
		scheduleList.setLayoutManager(createLayoutManager());
		progressBar =  findViewById(R.id.progressBar1);
		// Created here and not per request; the response listener clears and refills this same
		// list.
		this.scheduleRows = new ArrayList<HashMap<String, String>>();
		loadInterstitialAd();
		fetchSchedule();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class LiveStatusClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(TimeTable.this,LiveStatusResult.class);
			// trainCode holds the number part set by requestSchedule, or the initial empty string
			// if that has not yet run.
			intent.putExtra("src",trainCode);
			startActivity(intent);
			// Called after startActivity, so the ad appears over the screen that was just opened.
			showInterstitialAd();
		}
	}

	/**
	 * doInBackground does no work and yields null; onPostExecute, on the main thread, reads the
	 * preference, builds the URL and queues the request, whose reply Volley delivers to one of the
	 * two listeners below.
	 */
	public class FetchScheduleTask extends AsyncTask<String, Void, String> {

		/**
		 * Chooses which of the two schedule hosts requestSchedule asks.
		 */
		boolean useNewApi = true;

		protected String loadInBackground(String... params) {
			return null;
		}

		protected void requestSchedule(String result) {
			try {
				// Falls back to "12963" when nothing was stored.
				trainCode=preferences.getString("traincode","12963");
				// The stored value is expected as "name - number"; the text before the last '-'
				// becomes the title and the text after it the train number. With no '-', the
				// whole value is the number and the title is left as it is.
				trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
				System.out.println("ABC::" + " :: nameTrain:: " + trainName);
				trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1, trainCode.length()).trim();
				String url;
				if (useNewApi)
					url = "http://timetable-api.example/api/newtrainschedule?trainNum="+ trainCode;
				else
					url = "http://backup-api.example/newtrainschedule?trainNum="+ trainCode;

				AppController.getInstance().addToRequestQueue(
						new StringRequest(Request.Method.GET, url,
								new FetchScheduleTask.ScheduleResponseListener(), new FetchScheduleTask.ServerErrorListener()), "cancelled_obj_req");
			} catch (Exception e) {
				// Any exception while building or queueing the request leads to the same dialog as
				// a network or server failure.
				new FetchScheduleTask.ServerErrorListener().onErrorResponse(new VolleyError(e));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return this.loadInBackground(params);
		}


		@Override
		protected void onPostExecute(String result) {
			requestSchedule(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		class ScheduleResponseListener implements Response.Listener<String> {
			@Override
			@SuppressLint({ "WrongConstant" })
			public void onResponse(String response) {
				// All parsing and view updates share one try, so a missing key or malformed JSON
				// anywhere drops to the retry dialog, and any views already changed keep their new
				// state.
				try {
					JSONObject jsonObject = new JSONObject(response);
					// For a value such as "Runs On: MON WED FRI", the text after ": " is "MON WED
					// FRI", which splits into three codes; without ": " the index [1] throws and
					// the error dialog appears.
					String days = jsonObject.getString("daysRunning").split(": ")[1];

					String[] dayCodes = days.split(" ");
					// Index for the highlighting loop further down.
					int i = 0;
					// Emptied first, so a retry after a partial parse keeps nothing of the earlier
					// attempt.
					runningDays.clear();
					scheduleRows.clear();
					for (int j = 0; j < dayCodes.length; j++) {
						runningDays.add(dayCodes[j].trim());
						System.out.println("ABC::" + " :: data:::" + runningDays.get(j));
					}
					System.out.println("ABC::" + " :: data.size(background)::: " + runningDays.size());

					JSONArray scheduleArray = jsonObject.getJSONArray("scheduleData");
					// Each element of scheduleData becomes one map; getString throws on any
					// missing field, so a single incomplete stop rejects the whole reply.
					for (int k = 0; k < scheduleArray.length(); k++) {
						JSONObject scheduleObj = scheduleArray.getJSONObject(k);
						HashMap<String, String> row = new HashMap<String, String>();
						row.put("station", scheduleObj.getString("stationName"));
						row.put("arrival", scheduleObj.getString("arrivalTime"));
						row.put("departure", scheduleObj.getString("departureTime"));
						row.put("distance", scheduleObj.getString("distance"));
						// The map keys differ from the JSON names; the "halt" entry takes the
						// avgDelay field, and changing any key means changing whatever reads these
						// rows too.
						row.put("halt", scheduleObj.getString("avgDelay"));
						row.put("platform", scheduleObj.getString("platform"));
						row.put("day", scheduleObj.getString("day"));
						scheduleRows.add(row);
					}


					// trainName is empty when the stored value had no '-', and the header then
					// keeps its existing text.
					if(!trainName.equals("")) {
						trainNameView.setText(trainName);
					}
					liveStatusButton.setVisibility(View.VISIBLE);
					System.out.println("ABC::" + " :: data.size(post)::: " + runningDays.size());
					// highlight every day the train runs on
					while(i<runningDays.size()){
						if(runningDays.get(i).equalsIgnoreCase("MON")){
							mondayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("TUE")){
							tuesdayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("WED")){
							wednesdayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("THU")){
							thursdayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("FRI")) {
							fridayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("SAT")) {
							saturdayView.setBackgroundResource(R.drawable.ovel_green);
						}else if(runningDays.get(i).equalsIgnoreCase("SUN")) {
							sundayView.setBackgroundResource(R.drawable.ovel_green);
						}
						i++;
					}

					// A new adapter is built on every successful reply and replaces the one from
					// an earlier attempt.
					TimeTableAdapter adapter = new TimeTableAdapter(TimeTable.this, scheduleRows);

					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");

					scheduleList.setAdapter(adapter);

					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");

					// The spinner is hidden here only when everything above succeeded; the catch
					// below hides it on failure.
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any exception while hiding the spinner or showing the dialog is swallowed,
					// so the user may see no message at all.
					try {
						progressBar.setVisibility(View.GONE);
						new AlertDialog.Builder(TimeTable.this)
								.setTitle(TimeTable.this.getResources().getString(R.string.server_error))
								.setMessage(TimeTable.this.getResources().getString(R.string.msg_server_error))
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel",
										new ScheduleErrorExitListener())
								.setPositiveButton("Retry",
										new ScheduleErrorRetryListener()).create().show();
					} catch (Exception ignored) {
					}
				}
			}

			class ScheduleErrorExitListener implements
					DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					TimeTable.this.finish();
				}
			}

			class ScheduleErrorRetryListener implements
					DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					// Retry runs the whole chain again, including the network check and a fresh
					// read of the stored train choice.
					TimeTable.this.fetchSchedule();
				}
			}
		}

		/**
		 * Handles Volley failures and the exceptions that requestSchedule forwards, offering the
		 * same Cancel or Retry choice as a parse failure.
		 */
		class ServerErrorListener implements Response.ErrorListener {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					progressBar.setVisibility(View.GONE);
					new AlertDialog.Builder(TimeTable.this)
							.setTitle(TimeTable.this.getResources().getString(R.string.server_error))
							.setMessage(TimeTable.this.getResources().getString(R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new FetchScheduleTask.ServerErrorListener.ServerErrorExitListener())
							.setPositiveButton("Retry", new FetchScheduleTask.ServerErrorListener.ServerErrorRetryListener()).create().show();
				} catch (Exception ignored) {
				}
			}

			class ServerErrorExitListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TimeTable.this.finish();
				}
			}

			class ServerErrorRetryListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TimeTable.this.fetchSchedule();
				}
			}
		}
	}
}

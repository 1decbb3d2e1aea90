/*
 * Shows a train's coach order with its first and last station. onCreate reads the coach number and
 * name from the launching intent, binds the views and calls loadSchedule. loadSchedule either
 * shows an offline dialog or starts a new ScheduleTask. The task's onPreExecute derives the
 * heading and shows the shared progress dialog, and its onPostExecute queues a Volley GET built
 * from coachNo. The response listener parses station names and coach positions into the task's
 * fields and fills the views, while each failure after the task starts hides the progress dialog
 * and offers Retry, which re-enters loadSchedule, or Cancel, which finishes the activity.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity showing the coach positions of a train, together with its first
 * and last station.
 */
public class CoachLocatorDetails extends BaseActivity {

	// Coach name and number passed in by the calling activity
	String coachName = "null";
	/**
	 * Both are overwritten in onCreate from the "coach_no" and "coach_name" extras; coachNo is the
	 * toolbar title and ends the request URL, and coachName is cut down to the heading in
	 * onPreExecute.
	 */
	String coachNo = "null";

	/**
	 * Bound in onCreate and written only by the response listener once a schedule has been parsed.
	 */
	TextView coachTitleView;
	TextView fromStationView;
	TextView toStationView;
	ListView coachListView;

	// Dialogs
	private ProgressDialog progressDialog;

	// Function that makes use of getSystemService to determine if Network is
	// present or not
	public static final boolean isNetworkAvailable(Context context) {
		// A missing context or connectivity service counts as offline, so callers show the network
		// dialog instead of starting a load.
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		// Only the mobile and Wi-Fi network types are queried, so a connection over any other
		// transport is reported as unavailable.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConnected = false;
		boolean isWifiConnected = false;
		if (networkInfo != null)
			isMobileConnected = networkInfo.isConnected();
		if (networkInfo2 != null)
			isWifiConnected = networkInfo2.isConnected();
		return isMobileConnected || isWifiConnected;
	}

	// On Progress Dialog Box is shown
	private void showProgress() {
		// The isShowing guard lets a retry reach onPreExecute again without showing the same
		// dialog twice.
		if (!progressDialog.isShowing())
			progressDialog.show();
	}


	// On Progress dialog is hidden
	private void hideProgress() {

		// Several failure paths call this, so it dismisses only when the dialog is actually up.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	// Function reverts back with a Network Error Dialog if no Internet
	// connectivity is available otherwise starts loading the schedule
	public void loadSchedule()
	{

		// The offline dialog cannot be cancelled, so the user must pick Yes, which runs
		// loadSchedule again, or No, which finishes the activity.
		if (!isNetworkAvailable(this))
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
					.setPositiveButton("Yes", new CoachLocatorDetails.RetryListener()).setNegativeButton("No", new CoachLocatorDetails.ExitListener());
			final AlertDialog alert = builder.create();
			alert.show();

		}
		else {
			// From Honeycomb on, the task goes to the shared thread pool so it is not queued
			// behind other AsyncTasks; the empty-string argument is never read.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			else
				new ScheduleTask().execute();
		}
	}
	
	/**
	 * No button of the offline dialog.
	 */
	class ExitListener implements DialogInterface.OnClickListener {
		public void onClick(final DialogInterface dialog, final int id) {
			CoachLocatorDetails.this.finish();
		}
	}

	/**
	 * Each click repeats the network check, so it either shows a fresh offline dialog or starts a
	 * new ScheduleTask.
	 */
	class RetryListener implements DialogInterface.OnClickListener {
		public void onClick(final DialogInterface dialog, final int id) {
			CoachLocatorDetails.this.loadSchedule();

		}
	}

	// On Create creates the Layout & its View objects and inturn calls the
	// loadschedule Function
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coach_locator_details);
		// Read before the toolbar is set up, because the title is the coach number.
		coachNo = getIntent().getStringExtra("coach_no");
		coachName = getIntent().getStringExtra("coach_name");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(coachNo);

		// Must exist before loadSchedule, since onPreExecute configures and shows this dialog.
		progressDialog = new ProgressDialog(this);

		coachTitleView = (TextView) findViewById(R.id.coach_title);
		fromStationView = (TextView) findViewById(R.id.coach_from);
		toStationView = (TextView) findViewById(R.id.coach_to);
		coachListView = (ListView) findViewById(R.id.coach_list_view);

		// Called last so every view the response listener writes to is already bound.
		loadSchedule();

	}

	/**
	 * A new instance is created for every attempt, so coachPositions and the station fields start
	 * empty on each retry rather than accumulating.
	 */
	private class ScheduleTask extends AsyncTask<String, Void, String> {
		ArrayList<String> coachPositions = new ArrayList<String>();
		String coachNameText = "";
		String fromStation = "";
		String toStation = "";

		/**
		 * No work happens off the main thread; this returns null, and onPostExecute passes that on
		 * unused.
		 */
		protected String loadInBackground(final String... query) {
			return null;
		}

		/**
		 * Runs on the main thread from onPostExecute; the text argument is ignored, and the
		 * request is queued on the application-wide queue under the tag "cancelled_obj_req".
		 */
		protected void requestSchedule(String text) {

			super.onPostExecute(text);

			try {
				final AppController appObject = AppController.getInstance();
				String url = "http://railinfo.example/api/newtrainschedule?trainNum=" + coachNo;
				// The response and error listeners both run on the main thread and are the only
				// places that hide the progress dialog after a successful send.
				final StringRequest dataRequest = new StringRequest(Request.Method.GET, url, new CoachLocatorDetails.ScheduleTask.ScheduleResponseListener(), new CoachLocatorDetails.ScheduleTask.ErrorResponseListener());
				appObject.addToRequestQueue(dataRequest, "cancelled_obj_req");
			} catch (final Exception e) {
				// If building or queuing the request throws, the spinner is removed and the same
				// Retry/Cancel choice is offered.
				CoachLocatorDetails.this.hideProgress();
				new AlertDialog.Builder(CoachLocatorDetails.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new CoachLocatorDetails.ScheduleTask.ExitClickListener()).setPositiveButton("Retry", new CoachLocatorDetails.ScheduleTask.RetryClickListener()).create().show();
			}
		}

		@Override
		protected String doInBackground(String... query) {
			return loadInBackground(query);
		}

		@Override
		protected void onPostExecute(String text) {
			requestSchedule(text);
		}

		// Takes the coach title from the coach name (text before the last "-")
		// and shows the progress dialog
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Keeps the text before the last "-": "ABC EXPRESS-12345" gives "ABC EXPRESS".
				// With no "-", lastIndexOf returns -1, substring(0, -1) throws, and the catch uses
				// the whole name.
				coachNameText = coachName.substring(0, coachName.lastIndexOf("-"));
			} catch (Exception e) {
				coachNameText = coachName;
			}

			progressDialog.setTitle(getResources().getString(R.string.please_wait));
			progressDialog.setMessage(getResources().getString(R.string.loading_data));
			// Not cancellable, so only the response, error or exception paths can remove it.
			progressDialog.setCancelable(false);
			showProgress();

		}

		/**
		 * Cancel button of the dialog shown when queuing fails.
		 */
		class ExitClickListener implements DialogInterface.OnClickListener {
			public void onClick(final DialogInterface dialog, final int id) {
				CoachLocatorDetails.this.finish();
			}
		}

		/**
		 * Retry from that dialog restarts from the network check with a new task.
		 */
		class RetryClickListener implements DialogInterface.OnClickListener {
			public void onClick(final DialogInterface dialog, final int id) {
				CoachLocatorDetails.this.loadSchedule();
			}
		}

		// Function extracts the coach positions,from station,to station from
		// the schedule response, Finally sets the data to the relevant Text
		// entrys of the current Activity layout ans hides the progress dialog
		// , If any exception occurs a error dialog occurs whether to exit
		// or to retry
		class ScheduleResponseListener implements Response.Listener<String> {
			public void onResponse(final String response) {

				try {
					JSONObject jsonResponse = new JSONObject(response);
					// A missing "scheduleData" key throws JSONException and lands in the catch
					// below, which shows the server error dialog.
					JSONArray scheduleData = jsonResponse.getJSONArray("scheduleData");

					// Only the first and last entries are read: with three stations, indexes 0 and
					// 2 are used. With a single station the i == 0 branch wins, so toStation stays
					// empty.
					for (int i = 0; i < scheduleData.length(); i++) {

						if (i == 0) {
							JSONObject station = scheduleData.getJSONObject(i);
							// Non-ASCII characters are removed outright from station names.
							fromStation = station.getString("stationName").replaceAll("[^\\p{ASCII}]", "");

						} else if (i == scheduleData.length() - 1) {
							JSONObject station = scheduleData.getJSONObject(i);
							toStation = station.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
						}
					}

					// Here non-ASCII characters become spaces instead, so they count toward the
					// three-space separator used next.
					String coachPositionText = jsonResponse.getString("coachPosition").replaceAll("[^\\p{ASCII}]", " ");

					// "ENG   S1   S2" splits into "ENG", "S1", "S2"; a run of six spaces yields an
					// empty piece, and a run of four leaves a leading space on the following
					// piece.
					String[] positions = coachPositionText.split("   ");

					for (int i = 0; i < positions.length; i++) {

						// Only non-empty pieces are kept.
						if (!positions[i].isEmpty() || !positions[i].equals(""))
							coachPositions.add(positions[i]);
					}

					coachTitleView.setText(coachNameText.trim());
					fromStationView.setText(fromStation.trim());
					toStationView.setText(toStation.trim());

					// An empty position list sets no adapter and is reported like a server error.
					if (coachPositions.size() > 0) {
						final CoachLocationAdapter dataAdapter = new CoachLocationAdapter(CoachLocatorDetails.this, coachPositions);

						coachListView.setAdapter(dataAdapter);
						dataAdapter.notifyDataSetChanged();
						hideProgress();
					}
					else
					{
						// Same dialog as the parse failure, wired to its own listener pair.
						CoachLocatorDetails.this.hideProgress();
						final AlertDialog.Builder dialog = new AlertDialog.Builder(CoachLocatorDetails.this)
								.setTitle(getResources().getString(R.string.server_error))
								.setMessage(getResources().getString(R.string.msg_server_error))
								.setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new EmptyExitListener()).setPositiveButton("Retry", new EmptyRetryListener());
						dialog.create().show();
					}
				} catch (Exception e) {
					// Any exception while parsing or filling views ends here.
					CoachLocatorDetails.this.hideProgress();
					final AlertDialog.Builder dialog = new AlertDialog.Builder(CoachLocatorDetails.this)
							.setTitle(getResources().getString(R.string.server_error))
							.setMessage(getResources().getString(R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new ScheduleExitListener()).setPositiveButton("Retry", new ScheduleRetryListener());
					dialog.create().show();
				}
			}

			/**
			 * Cancel after a parse failure.
			 */
			class ScheduleExitListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.finish();
				}
			}

			/**
			 * Retry after a parse failure starts a new task through loadSchedule.
			 */
			class ScheduleRetryListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.loadSchedule();
				}
			}

			/**
			 * Cancel when no coach positions were found.
			 */
			class EmptyExitListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.finish();
				}
			}

			/**
			 * Retry when no coach positions were found.
			 */
			class EmptyRetryListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.loadSchedule();

				}

			}
		}

		// If the request fails an Error Dialog box to
		// retry or exit will be shown
		class ErrorResponseListener implements Response.ErrorListener {
			/**
			 * Runs on the main thread when Volley reports a failure; any exception while building
			 * the dialog is dropped.
			 */
			public void onErrorResponse(final VolleyError error) {
				try {
					CoachLocatorDetails.this.hideProgress();
					final AlertDialog.Builder dialog = new AlertDialog.Builder(CoachLocatorDetails.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new CoachLocatorDetails.ScheduleTask.ErrorResponseListener.ErrorExitListener()).setPositiveButton("Retry", new CoachLocatorDetails.ScheduleTask.ErrorResponseListener.ErrorRetryListener());
					dialog.create().show();
				} catch (final Exception e)
				{
				}
			}
			/**
			 * Cancel after a request error.
			 */
			class ErrorExitListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.finish();
				}
			}

			/**
			 * Retry after a request error goes back through the network check.
			 */
			class ErrorRetryListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int id) {
					CoachLocatorDetails.this.loadSchedule();

				}
			}
		}
	}


	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onDestroy() {
	super.onDestroy();
	}

	@Override
	protected void onPause() {
	super.onPause();
	}

	@Override
	public void onResume() {
	super.onResume();
	}

	@Override
	protected void onStart() {
	super.onStart();
	}

	@Override
	protected void onStop() {
	super.onStop();
	}

}

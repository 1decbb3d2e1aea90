/*
 * Looks up which platform a train is expected on at each stop of its route. The user picks an
 * entry of the form "name-number" from an autocomplete list filled from the local station
 * database, and submit_train_no splits off the number and calls fetchSchedule. fetchSchedule
 * checks connectivity and starts a ScheduleTask, which queues an HTTP GET for the schedule. The
 * response listener parses station and platform lists into the spinner, and choosing a station
 * fills the platform details panel. On each failure path a dialog offers Retry, which calls
 * fetchSchedule again, or Cancel, which finishes the activity; one progress dialog is shared by
 * all these steps.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import myapps.com.livetranistatus.data.db.StationDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformEnquiry extends BaseActivity {
	
	/**
	 * Holds the last text typed in the train field under "src_platform"; onCreate restores it and
	 * every submit rewrites it.
	 */
	SharedPreferences prefs;
    AutoCompleteTextView trainNoField;
    Spinner stationSpinner;
    /**
     * The full trimmed entry, such as "ABC EXPRESS - 12345"; trainNumber is the part after the
     * last hyphen ("12345"), and the spinner handler builds the title from the part before it.
     */
    String enteredTrain;
    LinearLayout platformLayout;
    private ProgressDialog progressDialog;
    String selectedTrainNumber;
    String trainNumber;
    String platformNumber;
    /**
     * Filled once in onCreate from column 4 of the train cursor and used as the autocomplete
     * source.
     */
    List<String> trainNames = new ArrayList<String>();

    /**
     * Returns true only if the mobile or the Wi-Fi network reports connected; a null context or a
     * null connectivity service gives false, and other network types are not checked.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileAvailable = false;
        boolean isWifiAvailable = false;
        if (mobile != null) {
            isMobileAvailable = mobile.isConnected();
        }
        if (wifi != null) {
            isWifiAvailable = wifi.isConnected();
        }
        return isMobileAvailable || isWifiAvailable;
    }

	/**
	 * Both helpers check isShowing first, so repeated calls from the task, the listeners and the
	 * timer neither show the dialog twice nor dismiss one that is already gone.
	 */
	private void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	// Clears the field when the drawable at its right end is touched
	class ClearTextTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Index 2 of getCompoundDrawables is the right-end drawable; a touch that lands
				// within that drawable's width of the right edge clears the text and consumes the
				// event, while any other touch falls through to normal editing.
				if (event.getX() >= (trainNoField.getWidth() - trainNoField
						.getCompoundDrawables()[2].getBounds().width())) {
					trainNoField.getText().clear();
					return true;
				}
				return false;
			}
			return false;
		}

	}

	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, this.getString(R.string.fb_inter));
		interstitialAd.setAdListener(new TrainAdListener());
		interstitialAd.loadAd();
	}
	
	/**
	 * Called by the submit button and by every Retry button, so each retry re-checks the network
	 * and then starts a fresh ScheduleTask with empty lists.
	 */
	public void fetchSchedule() {
		if(!isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Yes retries through RetryNetworkListener and No finishes the activity; the dialog
			// cannot be cancelled, so the user must choose one of them.
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new RetryNetworkListener())
					.setNegativeButton("No", new FinishOnClickListener());
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// From Honeycomb on, tasks run serially by default, so the thread pool is chosen explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ScheduleTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new ScheduleTask().execute(new Void[0]);
			}
		}
	}
	
    /**
     * Each instance carries its own station and platform lists, so an earlier run's results never
     * mix into a later one. The schedule itself arrives through the Volley listeners nested here,
     * which update the activity's views directly.
     */
    private class ScheduleTask extends AsyncTask<Void, Void, Void> {
        TextView titleView, platformFromView, toView, trainNameView;
        

		private ArrayList<String> stationNames = new ArrayList<String>();
		private ArrayList<String> platformNames = new ArrayList<String>();
		boolean errorOccurred = false;
		/**
		 * Display strings start with these defaults and are overwritten in the spinner handler;
		 * the response parser sets firstStation and lastStation.
		 */
		String titleText = "No Data Available",status = "", fromText = "", toText = "", firstStation = "", lastStation = "";
		
		private Void fetchTrainSchedule(Void... params) {
			try {
				
				// Passes a GET request for the chosen train number to AppController with the tag
				// "obj_req"; the result reaches ScheduleResponseListener or ErrorResponseListener.
				AppController
						.getInstance()
						.addToRequestQueue(
								new StringRequest(
										Request.Method.GET,
										"http://newsatrainschedule.appspot.com/api/newtrainschedule?trainNum="
												+ trainNumber,
										new ScheduleResponseListener(),
										new ErrorResponseListener()), "obj_req");
			} catch (Exception e) {
				// This runs on the worker thread, so the dialog is built on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						new AlertDialog.Builder(PlatformEnquiry.this)
								.setTitle(
										getResources().getString(R.string.server_error))
								.setMessage(
										getResources().getString(
												R.string.msg_server_error))
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new ExitDialogListener())
								.setPositiveButton("Retry",
										new RetryDialogListener()).create().show();
					}
				});
			}
			return null;
		}
		
		class ScheduleResponseListener implements Response.Listener<String> {
			@Override
			public void onResponse(String response) {
				try {
					
					// Expects an object with a "scheduleData" array whose items each have
					// "stationName" and "platform"; a missing key or malformed JSON lands in the
					// catch below and shows the retry dialog.
					JSONObject json = new JSONObject(response);
					JSONArray scheduleData = json.getJSONArray("scheduleData");
					for(int i = 0; i<scheduleData.length(); i++) {
						JSONObject station = scheduleData.getJSONObject(i);
						// Non-ASCII characters are stripped from each station name; the entries at
						// the same index in both lists describe the same stop.
						stationNames.add(station.getString("stationName").replaceAll("[^\\p{ASCII}]", ""));
						platformNames.add(station.getString("platform"));
						
						// Three stops A, B, C give first "A" and last "C"; with a one-entry array,
						// index 0 takes the first branch, so lastStation stays empty.
						if(i == 0) {
							firstStation = station.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
						} else if(i == scheduleData.length() -1) {
							lastStation = station.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
						}
					}
					// The spinner list already starts with the "Select Station" placeholder added
					// in onPreExecute, so its positions run one ahead of platformNames.
					stationSpinner.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							PlatformEnquiry.this,
							R.layout.spinner_item, stationNames);
					adapter.setDropDownViewResource(R.layout.spinner_item);
					stationSpinner.setAdapter(adapter);
					hideProgress();
					stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							try {
							// Choosing the placeholder hides the details panel; the comparison
							// ignores case, so any entry equal to "Select Station" in any case is
							// treated the same way.
							if(stationNames.get(position).equalsIgnoreCase("Select Station")) {
								platformLayout.setVisibility(View.GONE);
							} else {
								showProgress();
								// A one-shot Timer dismisses the dialog after 1000 ms; the details
								// below are filled straight away, not after the delay.
								Timer timer = new Timer();
								timer.schedule(new HideProgressTask(), 1000);
								selectedTrainNumber = trainNumber;
								// Offset by one for the placeholder: position 1, the first real
								// stop, reads platformNames index 0.
								platformNumber = platformNames.get(position - 1);
								platformLayout.setVisibility(View.VISIBLE);

								// For "ABC EXPRESS - 12345" this keeps "ABC EXPRESS " with its
								// trailing space; if enteredTrain has no hyphen, lastIndexOf gives
								// -1, substring throws, and the catch below skips the remaining
								// updates.
								titleText = enteredTrain.substring(0, enteredTrain.lastIndexOf("-"));
								fromText = firstStation;
								toText = lastStation;
						        titleView = (TextView) findViewById(R.id.platform_details_title);
						        platformFromView = (TextView) findViewById(R.id.platform_details_from);
						        toView = (TextView) findViewById(R.id.platform_details_to);
						        trainNameView = (TextView) findViewById(R.id.platform_details_trainname);
						        
						        titleView.setText(titleText);
						        platformFromView.setText(fromText);
						        toView.setText(toText);
						        // For position 2 this reads as the train expected on the second
						        // stop's platform at that stop's name.
						        trainNameView.setText("Train No. "+ selectedTrainNumber+" is expected on Platform No. "+platformNumber+" at "+stationNames.get(position));									
							}
							} catch (Exception e) {
								
							}
						}
						
						// Runs on the Timer's own thread once the delay has passed.
						class HideProgressTask extends TimerTask {
							@Override
							public void run() {
								hideProgress();
								
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
				} catch (Exception e) {
					// Parse failures get the same Retry/Cancel dialog as network errors, after the
					// progress dialog has been hidden.
					hideProgress();
					new AlertDialog.Builder(PlatformEnquiry.this)
							.setTitle(
									getResources().getString(R.string.server_error))
							.setMessage(
									getResources().getString(
											R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new ScheduleCancelListener())
							.setPositiveButton("Retry",
									new ScheduleRetryListener()).create().show();
				}
			}
			
			/**
			 * Cancel closes the whole activity, not just the dialog.
			 */
			class ScheduleCancelListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}
			
			class ScheduleRetryListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fetchSchedule();
				}
			}
		}
		
		/**
		 * Volley calls this when the request fails; the progress dialog is hidden first so that
		 * only the Retry/Cancel dialog remains on screen.
		 */
		class ErrorResponseListener implements Response.ErrorListener {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				
				try {
					new AlertDialog.Builder(PlatformEnquiry.this)
							.setTitle(
									getResources().getString(R.string.server_error))
							.setMessage(
									getResources().getString(
											R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new CancelFinishListener())
							.setPositiveButton("Retry",
									new RetryErrorListener()).create().show();
				} catch (Exception e1) {
				}
			
			}
			class CancelFinishListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}
			
			class RetryErrorListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fetchSchedule();
				}
			}
		}
		
		/**
		 * ExitDialogListener and RetryDialogListener serve the dialog that fetchTrainSchedule
		 * shows when queuing the request throws.
		 */
		class ExitDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}
		
		class RetryDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchSchedule();
			}
		}
		
		/**
		 * Shows the retry dialog only when errorOccurred is true; the flag starts false in every
		 * task.
		 */
		protected void showRetryDialog(Void result) {
			super.onPostExecute(result);
			try {
				if (errorOccurred) {
					new AlertDialog.Builder(PlatformEnquiry.this)
							.setTitle(
									getResources().getString(
											R.string.server_error))
							.setMessage(
									getResources().getString(
											R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new FinishDialogListener())
							.setPositiveButton("Retry",
									new RetryFetchListener()).create().show();
				}
			} catch (Exception e) {
			}
		}
		
		class FinishDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}

		class RetryFetchListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchSchedule();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return fetchTrainSchedule(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showRetryDialog(result);
		}
				
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        stationNames.add("Select Station");
	        progressDialog.setTitle(getResources().getString(
					R.string.loading_data));		
			progressDialog
					.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			showProgress();
	    }
	}


	/**
	 * Shows the ad as soon as it loads, without the focus or resume check used by MealCharge and
	 * PnrStatus.
	 */
	class TrainAdListener implements InterstitialAdListener {

		@Override
		public void onInterstitialDisplayed(Ad ad) {
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
		}

		@Override
		public void onError(Ad ad, AdError adError) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Show the ad
			if (interstitialAd != null && interstitialAd.isAdLoaded())
				interstitialAd.show();
		}

		@Override
		public void onAdClicked(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

	}

	class FinishOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	class RetryNetworkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			fetchSchedule();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes, so the result is set before it.
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.platform_enquiry);
		loadInterstitialAd();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.platform_enquiry));
				
		// Created before any fetch can start, since showProgress and hideProgress use it without a
		// null check.
		progressDialog = new ProgressDialog(this);
		prefs = this.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
				
		stationSpinner = (Spinner) findViewById(R.id.pe_train_stations);
		stationSpinner.setVisibility(View.GONE);
		
		platformLayout = (LinearLayout) findViewById(R.id.platform_details);
		platformLayout.setVisibility(View.GONE);
		
		trainNoField = (AutoCompleteTextView) findViewById(R.id.pe_train_no);
		// Restores the last submitted text so the user can resubmit without retyping.
		trainNoField.setText(prefs.getString("src_platform",""));
		trainNoField.setOnTouchListener(new ClearTextTouchListener());
		StationDatabase dbOperator = new StationDatabase(this);
		try {
			dbOperator.createDatabase();
			dbOperator.openDatabase();
			// Each row's column 4 becomes one suggestion; the adapter is attached only if the
			// whole read succeeds, otherwise the field offers no suggestions.
			Cursor c = dbOperator.getAllTrains();
			try {
				if (c != null) {
					// do-while reads before moving, which assumes getAllTrains returns the
					// cursor already on its first row; an empty cursor would throw here.
					do {
						trainNames.add(c.getString(4));
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
				dbOperator.close();
			}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_dropdown_item_1line,
						trainNames);
				// Suggestions appear after a single typed character.
				trainNoField.setThreshold(1);
				trainNoField.setAdapter(adapter);
			} catch (Exception e) {
				// Closes the database here too, because a throw from createDatabase or
				// openDatabase happens before the inner finally is reached.
				dbOperator.close();
			}
    	
        
    }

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
    
    public void submit_train_no(View v) {
    	// Empty entries and entries without a hyphen start no fetch, but they are still saved to
    	// preferences below.
    	enteredTrain = trainNoField.getText().toString().trim();
    	
    	System.out.println("Coach Name::: "+enteredTrain);
    	if(!(enteredTrain.trim().isEmpty()) && enteredTrain.contains("-")) {
        	
        	// Takes everything after the last hyphen and trims it: "ABC EXPRESS - 12345" gives
        	// "12345".
        	trainNumber = enteredTrain.substring(enteredTrain.lastIndexOf("-")+1, enteredTrain.length()).trim();
        	System.out.println("Coach Number::: "+trainNumber.trim());
        	fetchSchedule();
    	}
    	// Saves the untrimmed field text whether or not a fetch started.
    	prefs.edit().putString("src_platform", trainNoField.getText().toString()).commit();
    }
}

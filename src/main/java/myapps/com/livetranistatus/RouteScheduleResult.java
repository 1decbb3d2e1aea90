/*
 * Downloads a train's route schedule from the Indian Railways website and shows it as a list.
 * onCreate binds the views and calls loadSchedule, which checks for mobile or Wi-Fi connectivity
 * and either asks the user to retry or starts ScheduleLoadTask. The task shows a progress
 * indicator, posts the train name from the intent extra "trainname" on a background thread, and
 * scrapes the schedule table into maps held in the shared scheduleRows list. Back on the UI thread
 * it either binds those rows to a TrainListAdapter or shows a retry/cancel dialog. In every
 * dialog, retry leads back into loadSchedule and cancel into finish().
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteScheduleResult extends BaseActivity{
	
	LinearLayout container;
	ListView resultList;
	AVLoadingIndicatorView progressIndicator;
	
	SharedPreferences prefs;
	Element scheduleTable;
	/**
	 * Filled by the background task and read on the UI thread in showResult; each map can hold the
	 * keys stationname, from and to.
	 */
	List<HashMap<String,String>> scheduleRows;


	
	
	/**
	 * Only mobile and Wi-Fi networks are checked; a null context or a missing ConnectivityManager
	 * yields false.
	 */
	public static final boolean isNetworkAvailable(final Context context) {
	    if (context == null) {
	        return false;
	    } else {
	        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
	        if (connectivityManager == null) {
	            return false;
	        } else {
	            final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            final boolean isMobileConnected = (mobileNetworkInfo == null ? false : mobileNetworkInfo.isConnected());
	            final boolean isWifiConnected = (wifiNetworkInfo == null ? false : wifiNetworkInfo.isConnected());
	            return isMobileConnected || isWifiConnected;
	        }
	    }
	}
	
	@SuppressLint("NewApi")
	public void loadSchedule(){
		if(!isNetworkAvailable(this)){
    			AlertDialog.Builder builder=new AlertDialog.Builder(this);
				// The dialog can't be cancelled, so the user must choose: Yes calls loadSchedule
				// again, which brings this dialog back while still offline, and No closes the
				// screen.
				builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
				.setCancelable(false)
				.setPositiveButton("Yes",new RetryLoadListener())
				.setNegativeButton("No", new CloseScreenListener());
				AlertDialog alert = builder.create();
	    		alert.show();
    		
    	}else{
    		// From Honeycomb on, executeOnExecutor with the thread pool runs this task in parallel
    		// with other AsyncTasks instead of on the serial default; parseSchedule never reads
    		// the parameter array.
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			new ScheduleLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    		}else{
    			new ScheduleLoadTask().execute(new String[0]);
    		}
    	}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainschedule);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
		container = (LinearLayout) findViewById(R.id.ll1);
		resultList = (ListView) findViewById(R.id.list);
		progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

		// This list must exist before loadSchedule starts the task, which appends to it.
		scheduleRows = new ArrayList<HashMap<String,String>>();
		loadSchedule();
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
	
	
	class RetryLoadListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadSchedule();
		}
	}
	
	class CloseScreenListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			RouteScheduleResult.this.finish();
		}
	}
	
	
	
	public class ScheduleLoadTask extends AsyncTask{
		 /**
		  * Set by parseSchedule on the background thread and read in showResult after the
		  * background work completes.
		  */
		 boolean hasError = false;

		 /**
		  * Runs on the background thread via doInBackground and always returns null; the outcome
		  * is passed on through hasError and scheduleRows instead.
		  */
		 protected String parseSchedule(String... params) {
			 Document doc = null;
			 try {
				 // Form POST with a 15 second timeout; any exception here is swallowed and leaves
				 // doc null.
				 doc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
						 .header("Host", "www.indianrail.gov.in")
						 .header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
						 .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						 .header("Accept-Lang_Theme", "en-us,en;q=0.5")
						 .header("Accept-Encoding", "gzip, deflate")
						 .header("Connection", "keep-alive")
						 .header("Content-Type", "application/x-www-form-urlencoded")
						 .referrer("http://www.indianrail.gov.in/train_Schedule.html")
						 .timeout(15000)
						 .data("lccp_trnname",getIntent().getStringExtra("trainname"))
						 .data("getIt", "Get Schedule")
						 .post();
			 } 
			 catch( Exception e){

			 }
			 // A null doc, or a page with no table.table_border_both, makes select or get(0)
			 // throw; the catch below then sets hasError.
			 try{
				 scheduleTable=doc.select("table.table_border_both").get(0);
				 if(scheduleTable!=null){
						Elements scheduleTableRows = scheduleTable.select("tr");
						int counter = 0;
						// the first two rows are table headers
						for(Element row: scheduleTableRows){
							Elements scheduleTableCols = row.select("td");
							if(counter < 2){
								counter++;
								continue;
							}
							// Cells are paired by position: cells 0 and 1 form stationname, cells
							// 2 and 3 form from with cell 3 first, and cells 4 and 5 form to with
							// cell 5 first. For example, "10:00" and "10:05" in cells 2 and 3 give
							// from = "10:05 10:00". Cells past index 5 are ignored, and a short
							// row yields a map without the later keys.
							HashMap<String,String> parsedRow = new HashMap<String,String>();
							String trainNumber = null;
							String previousCell = null;
							int colCounter = 0;
							for(Element col: scheduleTableCols){
								switch(colCounter++){
									case 0:
										trainNumber = col.text();
										break;
									case 1:
										parsedRow.put("stationname", trainNumber+" "+col.text());
										break;
									case 2: 
										previousCell = col.text();
										break;
									case 3:
										parsedRow.put("from", col.text()+" "+previousCell);
										break;
									case 4:
										previousCell = col.text();
										break;
									case 5:
										parsedRow.put("to", col.text()+" "+previousCell);
										break;
								}
							}
							scheduleRows.add(parsedRow);
						}
					}else{
						hasError = true;
					}
			 }
			 catch(Exception e){
				 hasError = true;
			 }
			 return null;
			 
		 }	
			
		 /**
		  * Runs on the UI thread through onPostExecute. The indicator is hidden after either
		  * branch, and any exception while building the dialog or the adapter is swallowed.
		  */
		 protected void showResult(String result) {
			 super.onPostExecute(result);
			 try{
				   if(hasError){
					    // Cancel finishes the activity; Retry calls loadSchedule, which starts a
					    // new task.
					    new AlertDialog.Builder(RouteScheduleResult.this)
					    .setTitle(getResources().getString(R.string.server_error))
					    .setMessage(getResources().getString(R.string.msg_server_error))
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel",new ExitScreenListener())
						.setPositiveButton("Retry",new RetryFetchListener()).create().show();
					}
					else{
						TrainListAdapter adapter = new TrainListAdapter(RouteScheduleResult.this,scheduleRows);
		    			Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
						resultList.setAdapter(adapter);
						Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
					}
					progressIndicator.setVisibility(View.GONE);
			 }
			 catch(Exception e){

			 }
		 }
		 
		 class ExitScreenListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RouteScheduleResult.this.finish();
				}
		 }
		 
		 class RetryFetchListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadSchedule();
				}
		 }

		 @Override
		 protected Object doInBackground(Object... params) {
			 // The cast works because the String[] given to execute or executeOnExecutor is passed
			 // through as the varargs array itself.
			 return parseSchedule((String[])params);
		 }

		 @Override
		 protected void onPostExecute(Object result) {			 
			 showResult((String)result);
		 }
		
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 // Shown on the UI thread before doInBackground starts; showResult hides it again.
			 progressIndicator.setVisibility(View.VISIBLE);
		 }
			
	}
				
}

/*
 * Shows one train's schedule. fetchSchedule checks for a mobile or Wi-Fi connection and then
 * starts ScheduleFetchTask; without one it offers a retry dialog. The task shows the spinner and
 * then, on the UI thread, reads the stored train code, splits it into name and number, and queues
 * a Volley GET for the schedule. ScheduleResponseListener parses the JSON answer into runningDays
 * and scheduleRows, paints the running-day badges and hands the rows to RouteResultAdapter.
 * ScheduleErrorListener hides the spinner and offers retry or exit. onCreateView must run first,
 * since it binds the views, creates scheduleRows and loads the preferences these steps use.
 */
package myapps.com.livetranistatus;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class RouteListFragment extends android.support.v4.app.Fragment {

	/**
	 * Day codes from the last schedule answer, in the order the server sent them; refilled on each
	 * response.
	 */
	ArrayList<String> runningDays=new ArrayList<String>();
	ListView routeList;
	TextView titleView,monView,tueView,wedView,thuView,friView,satView,sunView,liveStatusButton;
	/**
	 * Both start empty and are set only when loadSchedule runs; until then trainCode is the empty
	 * string, and that is what LiveStatusClickListener passes on if pressed early.
	 */
	String trainCode="",trainName="";
	SharedPreferences preferences;
	/**
	 * One map per station with the keys station, arrival, departure, distance, halt, platform and
	 * day. Created once in onCreateView and afterwards only cleared and refilled, so each adapter
	 * built on a response reads this same list.
	 */
	List<HashMap<String, String>> scheduleRows;
	Element element=null;
	AVLoadingIndicatorView progressIndicator;
	String statusText=null;
	/**
	 * Returns true only when the mobile or Wi-Fi network reports connected; a null context or a
	 * missing ConnectivityManager gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null) return false;
		
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		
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
	
	/**
	 * Starts one schedule load. Any exception, for example from getActivity() returning null once
	 * the fragment is detached, ends in the empty catch with neither a dialog nor a request.
	 */
	public void fetchSchedule() {
        try {
            if (isNetworkAvailable(getActivity().getApplicationContext())) {
                // From Honeycomb on, execute() runs tasks one at a time on a shared serial
                // executor, so the thread pool is named to let this task start without queueing
                // behind others; the empty-string argument is never read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new ScheduleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                else
                    new ScheduleFetchTask().execute();
            } else {
                // Offline: a non-cancelable dialog whose Yes button calls fetchSchedule again,
                // repeating this same check, and whose No button finishes the host activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 
                builder.setMessage(getResources().getString(R.string.msg_connect_internet))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new RetryClickListener())
                        .setNegativeButton("No", new ExitClickListener());
                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Exception e) {

        }

    }
 
    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            fetchSchedule();
        }
 
    }
 
    class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    }
    
    /**
     * Works in three stages: onPreExecute shows the spinner, doInBackground delegates to
     * fetchInBackground, and onPostExecute passes that value to loadSchedule on the UI thread,
     * where the Volley request is actually built.
     */
    public class ScheduleFetchTask extends AsyncTask<String, Void,String> {
		boolean busy = false;
        // selects the schedule host used for the request
        boolean useAppspotUrl = false;
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressIndicator.setVisibility(View.VISIBLE);
		}
				
		@Override
		protected String doInBackground(String... params) {
			return fetchInBackground(params);
		}

        /**
         * Returns null, so loadSchedule receives null; loadSchedule never reads its argument.
         */
        protected String fetchInBackground(String... params){
            return null;
        }
				
		@Override
		protected void onPostExecute(String result) {
            loadSchedule(result);
		}

		/**
		 * Reads the preference on every call, so a retry picks up a train chosen since the last
		 * attempt. Volley delivers both listeners on the main thread, which lets them touch the
		 * views directly.
		 */
		protected void loadSchedule(String result) {
			try{
				// The stored value is expected as "name - number"; the part after the last '-'
				// becomes the train number and the part before it the name. A value without '-',
				// such as the default "12963", is the number alone and the name stays empty.
				trainCode = preferences.getString("traincode", "12963");
                System.out.println("ABC:: :: traincode:: " + trainCode);
                trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
                System.out.println("ABC:: :: nameTrain:: " + trainName);
                // For "Sample Mail - 12345" the last '-' is at index 12, so the name is "Sample
                // Mail" and the code is the trimmed text after it, "12345". This must run after
                // the name line, which reads trainCode before it is overwritten.
                trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1, trainCode.length()).trim();
                System.out.println("ABC:: :: Traincode :: " + trainCode);

                // Tag used to cancel the request
                String tag_string_req = "cancelled_obj_req";
                // create the request object
                String requestUrl = useAppspotUrl ? "http://newsatrainschedule.appspot.com/api/newtrainschedule?trainNum=" + trainCode :
                        "http://api.indianrails.in/newtrainschedule?trainNum=" + trainCode;
                System.out.println("ABC:: :: URL:: " + requestUrl);
                // Both URLs take the train number as trainNum; useAppspotUrl starts false, which
                // picks the second one.
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        requestUrl, new ScheduleResponseListener(), new ScheduleErrorListener());

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
            }catch (Exception e) {
				// A failure while building or queueing the request takes the same path as a
				// network error: the spinner is hidden and the retry dialog shown.
				new ScheduleErrorListener().onErrorResponse(new VolleyError(e));
			}
		}
        class ScheduleResponseListener implements Response.Listener<String>{
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray scheduleArray;
                    System.out.println("ABC:: :: response:::::::::::::" + response);

                    JSONObject jsonObject = new JSONObject(response);
                    String days = jsonObject.getString("daysRunning");
                    // Only the part after the first ": " is used, split on single spaces; for
                    // example "Runs: MON WED" gives ["MON", "WED"]. Without ": " the index 1
                    // lookup throws, and the catch below shows the server-error dialog.
                    String[] dayCodes =  days.split(": ")[1].split(" ");
                    // Emptied first, so a retry after a partial parse keeps nothing of the earlier
                    // attempt.
                    runningDays.clear();
                    scheduleRows.clear();
                    for(int i = 0;i < dayCodes.length;i++){
                        runningDays.add(dayCodes[i].trim());
                        System.out.println("ABC:: :: data:::" + runningDays.get(i));
                    }
                    System.out.println("ABC:: :: data.size(background)::: " + runningDays.size());

                    // Every entry must carry all seven fields. getString throws on a missing one,
                    // which leaves the rows added so far in scheduleRows and sends control to the
                    // error dialog.
                    scheduleArray = jsonObject.getJSONArray("scheduleData");
                    for (int i = 0; i < scheduleArray.length(); i++) {
                        JSONObject scheduleObj = (scheduleArray.getJSONObject(i));
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("station", scheduleObj.getString("stationName"));
                        row.put("arrival", scheduleObj.getString("arrivalTime"));
                        row.put("departure", scheduleObj.getString("departureTime"));
                        row.put("distance", scheduleObj.getString("distance"));
                        // The halt column is filled from the avgDelay field.
                        row.put("halt", scheduleObj.getString("avgDelay"));
                        row.put("platform", scheduleObj.getString("platform"));
                        row.put("day", scheduleObj.getString("day"));

                        scheduleRows.add(row);
                    }
                    // The title changes only when the stored value carried a name; for a bare
                    // number the layout's text stays.
                    if(!trainName.equals(""))
                        titleView.setText(trainName + " - " + trainCode);

                    // Matching ignores case, and a code outside MON to SUN matches no branch.
                    // Badges are only ever switched to the green drawable here, never back.
                    for(int i = 0;i < runningDays.size();i++){
                        if(runningDays.get(i).equalsIgnoreCase("MON")){
                            monView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("TUE")){
                            tueView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("WED")){
                            wedView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("THU")){
                            thuView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("FRI")){
                            friView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("SAT")){
                            satView.setBackgroundResource(R.drawable.ovel_green);
                        }else if(runningDays.get(i).equalsIgnoreCase("SUN")){
                            sunView.setBackgroundResource(R.drawable.ovel_green);
                        }
                    }

                    // A fresh adapter is created on every response, over the same scheduleRows
                    // list.
                    RouteResultAdapter adapter = new RouteResultAdapter(getActivity(), scheduleRows);
                    Log.i("BEFORE","<<------------- Before SetAdapter-------------->>");
                    routeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
                    // The spinner is hidden on every exit path: success, and through the error
                    // listener for a failed request or answer.
                    progressIndicator.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Covers a malformed answer as well as any view update that throws, so the
                    // user always ends at the retry dialog.
                    new ScheduleErrorListener().onErrorResponse(new VolleyError(e));
                }

            }
        }
        /**
         * Used by Volley for failed requests and called directly by the catch blocks above. Cancel
         * finishes the activity; Retry calls fetchSchedule, which repeats the connectivity check
         * before loading again.
         */
        class ScheduleErrorListener implements Response.ErrorListener{
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Hidden before the dialog is built, so the spinner goes away even if showing
                    // the dialog then fails inside this try.
                    progressIndicator.setVisibility(View.GONE);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(
                                    getResources().getString(
                                            R.string.server_error))
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel",
                                    new ExitDialogListener())
                            .setPositiveButton("Retry",
                                    new RetryDialogListener()).create().show();

                } catch (Exception e) {

                }
            }
            class ExitDialogListener implements
                    DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }

            class RetryDialogListener implements
                    DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchSchedule();
                }

            }

        }
    }
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_route_list, container, false);
		titleView = (TextView)rootView.findViewById(R.id.trainname);
        monView = (TextView)rootView.findViewById(R.id.mon);
        tueView = (TextView)rootView.findViewById(R.id.tue);
        wedView = (TextView)rootView.findViewById(R.id.wed);
        thuView = (TextView)rootView.findViewById(R.id.thu);
        friView = (TextView)rootView.findViewById(R.id.fri);
        satView = (TextView)rootView.findViewById(R.id.sat);
        sunView = (TextView)rootView.findViewById(R.id.sun);
        liveStatusButton = (TextView)rootView.findViewById(R.id.Live_Status);
        liveStatusButton.setOnClickListener(new LiveStatusClickListener());
		routeList = (ListView)rootView.findViewById(R.id.list);
		progressIndicator = (AVLoadingIndicatorView)rootView.findViewById(R.id.progressBar1);
		// Has to exist before fetchSchedule runs, because the response listener clears and fills
		// it.
		scheduleRows = new ArrayList<HashMap<String, String>>();
		// This is the same preferences file that TrainListAdapter writes "traincode" into.
		preferences = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		// The fetch starts from onCreateView, so each time the view is recreated the schedule is
		// requested again.
		fetchSchedule();
		return rootView;
	}
	
	class LiveStatusClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			

			Intent intent = new Intent(getActivity(), LiveStatusResult.class);
			// Passes only the bare number, as split out by loadSchedule.
			intent.putExtra("src", trainCode);
			startActivity(intent);
		}
	}
	

}

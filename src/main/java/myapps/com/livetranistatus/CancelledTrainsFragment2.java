/*
 * Loads a table of trains for today's date from a web form and shows each train as a row in a
 * list. onCreateView formats the date, binds the views and preferences, creates the list, and then
 * calls checkNetworkAndLoad. That method either sends the POST or shows a dialog: Yes or Retry
 * runs the check again, and No or Cancel finishes the host activity. ResponseListener parses the
 * returned HTML with Jsoup into the shared trainList and the heading, then attaches a new
 * TrainAdapter. Tapping a row's route area saves the train name and number in preferences and
 * opens RouteResult.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CancelledTrainsFragment2 extends android.support.v4.app.Fragment {
	AVLoadingIndicatorView progressBar;
	TextView titleView;
	ListView listView;
	String dateText;
	List<HashMap<String, String>> trainList;
	String trainNo,source,destination,startTime,fromStation,toStation,heading;
	int retryCount=0;
	SharedPreferences prefs;

	/**
	 * Returns true only when the mobile or Wi-Fi network info reports connected; a null context, a
	 * missing connectivity service, or two null infos all give false. No other network type is
	 * queried.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null)
			return false;

		NetworkInfo mobileNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean hasMobile = false, hasWifi = false;

		if (mobileNetInfo != null)
			hasMobile = mobileNetInfo.isConnected();
		if (wifiNetInfo != null)
			hasWifi = wifiNetInfo.isConnected();

		return (hasMobile || hasWifi);
	}
	/**
	 * Every load and retry starts here. The offline dialog is not cancelable, so the user has to
	 * choose Yes, which calls this method again, or No, which finishes the activity.
	 */
	@SuppressLint("NewApi")
	public void checkNetworkAndLoad() {

		if (isNetworkAvailable(getActivity())) {
			fetchCancelledTrains();
		} else {

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new RetryListener())
					.setNegativeButton("No", new FinishListener());
			AlertDialog alert = dialog.create();
			alert.show();

		}

	}
    /**
     * Shows the spinner, then queues the POST on the app-wide Volley queue. The URL is read from
     * the "url2" preference on each call, so a change made by ErrorListener applies to the next
     * retry. Results reach ResponseListener or ErrorListener.
     */
    public void fetchCancelledTrains(){
    	progressBar.setVisibility(View.VISIBLE);

    	// The POST's form fields come from the overridden method below, so dateText
    	// must be set before this runs.
    	com.android.volley.toolbox.StringRequest myReq = new com.android.volley.toolbox.StringRequest(Request.Method.POST,prefs.getString("url2", "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show"),
			            new ResponseListener(), new ErrorListener()){
			    @Override
			   protected Map<String, String> getParams() 
			   {  
			    Map<String, String>  params = new HashMap<String, String>();  			
			    params.put("cancelType", "EPC");
			    // Both date fields get the same dd-MMM-yyyy text, with English month names,
			    // in the device's default time zone.
			    params.put("excpDate", dateText);
			    params.put("excpDateType",dateText);  			    
			    params.put("excpType","EPC");
			    return params;  
			   }
			};
			AppController.getInstance().addToRequestQueue(myReq, "cancelled_obj_req");	
   }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.list_without_toolbar, container, false);
	   
		// The English locale keeps the month as a three-letter English abbreviation on any device
		// language, so the text is a two-digit day, that abbreviation and a four-digit year,
		// separated by dashes.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	    Date now = new Date();
	    dateText = sdfDate.format(now);
	    System.out.println("Date: "+dateText);

		progressBar = (AVLoadingIndicatorView)rootView.findViewById(R.id.progressBar1);
		titleView = (TextView) rootView.findViewById(R.id.title);
		listView = (ListView) rootView.findViewById(R.id.list);
		// The adapter reads the same preferences file name, and "traincode" is written there when
		// a route is tapped.
		prefs = getActivity().getSharedPreferences(
				"digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		// A fresh list is made here; each response clears it before adding its rows.
		trainList = new ArrayList<HashMap<String, String>>();
		// Loading starts from onCreateView, so it runs again each time the fragment's view is
		// recreated.
		checkNetworkAndLoad();		
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * getItem returns the position rather than the map, so rows are read straight from the trains
	 * list by index.
	 */
	public class TrainAdapter extends BaseAdapter {
		List<HashMap<String, String>> trains;
		Context context;
		LayoutInflater inflater;
		SharedPreferences prefs;

		public TrainAdapter(Context context,
				List<HashMap<String, String>> trains) {
			// If setup throws, the stack trace is printed and the fields set after the failure
			// stay null.
			try {
				this.trains = trains;
				this.context = context;
				this.inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.context.getSharedPreferences(
						"digitalapp.livetranistatus.whereismytrain",
						Context.MODE_PRIVATE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return this.trains.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if (view == null) {
				try {
					view = this.inflater.inflate(
							R.layout.traincancelled_row_partially, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		  
			final TextView source = (TextView) view.findViewById(R.id.Source);
			final TextView destination = (TextView) view.findViewById(R.id.Destination);
			final TextView start = (TextView) view.findViewById(R.id.starttime);
			final TextView from = (TextView) view.findViewById(R.id.from);
			final TextView to = (TextView) view.findViewById(R.id.to);
			TextView trainNumber = (TextView) view.findViewById(R.id.trainNumber);
			trainNumber.setText(trains.get(position).get("trainno"));
		
			source.setText(trains.get(position).get("source"));
			destination.setText(trains.get(position).get("dest"));
			start.setText(trains.get(position).get("starttime"));
			// A closing bracket is appended to the from and to station text. A null value under
			// either key throws at concat.
			from.setText(trains.get(position).get("from").concat("]"));
			to.setText(trains.get(position).get("to").concat("]"));
		
			LinearLayout routeLayout = (LinearLayout) view.findViewById(R.id.route);
			routeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent newActivity = new Intent(getActivity(),
							RouteResult.class);

					// "trainno" was built by ResponseListener as span text, a space, then the link
					// text in parentheses. The number is the text before the first space, and the
					// name is everything after it with parentheses removed. For example, "12345
					// (ABC EXP)" gives "12345" and "ABC EXP", stored as "ABC EXP - 12345". With no
					// space, indexOf returns -1 and substring throws.
					String TrainNo = trains.get(position).get("trainno").substring(0, trains.get(position).get("trainno").indexOf(" ")).trim();
					String TrainName = trains.get(position).get("trainno").substring(trains.get(position).get("trainno").indexOf(" ")+1, trains.get(position).get("trainno").length()).replace("(", "").replace(")", "");


					// commit writes synchronously, so the value is saved before startActivity
					// runs.
					prefs.edit().putString("traincode", TrainName+" - "+TrainNo).commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+TrainName+" - "+TrainNo);
					startActivity(newActivity);
				}
			});
			return view;
		}
	}
	class ResponseListener implements com.android.volley.Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			try {
				Document doc = Jsoup.parse(response);
				// Only the first table carrying all three classes is used. If there is none,
				// get(0) throws and the catch block shows the Server Error dialog.
				Elements rows = doc.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr");
				int count =0;
				// Clearing first keeps a retry from appending to the rows of an earlier response.
				trainList.clear();

				// the first row holds the heading, train rows start after the third row
				for(Element row : rows) {
					Elements cells = row.select("td");
					// count is the row index. Row 0's text becomes the heading, rows 1 and 2 are
					// skipped, and each row from index 3 becomes one train map.
					if(count==0)
					{
						heading = row.text();
					}
					  else if(count>2)
						{int cellIndex=0;
						HashMap<String, String> trainMap = new HashMap<String, String>();
						  for(Element cell : cells)
						  {
							// Cell 0 holds the number span, the name link and a route font
							// element. A missing element makes get(0) throw, which aborts the
							// whole parse.
							if(cellIndex==0)
							{ 
					         trainNo= cell.select("span").get(0).text() +" "+ "(" + cell.select("a").get(0).text() + ")";
					         String route = cell.select("font").get(0).text();
					         // Source and destination come from text like "AAA-BBB"; with no dash,
					         // the destination is left blank.
					         String[] sourceDest=route.split("-");
					         source=sourceDest[0];
					         destination=sourceDest.length > 1 ? sourceDest[1] : ""; 
							}
							else
							{
								// Cell 1 and any cell after 3 are ignored. Cell 3 must hold at
								// least two spans, for the from and to stations.
								switch(cellIndex)
								{
								
								case 2:startTime = cell.text();
								
									break;
								case 3:fromStation= cell.select("span").get(0).text();
									 toStation = cell.select("span").get(1).text();
									 break;
								}
							}
							cellIndex++;
						  }
						
						  // These values are fragment fields that are not reset between rows. A
						  // row without a given cell therefore repeats the previous row's value,
						  // or null for the first row.
						  trainMap.put("trainno", trainNo);
						  trainMap.put("source", source);
						  trainMap.put("dest", destination);
						  trainMap.put("starttime", startTime);
						  trainMap.put("from", fromStation);
						  trainMap.put("to", toStation);
						  trainList.add(trainMap);
						}
					  count++;
					}
				titleView.setText(heading);
				// Each response builds a new adapter on the application context and sets it on the
				// list, replacing any earlier one.
				TrainAdapter adapter = new TrainAdapter(getActivity()
						.getApplicationContext(), trainList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);

			}

			catch (Exception ex) {
				// Any failure in parsing or in updating the views lands here. The inner catch
				// discards errors from showing the dialog, for example when the fragment no longer
				// has an activity.
				try {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle("Server Error")
							.setMessage("Server is not responding. Please try again later.")
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new FinishListener())
							.setPositiveButton("Retry", new RetryListener());
					AlertDialog alert = dialog.create();
					alert.show();
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * Rechecks the network and sends the request again.
	 */
	class RetryListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			checkNetworkAndLoad();
		}
	}

	/**
	 * Closes the whole host activity, not only this fragment.
	 */
	class FinishListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getActivity().finish();
		}
	}
	/**
	 * Handles Volley network or HTTP failures with the same dialog as a parse failure, and also
	 * moves the stored URL to the other endpoint.
	 */
	class ErrorListener implements com.android.volley.Response.ErrorListener {
		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			try {
				progressBar.setVisibility(View.GONE);
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle("Server Error")
						.setMessage("Server is not responding. Please try again later.")
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new FinishListener())
						.setPositiveButton("Retry", new RetryListener());
				AlertDialog alert = dialog.create();
				alert.show();
				retryCount++;
				// Each failure flips the stored "url2", which fetchCancelledTrains posts to, between
				// the "q" and "enquiry" endpoints.
				if(!prefs.getString("url2", "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").equals("https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")){
					prefs.edit().putString("url2", "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").commit();
				}else{
					prefs.edit().putString("url2", "https://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show").commit();
				}
			} 
			catch (Exception e) {
			}
		}
	}
}

/*
 * Lists the trains an enquiry page returns for today's date, by posting a form and scraping the
 * HTML table in the reply into a ListView. onCreateView formats the date, binds the views and
 * calls checkNetworkAndLoad, which either queues the Volley POST or shows a retry/exit dialog. The
 * success listener fills trainList and heading from the first matching table and then installs an
 * adapter. The error listener shows a dialog and switches the stored url1 so that the next attempt
 * goes to the other address. Every Retry button leads back through checkNetworkAndLoad.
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class CancelledTrainsFragment extends android.support.v4.app.Fragment {
	
	/**
	 * Default endpoint, used while preferences hold no "url1". The error listener compares against
	 * the same string to decide which address to store next.
	 */
	private static final String url = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC";
	ListView listView; 
	TextView titleView;
	AVLoadingIndicatorView progressBar;
	/**
	 * The parser reuses trainNumber, source, destination and startTime for every row. heading
	 * keeps the text of table row 0. todayDate is set in onCreateView before any request reads it.
	 */
	String trainNumber,source,destination,startTime,todayDate,heading;
	/**
	 * Reassigned on every getView call, so it only refers to the most recently bound row's layout.
	 */
	LinearLayout routeLayout;
	 SharedPreferences preferences;
	int retryCount=0;
	/**
	 * Written by the success listener and passed by reference to each new adapter.
	 */
	List<HashMap<String, String>> trainList;

	public  View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
		ViewGroup root=(ViewGroup)inflater.inflate(R.layout.list_without_toolbar, container,false);
		Date now= new Date();
	
	       // Gives a two-digit day, a three-letter month and a four-digit year, joined by hyphens.
	       // Locale.ENGLISH keeps the month abbreviation in English on any device locale, since
	       // the server receives this text as a form value.
	       SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	       todayDate = sdf.format(now);
	       
		progressBar=(AVLoadingIndicatorView)root.findViewById(R.id.progressBar1);
		titleView=(TextView)root.findViewById(R.id.title);
		listView=(ListView)root.findViewById(R.id.list);
		
		
		 // Same preference file the adapter opens; it holds "url1" and the "traincode" written on
		 // row clicks.
		 preferences = getActivity().getSharedPreferences(
					"digitalapp.livetranistatus.whereismytrain",
					Context.MODE_PRIVATE);
		// Must exist before the load starts, because the success listener clears and refills it.
		trainList=new ArrayList<HashMap<String,String>>();
		// The request is asynchronous, so its listeners update the views after this method has
		// already returned root.
		checkNetworkAndLoad();
	
	return root;
	
	}
	/**
	 * Reports true only when the mobile or Wi-Fi NetworkInfo says it is connected. A null context,
	 * a null manager or other network types all give false.
	 */
	public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        else {
            NetworkInfo mnetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wnetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isMobile = false;
            boolean isWifi = false;
            if (mnetInfo != null)
                isMobile = mnetInfo.isConnected();
            if (wnetInfo != null)
                isWifi = wnetInfo.isConnected();
            return isMobile || isWifi;
        }
    }

	@SuppressLint("NewApi")
	public void checkNetworkAndLoad() {
		if (isNetworkAvailable(getActivity())) {

			requestCancelledTrains();
		} else {
			// The dialog cannot be cancelled, so the user must pick one button. Yes re-runs this
			// check, which may show the dialog again, and No finishes the host activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(
					"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",new RetryClickListener())
					.setNegativeButton("No", new ExitClickListener());
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	class RetryClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			checkNetworkAndLoad();
		}
	}

	class ExitClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getActivity().finish();
		}
	}

	
	
	public void requestCancelledTrains(){
		
		// Hidden again after a successful parse, or when either error dialog is shown.
		progressBar.setVisibility(View.VISIBLE);
		
		// getParams supplies the form fields sent with the POST.
		com.android.volley.toolbox.StringRequest postRequest = new com.android.volley.toolbox.StringRequest(
				Request.Method.POST, preferences.getString("url1", url), 
				new SuccessResponseListener(),
				new ErrorResponseListener()) {
			// Volley calls this while building the POST body, so todayDate is read at send time.
			// Both date fields carry the same formatted value.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("cancelType", "EC");
				hashMap.put("excpDate", todayDate);
				hashMap.put("excpDateType", todayDate);
				hashMap.put("excpType", "EC");

				return hashMap;
			}
		};
		// Queued on the app-wide queue that AppController holds, under this tag.
		AppController.getInstance().addToRequestQueue(postRequest,
				"cancelled_obj_req");
	}
	
	
	/**
	 * Turns the response HTML into one map per train row. Any failure while parsing ends in a
	 * Retry/Cancel dialog.
	 */
	class SuccessResponseListener implements com.android.volley.Response.Listener<String> {
		@Override
		public void onResponse(String response) {

			try {
				org.jsoup.nodes.Document document = Jsoup.parse(response);

				Elements tables = document
						.select("table.table-bordered.table-condensed.table-striped");
				// get(0) throws when no table has all three classes, which sends control to the
				// catch block below.
				Iterator<org.jsoup.nodes.Element> rows = tables.get(0)
						.select("tr").iterator();
				// i only counts the first two rows and stays at 2 from then on.
				int i = 0;
				trainList.clear();
				while (rows.hasNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					org.jsoup.nodes.Element row = rows.next();
					Iterator<org.jsoup.nodes.Element> cells = row.select("td").iterator();

					// row 0 holds the heading, row 1 is skipped, the rest are trains
					if (i == 0) {
						heading = row.text();
						i++;
					} else if (i == 1) {
						i++;
					} else {
						// j is the cell index within the row; only cells 0 and 2 are read.
						int j = 0;

						while (cells.hasNext()) {
							org.jsoup.nodes.Element cell = cells.next();
							if (j == 0) {
								// Built as the first span's text + " (" + the first link's text +
								// ")". For example, span "12345" and link "Express" give "12345
								// (Express)". The adapter later splits this string at its first
								// space.
								trainNumber = cell.select("span").get(0)
										.text()
										+ " ("
										+ cell.select("a").get(0).text()
										+ ")";
								// The third font element's text is split on "-". "AAA-BBB" gives
								// source "AAA" and destination "BBB", text with no hyphen leaves
								// the destination empty, and parts after a second hyphen are
								// dropped.
								String source_dest[] = cell.select("font")
										.get(2).text().split("-");
								source = source_dest[0];
								destination = source_dest.length > 1 ? source_dest[1] : "";
								
							} else if (j == 2) {
								
								startTime = cell.text();
							}

							j++;
						}
						
						// The values come from the shared fields. A row without cell 0 or cell 2
						// therefore repeats the previous row's values, or null for the first train
						// row.
						map.put("trainno", trainNumber);
						map.put("source", source);
						map.put("dest", destination);
						map.put("starttime", startTime);
					
								// Rows are appended to trainList, cleared above for each
								// response.
								trainList.add(map);
							
						
					}
				}

				titleView.setText(heading);
				
				// A new adapter is created on each response but wraps the same trainList instance.
				CancelledTrainsAdapter adapter = new CancelledTrainsAdapter(
						getActivity().getApplicationContext(), trainList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				
				
			} catch (Exception e) {
				// Reached when any parsing step throws, such as a missing table, fewer than three
				// font elements, or no span or link in the first cell.
				System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::" + e.getMessage());

				// Failures while building the dialog are swallowed, for example when getActivity()
				// returns null.
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Server Error Catched")
							.setMessage(
									"Server is not responding. Please try again later.")
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",
									new SuccessExitListener()).setPositiveButton("Retry",
											new SuccessRetryListener()).create().show();
					progressBar.setVisibility(View.GONE);
				}catch(Exception ex){
					
				}
				
			}

		}


		class SuccessExitListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		}
		class SuccessRetryListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkNetworkAndLoad();
			}
		}
	}

	/**
	 * Handles Volley network or HTTP errors. It shows a Retry/Cancel dialog and switches the
	 * endpoint stored for the next request.
	 */
	class ErrorResponseListener implements com.android.volley.Response.ErrorListener {

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			try {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Server Error Response")
						.setMessage(
								"Server is not responding. Please try again later.")
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel",
								new ErrorExitListener()).setPositiveButton("Retry",
										new ErrorRetryListener()).create().show();
				
				progressBar.setVisibility(View.GONE);
				
				// On each failure the stored url1, which the next request posts to, flips between
				// the two addresses; with none stored the fixed url field is in use.
				++retryCount;
				// Trace: with nothing stored, the default "q" address is compared, so the
				// "enquiry" address gets written. On the next failure that stored value differs,
				// so the "q" address is written back. commit() writes synchronously, so a retry
				// reads the new value.
				if (!preferences.getString("url1", url).
						equals("https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")) {
					preferences
							.edit()
							.putString(
									"url1",
									"https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")
							.commit();
				} else {
					preferences
							.edit()
							.putString(
									"url1",
									"https://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC")
							.commit();
				}
				

			} catch (Exception e) {

			}
		}


		class ErrorExitListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		}
		
		class ErrorRetryListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkNetworkAndLoad();
			}
		}
	}




	/**
	 * Binds each train map to a cancelled_row view. Tapping a row's route area stores the train
	 * code and name, then opens RouteResult.
	 */
	public class CancelledTrainsAdapter extends BaseAdapter {
		List<HashMap<String, String>> trains;
		Context context;
		/**
		 * A separate handle on the same preference file as the fragment's field.
		 */
		SharedPreferences preferences;
		LayoutInflater inflater;

		public CancelledTrainsAdapter(Context c,
				List<HashMap<String, String>> trains) {
			try {
				this.trains = trains;
				this.context = c;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				preferences = context.getSharedPreferences(
						"digitalapp.livetranistatus.whereismytrain",
						Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return trains.size();
		}

		@Override
		public Object getItem(int i) {

			return i;
		}

		@Override
		public long getItemId(int i) {

			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// Recycled views skip inflation. A new view is inflated without a parent.
			if (view == null) {
				try {
					view = inflater.inflate(R.layout.cancelled_row, null);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			TextView trainno = (TextView) view.findViewById(R.id.trainNumber);
			TextView source = (TextView) view.findViewById(R.id.Source);
			TextView destination = (TextView) view.findViewById(R.id.Destination);
			TextView starttime = (TextView) view.findViewById(R.id.starttime);
			 routeLayout=(LinearLayout)view.findViewById(R.id.route);
			

			// A fresh listener is attached on every bind, so a recycled view's click uses the
			// position it currently shows.
			routeLayout.setOnClickListener(new View.OnClickListener(){
				
					@Override
					public void onClick(View clicked) {
						Intent  intent=new Intent(getActivity(),RouteResult.class);
						// traincode is the text before the first space and trainname is the rest
						// with its parentheses removed. "12345 (Express)" is stored as "Express -
						// 12345". If the text has no space, indexOf gives -1 and substring throws.
						String traincode=trains.get(position).get("trainno").substring(0, trains.get(position).get("trainno").indexOf(" ")).trim();
						String trainname=trains.get(position).get("trainno").substring(trains.get(position).get("trainno").indexOf(" ")+1, trains.get(position).get("trainno").length()).replace("(", "").replace(")", "");
						preferences.edit().putString("traincode", trainname+" - "+traincode).commit();
						System.out.println("tranin;;;;;;;;;;;;;;"+trainname+" - "+traincode);
						startActivity(intent);
					}
			});
			trainno.setText(trains.get(position).get("trainno"));
			source.setText(trains.get(position).get("source"));
			destination.setText(trains.get(position).get("dest"));
			starttime.setText(trains.get(position).get("starttime"));
			
			

			return view;
		}

	}
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	
	
	
	
	

}

/*
 * Shows the fare for a train journey chosen on earlier screens. onCreate binds the views and opens
 * the shared preferences, then checkNetworkThenLoad either calls fetchFareData or shows a dialog
 * that offers a retry. fetchFareData reads the train, date, class, quota and station values from
 * those preferences, looks up the destination code's full station entry in the bundled station
 * asset, and queues a Volley GET request. The response listener fills the header views and gives
 * the fare types and charges to FareAdapter for the list. Volley or parsing failures raise a
 * server-error dialog: Retry runs checkNetworkThenLoad again and Cancel closes the activity.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class FareQueryResult extends BaseActivity {
	/**
	 * List whose rows come from FareAdapter once a response has been parsed.
	 */
	ListView fareList;
	ArrayList<RelativeLayout> fareRows = new ArrayList<RelativeLayout>();
	/**
	 * Header fields filled from the response; distanceView is hidden again after each successful
	 * load.
	 */
	TextView trainNameView, dateView, fromView, toView,
			distanceView, classView, quotaView;

	String fareSourceText = null, destinationText = null;
	String trainCodeText = null, trainNameText = null;
	Element clusterElement = null;
	String classText = null, quotaText = null, dayText = null, monthText = null, yearText = null;
	ArrayList<TextView> fareTypeViews = new ArrayList<TextView>();
	ArrayList<TextView> fareViews = new ArrayList<TextView>();

	LinearLayout mainLayout;

	/**
	 * Shown when fetchFareData starts, and hidden only by a successful parse or by
	 * FareErrorListener.
	 */
	AVLoadingIndicatorView progressBar;

	/**
	 * Preferences file that supplies every request parameter read in fetchFareData.
	 */
	SharedPreferences prefs;
	/**
	 * Returns true when the mobile or the Wi-Fi network reports connected. A null context, a
	 * missing ConnectivityManager, or neither network connected gives false. Only these two
	 * network types are checked.
	 */
	public static final boolean isNetworkAvailable(Context context) {

		if (context == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		} else {
			boolean isMobile = false, isWifi = false;
			NetworkInfo netMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netMobile != null)
				isMobile = netMobile.isConnected();

			if (netWifi != null)
				isWifi = netWifi.isConnected();

			return isMobile || isWifi;
		}
	}
	/**
	 * Retry button of the offline dialog; the dialog comes back until a connection is found.
	 */
	class RetryListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			checkNetworkThenLoad();
		}
	}
	class CloseListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			FareQueryResult.this.finish();
		}
	}
	/**
	 * Entry point for every first load and reload. The offline dialog is not cancelable, so the
	 * user must choose Yes to check again or No to close the activity.
	 */
	public void checkNetworkThenLoad(){
		if (isNetworkAvailable(this)) {
			fetchFareData();
		}else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FareQueryResult.this);
			alertDialogBuilder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false).setPositiveButton("Yes", new RetryListener()).setNegativeButton("No", new CloseListener());

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	/**
	 * Builds the request from stored preferences and queues it. Any exception before queueing, for
	 * example an empty or non-numeric day or month, is swallowed and no request is sent.
	 */
	public void fetchFareData(){
		try {
			progressBar.setVisibility(View.VISIBLE);


			String trainCode = prefs.getString("traincode", "").trim();
			String trainName = prefs.getString("trainname", "").trim();
			// The name goes into the URL without encoding, so only spaces are escaped: "Rajdhani
			// Express" becomes "Rajdhani%20Express".
			trainName = trainName.replace(" ", "%20");

			String month = "", day = "", date = "";
			// Pads the day to two digits: a stored "5" becomes "05" and "12" stays as it is.
			// parseInt throws on an empty value, which ends in the outer catch.
			if (Integer.parseInt(prefs.getString("day", "")) < 10) {
				day = "0" + prefs.getString("day", "");
			} else {
				day = prefs.getString("day", "");
			}

			if (Integer.parseInt(prefs.getString("month", "")) < 10) {
				month = "0" + prefs.getString("month", "");
			} else {
				month = prefs.getString("month", "");
			}

			// Date sent as dd-mm-yyyy; day 5 and month 3 give "05-03-" followed by the stored
			// year.
			date = day.trim() + "-" + month.trim() + "-"
					+ prefs.getString("year", "").trim();
			String url_source_name = prefs.getString("fare_source_name", "").trim();

			String url_destination_name = null;

			// UTF-8 form encoding, so spaces in the source name become '+'.
			url_source_name = URLEncoder.encode(url_source_name, "utf-8");

			String dstCode = prefs.getString("dstcode","").trim();

			// The buffer is sized from available() and filled by a single read before the JSON is
			// parsed.
			InputStream is = getAssets().open("array_station.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String json = new String(buffer, "UTF-8");

			JSONArray jsonArray=new JSONArray(json);

			// find the full station entry whose code matches the destination code
			String station;
			// Each entry's code is the trimmed text after its last '-', matched against dstCode
			// without regard to case. An entry "Some Station - ABC" yields "ABC". The first match
			// wins. If nothing matches, url_destination_name stays null and string concatenation
			// puts the text "null" into the URL.
			for (int i = 0; i < jsonArray.length(); i++) {
				station = jsonArray.getString(i).substring(jsonArray.getString(i).lastIndexOf("-") + 1, jsonArray.getString(i).length()).trim();
				if (station.equalsIgnoreCase(dstCode)) {
					String dstName = jsonArray.getString(i);
					url_destination_name = URLEncoder.encode(dstName, "utf-8");
					break;
				}
			}

			System.out.println("url_destination_name::: "+url_destination_name);

			// final so the anonymous response listener can show it in classView.
			final String classopt = prefs.getString("classopt", "").trim();
			// Quota is read under the key "quata". Class and quota go into the URL without
			// encoding.
			String quota = prefs.getString("quata", "").trim();


			// Query order: train code and name joined by an encoded " - ", then the date, the
			// encoded source name, the encoded full destination entry, the class and the quota.
			String url = "http://fare-service.example/api/fare?"
					+ "trainNo="
					+ trainCode
					+ "%20-%20"
					+ trainName
					+ "&dt="
					+ date
					+ "&sourceStation="
					+ url_source_name
					+ "&destinationStation="
					+ url_destination_name
					+ "&class="+classopt +"&quota="+quota;
			System.out.println("url::: Fare::" + url);
			// Creating volley request obj
			StringRequest fareRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// Parallel lists: index i of each list comes from the same fareDetail element.
					ArrayList<String> fareType = new ArrayList<String>();
					ArrayList<String> fareCharge = new ArrayList<String>();

					try {


						if(response!=null){

							// A missing "clusterStation" or "fareDetail" array, or a missing
							// field, throws JSONException, which the catch below turns into a
							// server-error dialog.
							JSONObject jsonResponse = new JSONObject(response);
							JSONArray clusterStation =  jsonResponse.getJSONArray("clusterStation");

							String trainNo = "", trainName = "",src = "",dst ="",dtNew = "",qt= "" ;

							// Each element overwrites the same locals, so the header shows the
							// last cluster entry. An empty array leaves every field as "".
							for(int i=0;i<clusterStation.length();i++){
								JSONObject clusterObj = clusterStation.getJSONObject(i);
								trainNo = clusterObj.getString("trainNo");
								trainName = clusterObj.getString("trainName");
								dtNew = clusterObj.getString("dt");
								src = clusterObj.getString("sourceStation");
								dst = clusterObj.getString("destinationStation");
								qt = clusterObj.getString("quota");

							}

							// The body is parsed a second time to read fareDetail; every entry
							// needs both "fareType" and "fare".
							JSONArray fareDetail = (new JSONObject(response)).getJSONArray("fareDetail");
							for(int i=0;i<fareDetail.length();i++){
								JSONObject fareObj = fareDetail.getJSONObject(i);
								fareType.add(fareObj.getString("fareType"));
								fareCharge.add(fareObj.getString("fare"));
							}
							FareAdapter adapter = new FareAdapter(FareQueryResult.this, fareType, fareCharge);


							// trainNameView receives the train number, not the train name.
							trainNameView.setText(trainNo);
							dateView.setText(dtNew);
							fromView.setText(src);
							toView.setText(dst);
							// The text is built from empty strings, and the view is hidden on the
							// next line.
							distanceView.setText(""+""+" Km");
							distanceView.setVisibility(View.GONE);
							classView.setText(classopt);
							quotaView.setText(qt);
							fareList.setAdapter(adapter);
							// Only this branch of the listener hides the indicator. The null-body
							// and exception dialogs do not change it.
							progressBar.setVisibility(View.GONE);

						}else{

							// Dialog for a null body; any exception while building or showing it
							// is ignored.
							try {

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(FareQueryResult.this);
								alertDialog.setTitle(getResources().getString(R.string.server_error))
										.setMessage(getResources().getString(R.string.msg_server_error))
										.setIcon(R.drawable.alert_logo)
										.setNegativeButton("Cancel", new ExitOnCancel())
										.setPositiveButton("Retry", new RetryOnCancel())
										.create().show();
							}catch(Exception e)
							{}


						}

					} catch (final Exception e) {
						// Dialog for a parse failure. Retry checks the network and queues a fresh
						// request.
						try {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(FareQueryResult.this);
							alertDialog.setTitle(getResources().getString(R.string.server_error))
									.setMessage(getResources().getString(R.string.msg_server_error))
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new ExitOnErrorCallback())
									.setPositiveButton("Retry", new RetryOnErrorCallback())
									.create().show();
						}catch (Exception ex){}
					}
				}

				class ExitOnNullResponse implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						FareQueryResult.this.finish();
					}
				}

				class RetryOnNullResponse implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						checkNetworkThenLoad();
					}
				}

				class ExitOnErrorCallback implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						FareQueryResult.this.finish();
					}
				}

				class RetryOnErrorCallback implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						checkNetworkThenLoad();
					}
				}

				class ExitOnRetryFail implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						FareQueryResult.this.finish();
					}
				}

				class RetryOnRetryFail implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						checkNetworkThenLoad();
					}
				}

				class ExitOnCancel implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						FareQueryResult.this.finish();
					}
				}

				class RetryOnCancel implements DialogInterface.OnClickListener {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						checkNetworkThenLoad();
					}
				}
			},new FareErrorListener());

			// Each attempt waits up to 20000 ms. Volley's default retry count and backoff
			// multiplier apply.
			fareRequest.setRetryPolicy(new DefaultRetryPolicy(
					20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(fareRequest, "farequery_obj_req");
		}



		catch (Exception e) {
		}




	}
	/**
	 * Views and prefs must be set before checkNetworkThenLoad, because fetchFareData uses
	 * progressBar and prefs at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.farequeryresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry));
		mainLayout = (LinearLayout) findViewById(R.id.main);
		trainNameView = (TextView) findViewById(R.id.trainname);
		dateView = (TextView) findViewById(R.id.traindate);
		fromView = (TextView) findViewById(R.id.from);
		toView = (TextView) findViewById(R.id.to);
		distanceView = (TextView) findViewById(R.id.dist);
		classView = (TextView) findViewById(R.id.classtv);
		quotaView = (TextView) findViewById(R.id.quotatv);
		fareList = (ListView) findViewById(R.id.fare_list);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		// Same preferences file name that FindTrain writes the date and class values to.
		prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

		checkNetworkThenLoad();


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Volley failure path: shows the server-error dialog and hides the indicator. Exceptions while
	 * doing so are ignored.
	 */
	class FareErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(FareQueryResult.this);
				alertDialog.setTitle(getResources().getString(R.string.server_error))
						.setMessage(getResources().getString(R.string.msg_server_error))
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new CloseOnError())
						.setPositiveButton("Retry", new RetryOnError())
						.create().show();
				progressBar.setVisibility(View.GONE);
			}catch (Exception e){

			}

		}
		class CloseOnError implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FareQueryResult.this.finish();

			}
		}
		class RetryOnError implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkNetworkThenLoad();

			}
		}
	};

	/**
	 * With no fare types it reports one row that shows the no-data string and "Rs. 00".
	 */
	private class FareAdapter extends BaseAdapter {
		private Context context;
		ArrayList<String> fareType = new ArrayList<String>();
		ArrayList<String> fareCharge = new ArrayList<String>();
		private LayoutInflater inflater = null;

		/**
		 * Keeps the given lists as they are. fareCharge needs at least as many entries as
		 * fareType, because getView indexes both by position.
		 */
		public FareAdapter(Context context, ArrayList<String> fareType,
				ArrayList<String> fareCharge) {
			this.context = context;
			this.fareType = fareType;
			this.fareCharge = fareCharge;
		}

		@Override
		public int getCount() {
			// one placeholder row when there is no fare data
			if(fareType.size()<=0){
				return 1;
			}
			return fareType.size();
		}

		/**
		 * getItem returns null and getItemId returns 0 for every position; rows are only rendered,
		 * never looked up.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches a row's two text views in the row's tag.
		 */
		public class FareViewHolder {
			public TextView fareTypeView;
			public TextView fareView;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			FareViewHolder holder;
			// Inflates only when there is no recycled view. The holder set as the tag spares
			// recycled rows a second findViewById.
			if (view == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fare_list_item, null);
				holder = new FareViewHolder();
				holder.fareTypeView = (TextView) view
						.findViewById(R.id.fare_list_faretype);
				holder.fareView = (TextView) view.findViewById(R.id.fare_list_fare);

				view.setTag(holder);

			} else {

				holder = (FareViewHolder) view.getTag();
			}
			// The placeholder row matches getCount's single row for an empty list.
			if(fareType.size()<=0){
				holder.fareTypeView.setText(getResources().getString(R.string.text_no_data));
				holder.fareView.setText("Rs. 00");
			}else{
				holder.fareTypeView.setText(fareType.get(position));
				holder.fareView.setText("Rs. " + fareCharge.get(position));
			}

			return view;
		}
	}

}

/*
 * Fetches a page of rescheduled trains over the network, parses its first bordered table with
 * Jsoup and lists one row per train. onCreate sets up the views and preferences, then
 * showNetworkDialog either starts loadTrainStatus or asks the user to connect. The Volley response
 * goes to ResponseListener, which fills the shared rows list and binds a RescheduledAdapter, while
 * RequestErrorListener switches the stored address before offering a retry. Every Retry or Yes
 * button calls showNetworkDialog again, so the connectivity check always comes before a new
 * request. Tapping a row's route saves that train to preferences, opens RouteResult and shows the
 * interstitial ad if it has loaded.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainRescheduled extends BaseActivity {

	ListView listView;
	/**
	 * Text of the table's first row, shown in titleView after a successful parse.
	 */
	String title;
	TextView titleView;
	LinearLayout routeLayout;
	/**
	 * Shared with the adapter; each response clears it before adding its rows, so a retry after a
	 * partial parse does not repeat them.
	 */
	List<HashMap<String, String>> rows;
	AVLoadingIndicatorView progressBar;
	/**
	 * Opened in onCreate; loadTrainStatus reads the request address from it under "url", and the
	 * error listener rewrites that entry.
	 */
	SharedPreferences prefs;

	/**
	 * trainNumber through rescheduledDate hold the current row's values while parsing; they are
	 * not reset between rows, so a row with fewer cells keeps the previous row's value for any
	 * cell it lacks.
	 */
	String trainNumber;

	String source;
	String destination;

	String delay;
	String startDate;

	String rescheduledDate;



	/**
	 * Returns true only if the mobile or Wi-Fi network reports connected; a null context or
	 * missing connectivity service counts as offline.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobileConnected = false;
		boolean wifiConnected = false;
		if (mobile != null)
			mobileConnected = mobile.isConnected();
		if (wifi != null)
			wifiConnected = wifi.isConnected();
		return mobileConnected || wifiConnected;

	}

	/**
	 * Loading starts at creation; showInterstitialAd displays the ad only once loading has
	 * finished, so a tap before then shows nothing.
	 */
	private void loadInterstitialAd() {

		interstitialAd = new InterstitialAd(TrainRescheduled.this,
				getResources().getString(R.string.fb_inter));
		interstitialAd.loadAd();
	}


	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}

	}

	/**
	 * Loads at once when online; otherwise shows a dialog that back and outside taps cannot
	 * dismiss, whose Yes runs this same check again and whose No closes the activity.
	 */
	@SuppressLint("NewApi")
	public void showNetworkDialog() {

		if (isNetworkAvailable(TrainRescheduled.this)) {
			loadTrainStatus();

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new RetryListener())
					.setNegativeButton("No", new CancelListener());
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}
	}

	int retryCount = 0;

	/**
	 * Posts an empty parameter map to the https address stored in the "url" preference, which the
	 * error listener toggles; with none stored, the "q" address.
	 */
	@SuppressWarnings("ResourceType")
	public void loadTrainStatus() {
		progressBar.setVisibility(View.VISIBLE);

		// Tag under which AppController queues the request.
		String tag_json_obj = "resheduled_obj_req";

		StringRequest myReq = new StringRequest(Request.Method.POST,
				prefs.getString("url", "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER"),
				new ResponseListener(), new RequestErrorListener()) {

			// Sends no form fields; the parameters are all in the address's query string.
			@Override
			protected Map<String, String> getParams() {
				return new HashMap<String, String>();
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(myReq, tag_json_obj);

	}

	/**
	 * Yes runs the connectivity check and the load again.
	 */
	class RetryListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			showNetworkDialog();

		}
	}

	/**
	 * No closes the activity.
	 */
	class CancelListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			finish();

		}
	}

	class ResponseListener implements Response.Listener<String> {

		/**
		 * Any exception while parsing, such as no matching table or a data row missing its span,
		 * link or font, falls to the catch, which hides the progress bar and offers Retry or
		 * Cancel.
		 */
		@Override
		public void onResponse(String response) {
			try {
				Document doc = Jsoup.parse(response);

				Element table = doc.select(
						"table.table-bordered.table-condensed.table-striped")
						.get(0);

				Elements rows = table.select("tr");

				Iterator<Element> rowsIterator = rows.iterator();
				Element row;

				int rowCount = 0;
				TrainRescheduled.this.rows.clear();

				while (rowsIterator.hasNext()) {
					row = rowsIterator.next();

					Iterator<Element> colIterator = row.select("td").iterator();
					Element cell;

					int colCount = 0;

					// Row 0 supplies the title and row 1 is skipped; only rows from index 2 on
					// become list entries.
					if (rowCount == 0) {
						title = row.text();
						rowCount++;
					} else if (rowCount == 1) {
						rowCount++;
					} else {
						HashMap<String, String> map = new HashMap<String, String>();

						while (colIterator.hasNext()) {
							cell = colIterator.next();
							// Cell 0 gives number, name and route, cell 1 is ignored, and cells 2
							// to 4 give start date, rescheduled date and delay; any further cells
							// are read but unused.
							switch (colCount) {
								case 0:
									// train number
									Element trainNo = cell.select("span").get(0);
									Element trainName = cell.select("a").get(0);
									// For example, span text 12345 and link text NAME give "12345
									// (NAME)", the format the adapter later splits at the first
									// space.
									trainNumber = trainNo.text() + " ("
											+ trainName.text() + ")";

									Element route = cell.select("font").get(0);
									String routeText = route.text();
									// A route without "-" leaves the destination blank.
									String[] sourceDest = routeText.split("-");
									// For example, route "AAA-BBB" gives source "AAA" and
									// destination "BBB"; with "AAA-BBB-CCC" the part after the
									// second "-" is dropped.
									source = sourceDest[0];
									destination = sourceDest.length > 1 ? sourceDest[1] : "";

									break;
								case 1:
									break;
								case 2:
									startDate = cell.text();
									break;
								case 3:
									rescheduledDate = cell.text();
									break;
								case 4:
									delay = cell.text();
							}
							colCount++;
						}
						map.put("trainno", trainNumber);
						map.put("source", source);
						map.put("dest", destination);
						map.put("startdate", startDate);
						map.put("reschdate", rescheduledDate);
						map.put("delay", delay);
						TrainRescheduled.this.rows.add(map);
					}
				}
				titleView.setText(title);
				// A new adapter is built on each successful response, over the same shared list.
				RescheduledAdapter adapter = new RescheduledAdapter(
						TrainRescheduled.this, TrainRescheduled.this.rows);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);

			} catch (Exception e) {
				new AlertDialog.Builder(
						TrainRescheduled.this)
						.setTitle(
								getResources().getString(
										R.string.server_error))
						.setMessage(
								getResources().getString(
										R.string.msg_server_error))
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new CancelListener())
						.setPositiveButton("Retry", new RetryListener())
						.create().show();
				progressBar.setVisibility(View.GONE);

			}

		}

		/**
		 * These shadow the activity's listeners of the same names inside ResponseListener and
		 * behave the same way.
		 */
		class RetryListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int which) {
				showNetworkDialog();

			}
		}

		class CancelListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		}

	}

	class RequestErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

			// Any exception here is swallowed; the dialog is already shown and the progress bar
			// hidden before the preference switch runs.
			try {
				new AlertDialog.Builder(
						TrainRescheduled.this)
						.setTitle(
								getResources().getString(
										R.string.server_error))
						.setMessage(
								getResources().getString(
										R.string.msg_server_error))
						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new CancelListener())
						.setPositiveButton("Retry", new RetryListener())
						.create().show();
				progressBar.setVisibility(View.GONE);

				retryCount++;

				// A stored "q" address becomes the "enquiry" one and any other value the "q" one, so
				// each error flips it.
				if (!prefs
						.getString("url",
								"https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER")
						.equals("https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER")) {

					// commit writes synchronously, so the loadTrainStatus reached through Retry
					// reads the new address.
					prefs.edit()
							.putString(
									"url",
									"https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER")
							.commit();
				} else {
					prefs.edit()
							.putString(
									"url",
									"https://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER")
							.commit();
				}

			} catch (Exception e) {
			}

		}

		/**
		 * These shadow the activity's listeners of the same names inside RequestErrorListener and
		 * behave the same way.
		 */
		class CancelListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		}

		class RetryListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int which) {
				showNetworkDialog();

			}
		}
	}

	/**
	 * Binds each row map to a reschuduled_row view; it holds the activity's rows list by
	 * reference, so later clears and adds to that list show through getCount and getView.
	 */
	public class RescheduledAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		/**
		 * Same preference file as the activity's prefs, so the "traincode" written here is also
		 * visible through the activity's prefs.
		 */
		SharedPreferences prefs;
		List<HashMap<String, String>> rows;

		TextView train_no, dest, src, del, start, resch;

		public RescheduledAdapter(Context context,
				List<HashMap<String, String>> rows) {

			try {
				this.rows = rows;
				this.context = context;

				inflater = (LayoutInflater) context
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
			return rows.size();

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when no recycled view is passed; a recycled view is rebound below with
			// the row at position.
			if (v == null) {
				try {
					v = inflater.inflate(R.layout.reschuduled_row, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			train_no = (TextView) v.findViewById(R.id.trainNumber);
			src = (TextView) v.findViewById(R.id.Source);
			dest = (TextView) v.findViewById(R.id.Destination);
			del = (TextView) v.findViewById(R.id.delay);
			resch = (TextView) v.findViewById(R.id.reschdate);
			start = (TextView) v.findViewById(R.id.startdate);
			// routeLayout is the activity's field and is overwritten on each bind; the listener is
			// attached on every bind so a recycled view opens the row it now shows.
			routeLayout = (LinearLayout) v.findViewById(R.id.route);

			routeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrainRescheduled.this,
							RouteResult.class);

					// For "12345 (NAME)" the code is the text before the first space, "12345", and
					// the name is the rest with parentheses removed, "NAME", saved under
					// "traincode" as "NAME - 12345" before RouteResult starts.
					String tcode = rows.get(position)
							.get("trainno").substring(0,
									(rows.get(position).get("trainno"))
											.indexOf(" "));
					tcode = tcode.trim();
					String tname = rows
							.get(position).get("trainno")
							.substring(
									(rows.get(position).get("trainno"))
											.indexOf(" ") + 1,
									rows.get(position).get("trainno").length());

					tname = tname.replace("(", "");
					tname = tname.replace(")", "");

					prefs.edit()
							.putString("traincode", tname + " - " + tcode)
							.commit();

					System.out.println("tranin;;;;;;;;;;;;;;" + tname
							+ " - " + tcode);
					context.startActivity(intent);
					// The ad, if loaded, is shown after RouteResult is started.
					showInterstitialAd();

				}
			});


			train_no.setText(rows.get(position).get("trainno"));
			resch.setText(rows.get(position).get("reschdate"));
			src.setText(rows.get(position).get("source"));
			dest.setText(rows.get(position).get("dest"));
			del.setText(rows.get(position).get("delay"));
			start.setText(rows.get(position).get("startdate"));

			return v;
		}

	}

	/**
	 * Hands RESULT_OK back to the calling activity on back.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview);
		loadInterstitialAd();

		// Status bar colouring needs API 21, hence the version check and the NewApi suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(
				getResources().getString(R.string.train_rescheduled1));

		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list);

		prefs = getSharedPreferences(
				"digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

		// Created before showNetworkDialog, whose load path leads to the response listener
		// clearing and filling it.
		rows = new ArrayList<HashMap<String, String>>();
		showNetworkDialog();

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
	protected void onResume() {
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

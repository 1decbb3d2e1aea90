/*
 * Shows a list of diverted trains scraped from an HTML page. onCreate binds the views and
 * preferences, then checkNetwork either shows a retry dialog or calls fetchDivertedTrains, which
 * posts through the AppController queue to the address stored under "url3".
 * DivertedResponseListener parses the first matching table with Jsoup into one map per train in
 * divertedRows, sets the title and binds a DivertedRowAdapter. ServerErrorListener offers a retry
 * and switches the stored address between two variants. Tapping a row's route area stores that
 * train under the "traincode" preference and opens RouteResult.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainDiverted extends BaseActivity {

	/**
	 * One map per parsed train row, keyed trainno, source, dest, starttime, divertedfrom and
	 * divertedto; created in onCreate and refilled by each successful response.
	 */
	List<HashMap<String, String>> divertedRows;
	ListView divertedList;
	/**
	 * Scratch values for the row being parsed, copied into that row's map once all its columns
	 * have been read.
	 */
	String startTime, source, destination, divertedFrom, divertedTo, trainNo;
	AVLoadingIndicatorView progressBar;
	String header;
	TextView titleView;
	LinearLayout routeLayout;
	int retryCount = 0;
	SharedPreferences prefs;
	/**
	 * Reports a connection only when the mobile or Wi-Fi network says it is connected; a null
	 * context, a missing connectivity service, or both network types being absent all give false.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo mobile = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConnected = mobile == null ? false : mobile.isConnected();
		boolean isWifiConnected = wifi == null ? false : wifi.isConnected();
		return isMobileConnected || isWifiConnected;
	}

	/**
	 * Each call builds a new interstitial for the fb_inter id and starts loading it;
	 * InterstitialListener shows it as soon as it loads, so this call alone leads to an ad being
	 * displayed.
	 */
	private void loadInterstitialAd() {

		interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialListener());
		interstitialAd.loadAd();
	}

	/**
	 * Entry point for the first load and every retry: with no connection it shows a non-cancelable
	 * dialog whose Yes calls back here, so the check repeats, and whose No closes the activity;
	 * otherwise it starts the fetch.
	 */
	@SuppressLint("NewApi") public void checkNetwork() {
		if (!isNetworkAvailable(TrainDiverted.this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(TrainDiverted.this);
			builder.setMessage("Unable to reach network"
					+ "\n\nplease connect your device to internet?")
					.setCancelable(false).setPositiveButton("Yes", new RetryClickListener())
					.setNegativeButton("No", new ExitClickListener());
			AlertDialog connectAlert = builder.create();
			connectAlert.show();
		} else {
			fetchDivertedTrains();
		}
	}

	/**
	 * Shows the spinner and queues a request to the stored MainMenu exception page ("url3"); the
	 * spinner is hidden again only by the response or error listener.
	 */
	public void fetchDivertedTrains() {

		progressBar.setVisibility(View.VISIBLE);
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
				prefs.getString("url3", "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED"),
				new DivertedResponseListener(), new ServerErrorListener()) {

			// The POST sends no form fields; all query parameters are already in the stored URL.
			@Override
			protected Map<String, String> getParams() {
				return new HashMap<String, String>();
			}
		};

		// The request goes into the shared queue under this tag.
		AppController.getInstance().addToRequestQueue(request,
				"cancelled_obj_req");
	}

	/**
	 * Closes the activity when the user declines to connect.
	 */
	class ExitClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	class RetryClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			checkNetwork();

		}

	}

	/**
	 * Parses the response HTML into rows. Any failure during parsing, such as no matching table or
	 * a row without the expected span or font elements, goes to the catch and shows the server
	 * error dialog instead of the list.
	 */
	class DivertedResponseListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			try {

				System.out.println("response:::::::::::::::::::::::::::"
						+ response);
				org.jsoup.nodes.Document document = Jsoup.parse(response);
				// Only tables that carry all three classes match; get(0) throws when none do, and
				// that leads to the catch below.
				Elements tableElements = document
						.select("table.table-bordered.table-condensed.table-striped");

				// select the first table.
				Element divertedTable = tableElements.get(0);
				Elements rows = divertedTable
						.select("tr");
				Iterator<Element> rowIterator = rows.iterator();
				int rowIndex = 0;
				divertedRows.clear();
				while (rowIterator.hasNext()) {
					Element row = rowIterator.next();
					Elements columns = row.select("td");
					Iterator<Element> columnIterator = columns.iterator();
					Element column;
					// row 0 holds the title, rows 1 and 2 are skipped
					if (rowIndex == 0) {
						// The whole text of the first row becomes the title shown above the list.
						header = row.text();
						rowIndex++;
					} else if (rowIndex == 1) {
						rowIndex++;
					} else if (rowIndex == 2) {
						rowIndex++;
					} else {
						// Rows are appended to the shared list, cleared above for each response.
						HashMap<String, String> thisRow = new HashMap<String, String>();
						int columnCount = 0;
						while (columnIterator.hasNext()) {
							column = columnIterator.next();
							// Columns 1 and any past 3 are iterated but not read.
							int columnIndex = columnCount;
							columnCount++;
							switch (columnIndex) {
							case 0: {
								// Column 0 holds the train in its first span and the route in its
								// second font; a route of "A-B" gives source "A" and destination
								// "B", and any part after a second "-" is dropped.
								trainNo = column.select("span").get(0).text();
								String routeText = column.select("font").get(1).text();
								// A route text without "-" leaves the destination blank.
								String[] sourceDest = routeText.split("-");
								source = sourceDest[0];
								destination = sourceDest.length > 1 ? sourceDest[1] : "";
								break;
							}

							case 2: {
								startTime = column.text();
								break;
							}
							case 3: {
								// Column 3 pairs fonts with spans: the first font and first span
								// give the from value, the second pair gives the to value, each as
								// "name [span ]"; for example font "X" with span "Y" gives "X [Y
								// ]".
								divertedFrom = column.select("font").get(0)
										.text()
										+ " ["
										+ column.select("span").get(0).text()
										+ " ]";
								divertedTo = column.select("font").get(1)
										.text()
										+ " ["
										+ column.select("span").get(1).text()
										+ " ]";
								break;
							}

							}
						}
						// Every row map gets all six keys, whichever columns the row contained.
						thisRow.put("trainno", trainNo);
						thisRow.put("source", source);
						thisRow.put("dest", destination);
						thisRow.put("starttime", startTime);
						thisRow.put("divertedfrom", divertedFrom);
						thisRow.put("divertedto", divertedTo);

						divertedRows.add(thisRow);
					}
				}

				// A new adapter is bound on each success, replacing any earlier one.
				titleView.setText(header);
				DivertedRowAdapter trainAdapter = new DivertedRowAdapter(
						TrainDiverted.this, divertedRows);
				divertedList.setAdapter(trainAdapter);
				trainAdapter.notifyDataSetChanged();
				// The spinner is hidden only after the adapter is set; on failure the catch hides
				// it instead.
				progressBar.setVisibility(View.GONE);

			} catch (Exception e) {

				// Any exception from building or showing the error dialog is swallowed here.
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TrainDiverted.this);
					builder.setTitle(
							getResources().getString(
									R.string.server_error))
							.setMessage(
									getResources()
											.getString(
													R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",
									new ResultCancelListener())
							.setPositiveButton("Retry",
									new ResultRetryListener()).create().show();

					progressBar.setVisibility(View.GONE);

				} catch (Exception f) {
				}

			}
		}

		/**
		 * Cancel after a parse failure closes the activity.
		 */
		class ResultCancelListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}

		/**
		 * Retry goes back through checkNetwork, so connectivity is checked again before
		 * refetching.
		 */
		class ResultRetryListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				checkNetwork();

			}
		}
	}

	/**
	 * Handles a failed request by hiding the spinner, offering Retry or Cancel, and switching the
	 * stored "url3" address so that the next attempt uses the other variant.
	 */
	class ServerErrorListener implements com.android.volley.Response.ErrorListener {

		@SuppressLint("WrongConstant")
		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			try {
				progressBar.setVisibility(View.GONE);
				new AlertDialog.Builder(TrainDiverted.this)
						.setTitle(
								getResources().getString(
										R.string.server_error))
						.setMessage(
								getResources().getString(
										R.string.msg_server_error))

						.setIcon(R.drawable.alert_logo)
						.setNegativeButton("Cancel", new ErrorCancelListener())
						.setPositiveButton("Retry", new ErrorRetryListener())
						.create().show();
				retryCount++;
				// The default is the "q" address, so the first failure stores "enquiry" and each
				// later one flips it; the next fetch posts to the stored one.
				if (!prefs
						.getString(
								"url3",
								"https://enquiry.indianrail.gov.in/mntes/q"
										+ "?opt=MainMenu&subOpt=excep&excpType=ED")
						.equals("https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")) {
					// commit writes synchronously, so the new address is stored before a Retry tap
					// can reach fetchDivertedTrains.
					prefs.edit()
							.putString(
									"url3",
									"https://enquiry.indianrail.gov.in/mntes/q?"
											+ "opt=MainMenu&subOpt=excep&excpType=ED")
							.commit();
				} else {
					prefs.edit()
							.putString(
									"url3",
									"https://enquiry.indianrail.gov.in/mntes/enquiry"
											+ "?opt=MainMenu&subOpt=excep&excpType=ED")
							.commit();
				}

			} catch (Exception e) {
			}
		}

		/**
		 * Retry repeats the connectivity check and then refetches from the newly stored address.
		 */
		class ErrorRetryListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				checkNetwork();

			}
		}

		class ErrorCancelListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}

	}

	/**
	 * Back reports RESULT_OK to the caller before closing.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Views, prefs and divertedRows must all exist before checkNetwork runs, because the fetch and
	 * its listeners use every one of them.
	 */
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		loadInterstitialAd();
		// Status bar colouring uses calls that exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(
					this, R.color.primary_dark));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Apply the Toolbar
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.train_diverted1));
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.title);
		divertedList = (ListView) findViewById(R.id.list);
		prefs = getSharedPreferences(
				"digitalapp.livetranistatus.whereismytrain",
				Context.MODE_PRIVATE);

		divertedRows = new ArrayList<HashMap<String, String>>();

		checkNetwork();
	}

	/**
	 * Binds each row map to a diverted_row view. It reads the list it was given directly, so it
	 * shows the shared divertedRows.
	 */
	public class DivertedRowAdapter extends BaseAdapter {

		Context context;
		SharedPreferences prefs;
		LayoutInflater inflater;
		List<HashMap<String, String>> rows;

		public DivertedRowAdapter(Context context,
				List<HashMap<String, String>> rows) {
			try {

				this.rows = rows;
				this.context = context;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Uses the same preference file name as the activity, so the traincode written on
				// a tap lands in that file.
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled view is reused; only a null one is inflated.
			if (view == null) {
				try {
					view = inflater.inflate(R.layout.diverted_row, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			TextView train = (TextView) view.findViewById(R.id.trainNumber);
			TextView source = (TextView) view.findViewById(R.id.Source);
			TextView dest = (TextView) view.findViewById(R.id.Destination);
			TextView starttime = (TextView) view
					.findViewById(R.id.starttime);
			TextView divertedfrom = (TextView) view
					.findViewById(R.id.divertedfrom);
			TextView divertedto = (TextView) view
					.findViewById(R.id.divertedto);
			routeLayout = (LinearLayout) view.findViewById(R.id.route);
			// The listener is replaced on every bind and captures that bind's position, so a
			// recycled view always opens the route of the row it currently shows.
			routeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrainDiverted.this,
							RouteResult.class);
					// "trainno" is split at its first space: the part before it is trainNumber,
					// the rest with brackets removed is trainName; e.g. "A [B]" gives trainNumber
					// "A" and trainName "B". A value without a space makes indexOf return -1 and
					// substring throw.
					String trainNumber = rows.get(position).get("trainno")
							.substring(
									0,
									rows.get(position)
											.get("trainno")
											.indexOf(" ")).trim(), trainName = rows
							.get(position)
							.get("trainno")
							.substring(
									rows.get(position)
											.get("trainno")
											.indexOf(" ") + 1,
									rows.get(position).get("trainno")
											.length())
							.replace("[", "").replace("]", "");
					// Stored as "name - number", so trainNumber "A" and trainName "B" become "B -
					// A"; commit finishes before RouteResult is started.
					prefs.edit()
							.putString("traincode",
									trainName + " - " + trainNumber)
							.commit();
					System.out.println("tranin;;;;;;;;;;;;;;"
							+ trainName + " - " + trainNumber);
					startActivity(intent);
					// A new interstitial is loaded, and then shown, on each tap.
					loadInterstitialAd();
				}
			});
			train.setText(rows.get(position).get("trainno"));
			source.setText(rows.get(position).get("source"));
			dest.setText(rows.get(position).get("dest"));
			starttime.setText(rows.get(position).get("starttime"));
			divertedfrom.setText(rows.get(position).get("divertedfrom"));
			divertedto.setText(rows.get(position).get("divertedto"));
			return view;
		}
	}

	/**
	 * Only onAdLoaded acts, showing the ad once it has loaded; load errors and the other events
	 * are ignored.
	 */
	class InterstitialListener implements InterstitialAdListener {

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onAdLoaded(Ad ad) {
			if (interstitialAd != null && interstitialAd.isAdLoaded())
				interstitialAd.show();

		}

		@Override
		public void onError(Ad ad, AdError error) {

		}

		@Override
		public void onInterstitialDismissed(Ad ad) {

		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {

		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

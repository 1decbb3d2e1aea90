/*
 * Shows trains running between two stations. It reads the stations from the launching intent and a
 * date from shared preferences, then fetches a JSON train list on a background task and fills a
 * ListView from it. onCreate binds views and prepares trainList before it calls loadTrains.
 * loadTrains checks connectivity and starts FetchTrainsTask, whose background step appends one map
 * per train to trainList. On success the UI step builds the adapter and attaches the sort popup
 * and the search watcher; on failure it offers a retry. Sorting reorders trainList in place and
 * pushes it back to the adapter.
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
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns trainList, the adapter and the stored day and month; FetchTrainsTask, the
 * dialogs and the sort menu all read or change these shared fields.
 */
public class Trainresult extends AppCompatActivity  implements PopupMenu.OnMenuItemClickListener {
	int retryCount = 0;
	ListView listView;
	String fromStation, toStation;
	TrainResultAdapter adapter;
	List<HashMap<String, String>> trainList;
	LinearLayout filterLayout;
	TextInputEditText searchField;
	AVLoadingIndicatorView progressIndicator;
	ArrayList<ArrayList<String>> fareRows;
	TextView fromView, toView;
	LinearLayout innerLayout;
	int month;
	SharedPreferences preferences;
	int day;
    private InterstitialAd interstitialAd;

    View contentView;

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected; a null context,
	 * a missing service or a missing network entry counts as not connected.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null) {
			return false;
		} else {
			NetworkInfo ntwk = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo ntwkWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isMobile = false, isWifi = false;
			if (ntwk != null)
				isMobile = ntwk.isConnected();
			if (ntwkWifi != null)
				isWifi = ntwkWifi.isConnected();
			return isMobile || isWifi;
		}
	}

    /**
     * Starts an asynchronous interstitial load in onCreate, so by the time showInterstitialAd runs
     * the ad may or may not be ready.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only once it has finished loading; before that, or if loading never started,
     * the call does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Entry point for each load attempt, called from onCreate and from both retry buttons. With no
     * connection it shows a non-cancelable dialog whose "Yes" calls this method again and whose
     * "No" closes the activity.
     */
    @SuppressLint("NewApi")
	public void loadTrains() {
		if (!isNetworkAvailable(this)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set dialog message
			alertDialogBuilder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new RetryListener())
					.setNegativeButton("No", new ExitListener());

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

		}

		else {
			// run on the shared thread pool where available
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The single empty string is never read, because fetchTrainData builds its URL
				// from fromStation and toStation.
				new FetchTrainsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
			} else {
				new FetchTrainsTask().execute(new String[0]);
			}

		}
	}

	/**
	 * Retry from the no-network dialog; calling loadTrains again repeats the connectivity check,
	 * so the dialog comes back until a network is up.
	 */
	class RetryListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadTrains();
		}
	}

	/**
	 * Leaving the no-network dialog closes the activity with no results.
	 */
	class ExitListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * Background load. fetchTrainData runs off the UI thread and appends to trainList, and
	 * showResults runs on the UI thread afterwards and decides between the list and the error
	 * dialog from the failed flag.
	 */
	public class FetchTrainsTask extends AsyncTask {
		/**
		 * Set by any fetch or parse exception; showResults then shows the error dialog instead of
		 * the list.
		 */
		boolean failed = false;
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		/**
		 * Picks which of the two fixed endpoints fetchTrainData calls.
		 */
		boolean usePrimaryServer = true;
		JSONObject jsonResponse = null;

		/**
		 * Fetches and parses the train list. Each train becomes a HashMap of strings that the
		 * adapter and TrainComparator read by key. When isDataFetchingEnabled is false nothing is
		 * fetched and failed stays false, so showResults shows an empty list.
		 */
		protected String fetchTrainData(String... urls) {
			if (isDataFetchingEnabled()) {
				// The station codes set in onCreate are appended as query parameters.
				String url = usePrimaryServer ? "http://api.indianrails.in/findtrains?fromStation=" + fromStation + "&toStation=" + toStation : "http://backup-server.example/api/findtrains?fromStation="
						+ fromStation + "&toStation=" + toStation;
				Log.e("data-==", "url   " + url);
				String content = new HttpFetcher().fetchContent(url);
				Log.e("data-==", " json  " + content);
				// A null body marks the load failed without parsing.
				if (content != null) {
					try {
						// Fetch data from json...
						try {
							// If the body is not JSON, jsonResponse stays null and the next lookup
							// throws; the outer catch then marks the load failed.
							jsonResponse = new JSONObject(content);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONArray jsonArray = null;
						try {
							jsonArray = jsonResponse.getJSONArray("trainData");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Trains are processed in response order, and the maps are added to
						// trainList in that same order.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = null;
							try {
								object = jsonArray.getJSONObject(i);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							ArrayList<String> fares = new ArrayList<String>();
							HashMap<String, String> hashMap = new HashMap<String, String>();
							ArrayList<String> list = new ArrayList<String>();
							// Get train name (Station name)
							String train_name = null;
							try {
								train_name = object.getString("trainName");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Departure Time
							String departure_time = null;
							try {
								departure_time = object.getString("departureTime");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Arrival Time
							String arrivel_time = null;
							try {
								arrivel_time = object.getString("arrivalTime");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Travel Time
							String travel_time = null;
							try {
								travel_time = object.getString("duration");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Train code
							String train_code = null;
							try {
								train_code = object.getString("trainNumber");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get source station
							try {
								object.getString("originStation").substring(0, object.getString("originStation").indexOf("("));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get destination station
							try {
								object.getString("destinationStation").substring(0, object.getString("destinationStation").indexOf("("));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get source station code
							String srcCode = null;
							try {
								// Takes the text between the parentheses of the station field,
								// e.g. "CITY (CTY)" gives "CTY"; a field without parentheses
								// throws and is caught by the outer handler.
								srcCode = object.getString("originStation").substring(object.getString("originStation").indexOf("(") + 1, object.getString("originStation").indexOf(")"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get destination station code
							String dstCode = null;
							try {
								dstCode = object.getString("destinationStation").substring(object.getString("destinationStation").indexOf("(") + 1, object.getString("destinationStation").indexOf(")"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get days of week
							String days_of_week = null;
							try {
								days_of_week = object.getString("daysOfWeek");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get classes
							String classes = null;
							try {
								classes = object.getString("classes");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Distance
							String distance = null;
							try {
								distance = object.getString("distance");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Train type
							try {
								object.getString("trainType");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Average Speed
							String speed = null;
							try {
								speed = object.getString("avgSpeed");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Get Pantry
							String pantry = null;
							try {
								pantry = object.getString("pantry");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							hashMap.put("speed", speed);
							hashMap.put("distance", distance);
							hashMap.put("time", travel_time);
							hashMap.put("pantry", pantry);

							// Get fares
							JSONArray jsonFareArray = null;
							try {
								jsonFareArray = object.getJSONArray("fares");
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							// A missing "fares" array throws outside the inner try, so the outer
							// catch ends the whole loop and no later trains are parsed.
							for (int j = 0; j < jsonFareArray.length(); j++) {
								try {
									fares.add(jsonFareArray.getString(j));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Any exception from here on fails only this train's map; the loop
							// then moves on to the next train, but failed is already set.
							try {

								int runDay = day;
								int runMonth = month;
								// The lookahead regex splits into single characters, e.g.
								// "1000010" gives seven entries, index 0 being Monday and index 6
								// Sunday.
								String daysOfWeek[] = days_of_week.split("(?!^)");

								int pickedWeekday = -1;
								// A missing "day" extra throws here and is caught below, marking
								// the load failed.
								if (!getIntent().getStringExtra("day").equals("ZZ")) {
									String date = getIntent().getStringExtra("day");
									String pickedMonth = getIntent().getStringExtra("month");
									String year = getIntent().getStringExtra("year");

									Calendar calender = Calendar.getInstance();

									// Calendar months are zero-based, so the picked month is
									// reduced by one; pickedWeekday then uses Calendar numbering,
									// Sunday 1 through Saturday 7.
									calender.set(Integer.parseInt(year), Integer.parseInt(pickedMonth) - 1,
											Integer.parseInt(date));
									pickedWeekday = calender.get(Calendar.DAY_OF_WEEK);
								}

								// Getting "runOn" days from current day ...
								int storedYear = Integer.parseInt(preferences.getString("year", ""));
								int storedMonth = Integer.parseInt(preferences.getString("month", ""));
								int storedDay = Integer.parseInt(preferences.getString("day", ""));
								// maxDay is the length of the stored month, e.g. 28 for month 2 of
								// a non-leap year, and bounds the day rollover below.
								Calendar cal = new GregorianCalendar(storedYear, storedMonth - 1, storedDay);
								// Today's weekday comes from the device clock in US English, so
								// the abbreviations below match whatever the device language is.
								String todayName = new SimpleDateFormat("E", Locale.US).format(new Date());
								int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
								int currentDay;
								// Maps the weekday to the same Monday-first index used by
								// daysOfWeek; any name other than Mon to Sat, which is Sunday,
								// becomes 6.
								if ("Mon".equalsIgnoreCase(todayName)) {
									currentDay = 0;
								} else if ("Tue".equalsIgnoreCase(todayName)) {
									currentDay = 1;
								} else if ("Wed".equalsIgnoreCase(todayName)) {
									currentDay = 2;
								} else if ("Thu".equalsIgnoreCase(todayName)) {
									currentDay = 3;
								} else if ("Fri".equalsIgnoreCase(todayName)) {
									currentDay = 4;
								} else if ("Sat".equalsIgnoreCase(todayName)) {
									currentDay = 5;
								} else {
									currentDay = 6;

								}
								boolean isMatch = false;
								// Bounded by the string length, so a shorter schedule leaves the
								// later weekday keys unset.
								for (int j = 0; j < daysOfWeek.length; j++) {

									// Case j tests Calendar weekday j + 2, with Sunday (case 6)
									// testing 1. pickedWeekday stays -1 when "ZZ" is passed, so
									// isMatch stays false. Each weekday key gets "green" when the
									// train runs that day and "red" otherwise.
									switch (j) {
									case 0: // Monday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 2) {
												isMatch = true;
											}

											hashMap.put("Mon", "green");

										}

										else
											hashMap.put("Mon", "red");

										break;
									case 1: // Tuesday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 3) {
												isMatch = true;
											}
											hashMap.put("Tue", "green");

										}

										else
											hashMap.put("Tue", "red");

										break;
									case 2: // Wednesday

										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 4) {
												isMatch = true;
											}
											hashMap.put("Wed", "green");
										}

										else
											hashMap.put("Wed", "red");
										break;
									case 3: // Thursday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 5) {
												isMatch = true;
											}
											hashMap.put("Thu", "green");
										}

										else
											hashMap.put("Thu", "red");
										break;
									case 4: // Friday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 6) {
												isMatch = true;
											}
											hashMap.put("Fri", "green");
										}

										else
											hashMap.put("Fri", "red");
										break;
									case 5: // Saturday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 7) {
												isMatch = true;
											}
											hashMap.put("Sat", "green");
										}

										else
											hashMap.put("Sat", "red");
										break;
									case 6: // Sunday
										if (!daysOfWeek[j].equals("0")) {
											if (pickedWeekday == 1) {
												isMatch = true;
											}
											hashMap.put("Sun", "green");
										}

										else
											hashMap.put("Sun", "red");
										break;
									}

								}

								// classes(AC1road, AC2road, AC3road, EC3road,
								// ACChairCar, SlClass, FirstClass,
								// SecondSeating)
								String arr[] = classes.split("(?!^)");
								// Always reads eight flags, so a classes string shorter than eight
								// characters throws and marks the load failed; e.g. "00100100"
								// gives class "THIRD AC,SLEEPER CLASS".
								for (int j = 0; j < 8; j++) {

									switch (j) {
									case 0: // AC1road
										if (!arr[j].equals("0")) {
											hashMap.put("color_1a", "green");
											list.add("FIRST AC");
										} else

											hashMap.put("color_1a", "red");

										break;
									case 1: // AC2road
										if (!arr[j].equals("0")) {
											hashMap.put("color_2a", "green");
											list.add("SECOND AC");
										} else

											hashMap.put("color_2a", "red");

										break;
									case 2: // AC3road

										if (!arr[j].equals("0")) {
											hashMap.put("color_3a", "green");
											list.add("THIRD AC");
										} else

											hashMap.put("color_3a", "red");
										break;
									case 3: // EC3road
										if (!arr[j].equals("0")) {
											hashMap.put("color_3e", "green");
											list.add("3 AC ECONOMY");
										} else

											hashMap.put("color_3e", "red");
										break;
									case 4: // ACChairCar
										if (!arr[j].equals("0")) {
											hashMap.put("color_cc", "green");
											list.add("AC CHAIR CAR");
										} else

											hashMap.put("color_cc", "red");
										break;
									case 5: // SlClass
										if (!arr[j].equals("0")) {
											hashMap.put("color_sl", "green");
											list.add("SLEEPER CLASS");
										} else

											hashMap.put("color_sl", "red");
										break;
									case 6: // FirstClass
										if (!arr[j].equals("0")) {
											hashMap.put("color_fc", "green");
											list.add("FIRST CLASS");
										} else

											hashMap.put("color_fc", "red");
										break;
									case 7: // SecondSeating
										if (!arr[j].equals("0")) {
											hashMap.put("color_2s", "green");
											list.add("SECOND SEATING");
										} else

											hashMap.put("color_2s", "red");
										break;

									}

								}

								if (getIntent().getStringExtra("day")
										.equals("ZZ")) {
									// With no date picked and the train not running today, runDay is
									// advanced a day at a time to the next running weekday. When the month
									// ends, runDay restarts at 1 and runMonth grows by one; e.g. day
									// 30 in a 30-day month becomes day 1 of the next month.
									if (daysOfWeek[currentDay].equalsIgnoreCase("0")) {
										boolean status = false;
										// Each checked day adds one to runDay, the running day
										// included. E.g. today Wednesday (2) with schedule
										// "1000010": index 3 and 4 are "0" and index 5 is "1", so
										// runDay grows by 3, from Wednesday to Saturday.
										for (int j = currentDay + 1; j <= 6; j++) {
											System.out
													.println("1st for:::::::::::::::::::"
															+ todayName);
											if (daysOfWeek[j].equalsIgnoreCase("1")) {
												System.out
														.println("1st if");
												runDay++;
												if (runDay > maxDay) {
													runMonth++;

													runDay = 1;
												}
												status = true;
												break;
											} else {
												System.out
														.println("1st else");
												runDay++;
												if (runDay > maxDay) {
													runMonth++;

													runDay = 1;
												}

											}
										}
										// Only when no running day was found after today is the
										// start of the week scanned, from Monday on.
										if (!status) {
											// Wrap-around example: today Saturday (5), schedule
											// "1000000": the first loop adds 1 for Sunday, then
											// this loop adds 1 for Monday and stops, so runDay
											// moves by 2.
											for (int j = 0; j < currentDay; j++) {

												if (daysOfWeek[j].equalsIgnoreCase("1")) {
													System.out
															.println("2st else");
													runDay++;
													if (runDay > maxDay) {
														runMonth++;

														runDay = 1;
													}
													break;

												} else {
													System.out
															.println("2st if");
													runDay++;
													if (runDay > maxDay) {
														runMonth++;

														runDay = 1;
													}

												}
											}
										}
									} else {
										// The train runs today, so the stored date is used
										// unchanged.
										runDay = day;
										runMonth = month;

									}
								} else {
									// With a date given, the stored day and month are used, not
									// the date taken from the intent.
									runDay = day;
									runMonth = month;

								}

								hashMap.put("stationname", train_name);
								hashMap.put("departure", departure_time);
								hashMap.put("arrivel", arrivel_time);
								travel_time.split(".");
								hashMap.put("travel", travel_time);
								hashMap.put("traincode", train_code);
								hashMap.put("srccode", srcCode);
								hashMap.put("dstcode", dstCode);
								hashMap.put("date", String.valueOf(runDay));
								// Normalizes a month that rolled past December, e.g. runMonth 13
								// gives month 1 and year storedYear + 1, while runMonth 12 stays
								// 12 in the same year.
								hashMap.put("month", String.valueOf((runMonth - 1) % 12 + 1));
								hashMap.put("year", String.valueOf(storedYear + (runMonth - 1) / 12));

								// Fares and class names are stored as comma-joined strings, since
								// the map holds only strings.
								hashMap.put("fares", TextUtils.join(",", fares));
								hashMap.put("class", TextUtils.join(",", list));

                                // With a date given, only trains that run on that weekday are
                                // kept; with "ZZ" every parsed train is kept.
                                if (isMatch && !getIntent().getStringExtra("day").equals("ZZ")) {
                                    trainList.add(hashMap);
                                }
                                if (getIntent().getStringExtra("day").equals("ZZ")) {
                                    trainList.add(hashMap);
                                }

							} catch (Exception e) {
								// One bad train marks the whole load failed, even though earlier
								// and later maps may already be in trainList.
								failed = true;

							}

						}
					} catch (Exception e) {
						failed = true;
					}
				} else {
					failed = true;
				}
			}

			// The result is always null; showResults works from failed and trainList instead.
			return null;
		}

		/**
		 * Runs on the UI thread after the fetch.
		 */
		protected void showResults(String result) {
			super.onPostExecute(result);
			try {
				// Retry from this dialog empties trainList before it starts a new task.
				if (failed) {
					new AlertDialog.Builder(Trainresult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new ErrorCancelListener()).setPositiveButton("Retry", new ErrorRetryListener()).create().show();
				} else {

					FragmentManager fragmentManager = getSupportFragmentManager();
					// The adapter receives trainList itself, so sorting the list in
					// onMenuItemClick reorders the same data the adapter holds.
					adapter = new TrainResultAdapter(Trainresult.this, trainList, fragmentManager);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
					// Sort train list...

                    filterLayout.setOnClickListener(new PopupMenuClickListener());
                    searchField.addTextChangedListener(new SearchTextWatcher());

				}

			} catch (Exception e) {

			}

			// Reached after either outcome, and also after the catch, so the indicator always
			// hides.
			progressIndicator.setVisibility(View.GONE);

		}

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResults((String) result);
		}

		/**
		 * fetchTrainData only appends to trainList, so without the clear a retry would add a
		 * second copy of any trains already parsed.
		 */
		class ErrorRetryListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				trainList.clear();
				loadTrains();
			}
		}

		/**
		 * Cancel on the server error dialog closes the activity.
		 */
		class ErrorCancelListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}

        /**
         * The passed strings go through to fetchTrainData, which ignores them.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchTrainData((String[]) params);
        }

        /**
         * Filters the list on each keystroke with the trimmed, lower-cased text; any exception
         * from the adapter is swallowed, so typing never crashes the screen.
         */
        class SearchTextWatcher implements TextWatcher {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String text = searchField.getText().toString().trim().toLowerCase();
                    if (adapter != null) {
                        adapter.filter(text);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        /**
         * Opens the sort menu anchored on the filter view and sends item clicks to the activity's
         * onMenuItemClick.
         */
        class PopupMenuClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(Trainresult.this, v);
                popupMenu.setOnMenuItemClickListener(Trainresult.this);
                popupMenu.inflate(R.menu.popup_menu);
                popupMenu.show();
            }
        }
	}

	/**
	 * Opens the "railway_app" file only when preferences is still null; once onCreate has set
	 * preferences, this returns that object, so the data-fetching flag is read from the file
	 * opened there.
	 */
	public SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = getSharedPreferences("railway_app", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * When the key is absent, isDataFetchingEnabled treats fetching as enabled.
	 */
	public String dataFetchingKey = "data_fetching";

	public boolean isDataFetchingEnabled() {
		return getPreferences().getBoolean(dataFetchingKey, true);
	}

    /**
     * Shows the interstitial, if loaded, before normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    /**
     * Views and the progress indicator are bound before loadTrains, because the task uses them in
     * onPreExecute and showResults. If the stored day or month is missing or not a number,
     * parseInt throws, the empty catch skips loadTrains, and the screen stays empty.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_results));
        filterLayout = (LinearLayout) findViewById(R.id.filter_ll);
		searchField = (TextInputEditText) findViewById(R.id.search_et);
        contentView = findViewById(android.R.id.content);
        loadInterstitialAd();

		fromView = (TextView) findViewById(R.id.from);
		toView = (TextView) findViewById(R.id.to);
		innerLayout = (LinearLayout) findViewById(R.id.ll1);

		listView = (ListView) findViewById(R.id.list);

		// Getting value from previous...
		try {
			// Display names are the text before the first "-", e.g. "CITY - CTY" shows "CITY";
			// without a "-", substring throws and the catch shows the whole trimmed value.
			fromView.setText(getIntent().getStringExtra("src").substring(0, getIntent().getStringExtra("src").indexOf("-")).trim());
			toView.setText(getIntent().getStringExtra("dst").substring(0, getIntent().getStringExtra("dst").indexOf("-")).trim());

		} catch (Exception e1) {
			fromView.setText(getIntent().getStringExtra("src").trim());
			toView.setText(getIntent().getStringExtra("dst").trim());
		}
		progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		fromStation = getIntent().getStringExtra("src");
		toStation = getIntent().getStringExtra("dst");

		try {
			String fromStationfare = fromStation;
			String toStationfare = toStation;
			// Query values are the text after the first "-", e.g. "CITY - CTY" gives "CTY"; with
			// no "-", indexOf gives -1 and the whole trimmed string is kept.
			fromStation = fromStation.substring(fromStation.indexOf("-") + 1, fromStation.length()).trim();
			toStation = toStation.substring(toStation.indexOf("-") + 1, toStation.length()).trim();

			// Assigned before loadTrains because fetchTrainData reads the stored year, month and
			// day from this same object.
			preferences = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

			// commit writes synchronously, so the saved value is stored before this method
			// returns.
			preferences.edit().putString("fare_source_name", fromStationfare).commit();

			day = Integer.parseInt(preferences.getString("day", ""));
			month = Integer.parseInt(preferences.getString("month", ""));
			System.out.println("Date: " + day + "Month: " + month);

			// trainList must exist before loadTrains, since the background task appends to it.
			trainList = new ArrayList<HashMap<String, String>>();
			fareRows = new ArrayList<ArrayList<String>>();
			loadTrains();

		} catch (Exception e) {
		}

	}

	/**
	 * Comparator to sort the list by the given key
	 * 
	 */

	private class TrainComparator implements Comparator {
		/**
		 * Map key whose values decide the order, e.g. "distance" or "departure".
		 */
		private final String key;

		/**
		 * Constructor.
		 *
		 */
		public TrainComparator(String key) {
			this.key = key;
		}

		/**
		 * Compares numbers by value, so "20" sorts before "100"; other values (times like "17:00")
		 * compare as strings. A missing key gives null and throws.
		 */
		public int compareRows(HashMap<String, String> one, HashMap<String, String> two) {
			try {
				return Double.compare(Double.parseDouble(one.get(key)), Double.parseDouble(two.get(key)));
			} catch (NumberFormatException e) {
				return one.get(key).compareTo(two.get(key));
			}
		}

		/**
		 * Casts both arguments to the row maps stored in trainList; any other element type throws
		 * ClassCastException.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			return compareRows((HashMap<String, String>) o1, (HashMap<String, String>) o2);
		}
	}

	/**
	 * This and the lifecycle overrides below only delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The toolbar's up arrow closes the activity; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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

    /**
     * Sorts trainList in place by the chosen key, passes it back to the adapter and then tries to
     * show the interstitial. Unknown items return false and leave the list unchanged. "time" holds
     * the duration, the same value stored under "travel".
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Comparator<HashMap<String, String>> comparator = null;
        switch (item.getItemId()) {
            case R.id.sort_d:
                comparator = new TrainComparator("distance");
                Collections.sort(trainList, comparator);
                break;

            case R.id.sort_dt:
                comparator = new TrainComparator("departure");
                Collections.sort(trainList, comparator);
                break;

            case R.id.sort_at:
                comparator = new TrainComparator("arrivel");
                Collections.sort(trainList, comparator);
                break;
            case R.id.sort_tt:
                comparator = new TrainComparator("time");
                Collections.sort(trainList, comparator);
                break;

            case R.id.sort_as:
                comparator = new TrainComparator("speed");
                Collections.sort(trainList, comparator);
                break;

            default:
                return false;
        }

        // adapter is non-null here, because the popup that leads to this method is wired only
        // after showResults creates the adapter.
        adapter.setData(trainList);
        showInterstitialAd();
        return true;
    }
}

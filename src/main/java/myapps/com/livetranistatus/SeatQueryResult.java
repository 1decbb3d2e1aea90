/*
 * Shows a train's seat availability for a run of dates, with spinners to change class and quota.
 * Inputs come from shared preferences: the train code, the day, month and year, the class code
 * ("classopt"), the quota code ("quata") and the source and destination station codes. onCreate
 * builds the spinners and calls loadSeats, which checks connectivity and starts a SeatQueryTask.
 * The task reads the preferences, clears the screen and queues a Volley GET, whose listeners fill
 * the header, the list and dateSet. next and prev change the stored date and reload, and the
 * spinner listeners, attached once a task finishes, store a new code and reload.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared by the activity, the nested task, its listeners and the adapter, and are read
 * and written only from their callbacks.
 */
public class SeatQueryResult extends BaseActivity {

  TextView trainNameText, dateText, fromText, toText;
  ButtonRectangle routeButton;
  ListView listView;
  Spinner classSpinner, quotaSpinner;
  Context context;
  LinearLayout headerLayout;
  AVLoadingIndicatorView progressIndicator;

  /**
   * Set to true when the first task reaches onPostExecute and never cleared; the spinner listeners
   * reload only once it is true.
   */
  private boolean dataLoaded = false;

  SharedPreferences prefs;
  /**
   * Parallel resource arrays: classNames[i] is the label for classValues[i], and quotaNames[i] for
   * quotaValues[i].
   */
  String[] classNames, classValues, quotaNames, quotaValues;
  String trainCode = null, trainName = null, selectedDate = null;

  /**
   * Spinner labels: the intent's "class_array" extra when present, otherwise every entry of
   * classNames.
   */
  ArrayList<String> classList = new ArrayList<>();
  /**
   * Every yyyy-MM-dd date seen in any response, in insertion order; duplicates are dropped and new
   * ones are appended, so it grows across reloads.
   */
  Set<String> dateSet = new LinkedHashSet<>();

  /**
   * Returns true when either the mobile or the Wi-Fi NetworkInfo reports connected; a null context
   * or a missing connectivity service gives false.
   */
  public static final boolean isNetworkAvailable(Context context) {

    if (context == null)
      return false;

    ConnectivityManager connectivity = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      return false;
    } else {
      NetworkInfo mobileNetworkInfo = connectivity
              .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetworkInfo = connectivity
              .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      // Starts false, and each network type whose info is null is skipped, so having neither type
      // means not connected.
      boolean isConnected = false;
      if (mobileNetworkInfo != null) {
        isConnected = mobileNetworkInfo.isConnected();
      }
      if (wifiNetworkInfo != null) {
        isConnected = isConnected || wifiNetworkInfo.isConnected();
      }

      return isConnected;
    }
  }

  /**
   * Reorders a dd-MM-yyyy string into yyyy-MM-dd, so day 05 of month 03 comes out with the year
   * first, then 03, then 05. Unparseable text prints a stack trace and returns null.
   * SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
   * instead of failing.
   */
  public String convertDate(String dateStringOld) {
    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy",
            Locale.ENGLISH);
    Date date = null;
    String convertedDate = null;
    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);
    try {
      date = inputFormat.parse(dateStringOld);
      convertedDate = outputFormat.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return convertedDate;

  }

  /**
   * Opens BookTicket; the clicked View is not used.
   */
  @SuppressLint("NewApi")
  public void fare_data(View v) {
    Intent intent = new Intent(SeatQueryResult.this, BookTicket.class);
    startActivity(intent);
  }

  /**
   * Offline, shows a dialog that can't be cancelled: "Yes" runs loadSeats again, which rechecks
   * the network, and "No" finishes the activity. Online, it starts a new SeatQueryTask on each
   * call.
   */
  @SuppressLint("NewApi")
  public void loadSeats() {

    if (!isNetworkAvailable(context)) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage("Unable to reach network\n\nplease connect your device to internet?")
              .setCancelable(false).setPositiveButton("Yes", new RetryClickListener())
              .setNegativeButton("No", new FinishClickListener());
      AlertDialog alert = alertDialog.create();
      alert.show();
    } else {
      // Before HONEYCOMB, execute already ran tasks in parallel; from HONEYCOMB on, execute is
      // serial, so the thread pool executor is named explicitly to keep tasks from queueing behind
      // each other.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        new SeatQueryTask().execute(new String[0]);
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          new SeatQueryTask().executeOnExecutor(
                  AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
      }
    }
  }

  /**
   * Moves to the next known date after the one on screen, stores it and reloads. Example: dateSet
   * holds days 05, 06 and 07 of one month and day 05 is shown, so day 06 is picked. If dateText
   * isn't dd-MM-yyyy, or no later date is known, an exception is thrown and swallowed, and nothing
   * changes.
   */
  public void next(View v) {

    try {
      String nextDate = null;
      // The known dates are yyyy-MM-dd, so the earliest one after the date shown compares least
      // among those greater than it.
      String shownDate = convertDate(dateText.getText().toString());
      for (String date : dateSet) {
        if (date.compareTo(shownDate) > 0 && (nextDate == null || date.compareTo(nextDate) < 0)) {
          nextDate = date;
        }
      }
      // The pieces are yyyy-MM-dd: index 0 is the year, 1 the month and 2 the day. SeatQueryTask
      // reads them back from the "day", "month" and "year" keys.
      String[] datesplit = nextDate.split("-");
      String ndate = datesplit[2];
      String nmonth = datesplit[1];
      String nyear = datesplit[0];
      prefs.edit().putString("day", ndate).commit();
      prefs.edit().putString("month", nmonth).commit();
      prefs.edit().putString("year", nyear).commit();
      loadSeats();
    } catch (Exception e) {
    }
  }

  /**
   * Wires the views, preselects the spinners from the stored class and quota codes, then starts
   * the first load. The spinner listeners are not attached yet.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.seatresult);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menuslide);
    getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability));

    prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain",
            Context.MODE_PRIVATE);

    context = this;
    headerLayout = (LinearLayout) findViewById(R.id.ll1);
    trainNameText = (TextView) findViewById(R.id.trainname);
    dateText = (TextView) findViewById(R.id.traindate);
    fromText = (TextView) findViewById(R.id.from);
    toText = (TextView) findViewById(R.id.to);
    routeButton = (ButtonRectangle) findViewById(R.id.route);
    listView = (ListView) findViewById(R.id.list);

    progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

    // Trimmed so they compare equal to the trimmed resource values in the loops below.
    String classCode = prefs.getString("classopt", "").trim();
    String quotaCode = prefs.getString("quata", "").trim();

    boolean classListEmpty;
    // getStringArrayListExtra returns null when the extra is absent, so size() throws and the
    // catch falls back to an empty list that is filled from classNames.
    try {
      classList = new ArrayList<String>();
      classList = getIntent().getStringArrayListExtra("class_array");
      classListEmpty = false;
      System.out.println("DATA--=: class_array:: " + classList.size());
    } catch (Exception e) {
      classList = new ArrayList<String>();
      classListEmpty = true;
    }

    System.out.println("DATA--=: url_class:: " + classCode);
    System.out.println("DATA--=: url_quota:: " + quotaCode);

    classNames = getResources().getStringArray(R.array.class_arrays);
    classValues = getResources().getStringArray(R.array.class_arrayValues);

    if (classListEmpty) {
      for (String className : classNames) {
        classList.add(className);
      }
    }

    quotaNames = getResources().getStringArray(R.array.quota_seat_arrays);
    quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);

    // A code that matches no value leaves position 0, the first class; the quota loop below does
    // the same.
    int classPos = 0;
    for (int i = 0; i < classValues.length; i++) {
      if (classValues[i].trim().equals(classCode)) {
        classPos = i;
        break;
      }
    }

    int quotaPos = 0;
    for (int i = 0; i < quotaValues.length; i++) {
      if (quotaValues[i].trim().equals(quotaCode)) {
        quotaPos = i;
        break;
      }
    }

    // Selected by label instead of by index, because classList from the intent may hold fewer
    // classes than classNames, or hold them in another order.
    String selectedClass = classNames[classPos];

    System.out.println("DATA--=: classPos:: " + String.valueOf(classPos));
    System.out.println("DATA--=: quotaPos:: " + String.valueOf(quotaPos));

    classSpinner = (Spinner) findViewById(R.id.spinner_class);
    ArrayAdapter<String> classAdapter = new ArrayAdapter<>(
            this, R.layout.spinner_item, classList);
    classAdapter.setDropDownViewResource(R.layout.spinner_item);
    classSpinner.setAdapter(classAdapter);
    classSpinner.setSelection(classList.indexOf(selectedClass));

    quotaSpinner = (Spinner) findViewById(R.id.spinner_quota);
    ArrayAdapter<String> quotaAdapter = new ArrayAdapter<>(
            this, R.layout.spinner_item, quotaNames);
    quotaAdapter.setDropDownViewResource(R.layout.spinner_item);
    quotaSpinner.setAdapter(quotaAdapter);
    // The quota adapter is built straight from quotaNames, so quotaPos indexes it directly.
    quotaSpinner.setSelection(quotaPos);

    loadSeats();

  }

  @Override
  public void onResume() {
    super.onResume();
    // Back from RouteResult, which needs "traincode" as NAME-NUMBER: the number alone again.
    String storedCode = prefs.getString("traincode", "12963");
    // A bare number has no dash, so lastIndexOf gives -1, substring(0) keeps the whole code, and
    // the first onResume after onCreate leaves it unchanged.
    prefs.edit().putString("traincode", storedCode.substring(storedCode.lastIndexOf("-") + 1).trim()).commit();
  }

  /**
   * Acts only when more than 10 dates are known. It drops the 10 most recently added dates and
   * stores the last one that remains. Example: 15 dates, so i runs from 14 down to 5, removing 10
   * and leaving 5, and the fifth becomes the stored date. With 10 or fewer, nothing happens.
   */
  public void prev(View v) {
    try {
      if (dateSet.size() > 10) {
        ArrayList<String> dates = new ArrayList<String>();
        dates.addAll(dateSet);
        System.out.println("DATA--=: date_np_al.size()before::: "
                + dates.size());
        int lastIndex = dates.size() - 1;
        int limit = dates.size() - 11;
        for (int i = lastIndex; i > limit; i--) {
          System.out.println("DATA--=: date_np_al_for::: " + i);
          dates.remove(i);
        }
        System.out.println("DATA--=: date_np_al.size()after::: "
                + dates.size());
        // Clears the set and refills it from the trimmed list, keeping the remaining dates in
        // their original order.
        dateSet.removeAll(dateSet);
        dateSet.addAll(dates);
        dates.removeAll(dates);

        // Every remaining date is written in turn, so only the last one in iteration order is left
        // in the preferences when loadSeats runs.
        for (String date : dateSet) {

          System.out.println("DATA--=: " + date);
          String[] datesplit = date.split("-");
          String ndate = datesplit[2];
          String nmonth = datesplit[1];
          String nyear = datesplit[0];

          System.out.println("DATA--=: date::: " + ndate);
          System.out.println("DATA--=: month::: " + nmonth);
          System.out.println("DATA--=: year::: " + nyear);
          prefs.edit().putString("day", ndate).commit();
          prefs.edit().putString("month", nmonth).commit();
          prefs.edit().putString("year", nyear).commit();
        }
        loadSeats();
      }
    } catch (Exception e) {
    }
  }

  public void route_data(View v) {
    // RouteResult reads "traincode" as "NAME-NUMBER"; onResume puts the bare number back.
    prefs.edit()
            .putString(
                    "traincode",
                    prefs.getString("trainname", "").trim()
                            + "-"
                            + prefs.getString("traincode", "")
                            .trim()).commit();
    Intent intent = new Intent(SeatQueryResult.this, RouteResult.class);
    startActivity(intent);
  }

  /**
   * onPreExecute copies the preferences into fields on the UI thread. doInBackground only reads
   * the station asset and queues a Volley request, then returns null, so onPostExecute runs before
   * the response arrives. SeatResponseListener or ErrorResponseListener later update the screen,
   * on the main thread where Volley delivers by default.
   */
  public class SeatQueryTask extends AsyncTask {

    String classCode, quotaCode;
    String trainCodeParam, trainNameParam, day, month, srcCode, destCode, dateKey;
    /**
     * Each task has its own copy, starting false; handleResult checks it before attaching the
     * spinner listeners.
     */
    boolean listenersAttached = false;
    /**
     * URL-encoded station-list entry whose code matches destCode, or null if none matched.
     */
    String destName = null;

    /**
     * Parses the response into the header and the list. A response with an "errorMessage" key only
     * hides the progress indicator, so the empty list set up in onPreExecute stays.
     */
    class SeatResponseListener implements com.android.volley.Response.Listener<String> {
      @Override
      public void onResponse(String response) {
        try {
          System.out.println("DATA--=: response seat" + response);
          android.util.Log.e("DATA--=:", " response seat" + response);
          if (response != null) {
            ArrayList<String> alDate = new ArrayList<String>();
            ArrayList<String> alStatus = new ArrayList<String>();

            try {
              JSONObject seatJsonObject = new JSONObject(response);
              if (seatJsonObject.has("errorMessage")) {
                String error = seatJsonObject.getString("errorMessage");
              } else {
                JSONArray trainInfos = seatJsonObject.getJSONArray("clusterStation");
                String train_code = "";
                String from = "";
                String to = "";
                String date = "";

                /* Reading JSON Format */
                for (int i = 0; i < trainInfos.length(); i++) {

                  JSONObject trainInfo = trainInfos
                          .getJSONObject(i);

                  train_code = trainInfo.getString("trainNo");
                  date = trainInfo.getString("dt");
                  from = trainInfo.getString("sourceStation");
                  to = trainInfo.getString("destinationStation");

                }

                JSONObject jsonObject = new JSONObject(response);
                JSONArray seatAvailability = jsonObject.getJSONArray("seatAvailability");

                for (int i = 0; i < seatAvailability.length(); i++) {
                  JSONObject seat = seatAvailability.getJSONObject(i);

                  // Each date arrives as dd-MM-yyyy and is stored as yyyy-MM-dd, which lets next
                  // and prev split it and compare it as plain text.
                  alDate.add(convertDate(seat.getString("date")));
                  alStatus.add(seat.getString("status"));

                }
                // Adds the new dates to the dates already known, which next and prev then search.
                dateSet.addAll(alDate);

                SeatResultAdapter seatAdapter = new SeatResultAdapter(
                        SeatQueryResult.this,
                        alDate, alStatus, classCode);

                trainNameText.setText(train_code);
                // next later parses this text as dd-MM-yyyy to find where the user is.
                dateText.setText(date);
                fromText.setText(from);
                toText.setText(to);
                listView.setAdapter(seatAdapter);

              }
            } catch (Exception e) {
            }
            // Reached even when parsing failed and the exception above was swallowed, so the
            // indicator is hidden either way.
            progressIndicator
                    .setVisibility(View.GONE);
          } else {
            // A null body shows the server error dialog: Cancel finishes the activity and Retry
            // calls loadSeats again.
            try {
              new AlertDialog.Builder(SeatQueryResult.this)
                      .setTitle(getResources().getString(R.string.server_error))
                      .setMessage(getResources().getString(R.string.msg_server_error))
                      .setIcon(R.drawable.alert_logo)
                      .setNegativeButton("Cancel", new ExitClickListener())
                      .setPositiveButton("Retry", new RetryReloadListener())
                      .create().show();

            } catch (Exception e) {
            }

            progressIndicator.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          // Any other failure in handling the response shows the same dialog with the same two
          // outcomes.
          try {
            new AlertDialog.Builder(
                    SeatQueryResult.this)
                    .setTitle(getResources().getString(R.string.server_error))
                    .setMessage(getResources().getString(R.string.msg_server_error))
                    .setIcon(R.drawable.alert_logo)
                    .setNegativeButton("Cancel", new CloseClickListener())
                    .setPositiveButton("Retry", new RetryFetchListener())
                    .create().show();

          } catch (Exception e2) {
          }
          progressIndicator.setVisibility(View.GONE);
        }
      }
    }

    /**
     * Handles both Volley failures and the failure path in requestSeats, which calls it with null;
     * the error argument is never read.
     */
    class ErrorResponseListener implements com.android.volley.Response.ErrorListener {
      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        try {

          new AlertDialog.Builder(SeatQueryResult.this)
                  .setTitle(getResources().getString(R.string.server_error))
                  .setMessage(getResources().getString(R.string.msg_server_error))
                  .setIcon(R.drawable.alert_logo)
                  .setNegativeButton("Cancel", new CancelClickListener())
                  .setPositiveButton("Retry", new RetryLoadListener())
                  .create().show();

        } catch (Exception e) {
        }
        progressIndicator.setVisibility(View.GONE);
      }
    }

    /**
     * Scans the station list in the assets (a JSON array of strings) for the entry whose text
     * after its last dash, trimmed and ignoring case, equals destCode. Example: "SOME STATION -
     * ABC" matches "abc". It then builds the seat URL and queues the request.
     */
    protected String requestSeats(String... params) {
      try {
        InputStream is = getAssets().open("array_station.json");
        // The buffer is sized from available() and filled by a single read.
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        String stationsJson = new String(buffer, "UTF-8");
        Log.e("DATA--=:", " url::: Seat::" + stationsJson);

        try {
          JSONArray stations = new JSONArray(stationsJson);
          for (int i = 0; i < stations.length(); i++) {
            if (stations
                    .getString(i)
                    .substring(
                            stations.getString(i)
                                    .lastIndexOf("-") + 1,
                            stations.getString(i).length())
                    .trim().equalsIgnoreCase(destCode)) {
              // URLEncoder turns spaces into "+" and leaves "-", so "SOME STATION - ABC" becomes
              // "SOME+STATION+-+ABC". The URL below takes the text two characters after the first
              // dash, which gives "ABC".
              destName = URLEncoder.encode(
                      stations.getString(i), "utf-8");
              break;
            }
          }
          System.out.println("DATA--=: url_destination_name::: " + destName);

          // The date goes out as dd-MM-yyyy from the padded day and month plus the stored year;
          // the source code is the text after the first dash of "srccode". If no destination
          // matched, destName is null, this line throws, and the catch below shows the server
          // error dialog instead of sending the request.
          String seatUrl = "http://api.indianrails.in/seat?trainNo="
                  + prefs.getString("traincode", "12963") + "&dt="
                  + day.trim() + "-" + month.trim() + "-" +
                  prefs.getString("year", "").trim() + "&sourceStation="
                  + srcCode.substring(srcCode.indexOf("-")
                  + 1, srcCode.length()).trim()
                  + "&destinationStation="
                  + destName.substring(destName.indexOf("-")
                  + 2, destName.length()).trim()
                  + "&class=" + classCode + "&quota=" + quotaCode;
          System.out.println("DATA--=: url::: Seat::" + seatUrl);
          android.util.Log.e("DATA--=:", " url::: Seat::" + seatUrl);
          com.android.volley.toolbox.StringRequest seatRequest = new com.android.volley.toolbox.StringRequest(
                  com.android.volley.Request.Method.GET, seatUrl, new SeatResponseListener(),
                  new ErrorResponseListener());
          // 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits as
          // long as the first try.
          seatRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                  1, 1.0f));
          AppController.getInstance().addToRequestQueue(
                  seatRequest,
                  "setquery_obj_req");

        } catch (Exception e2) {
          System.out.println("DATA--=: ErrorCatched:: " + e2.getMessage());
          // This runs on the background thread, so the dialog is posted to the UI thread.
          runOnUiThread(new Runnable() {
            public void run() { new ErrorResponseListener().onErrorResponse(null); }
          });
        }
      } catch (Exception e1) {
        // A failure to read the asset is only printed: no dialog appears and the progress
        // indicator stays visible.
        System.out.println("DATA--=: ErrorCatched:: " + e1.getMessage());
      }
      // The result is always null; the request's outcome arrives through the listeners.
      return null;
    }

    /**
     * Runs on the UI thread before the background step. "day" and "month" must hold integers,
     * since Integer.parseInt throws on anything else, including an empty string.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressIndicator.setVisibility(View.VISIBLE);
      trainCodeParam = prefs.getString("traincode", "")
              .trim();
      trainNameParam = prefs.getString("trainname", "").trim()
              .replace(" ", "%20");
      // One-digit values get a leading zero: "5" becomes "05", while "05" and "12" stay as they
      // are. month is padded the same way.
      day = (Integer.parseInt(prefs.getString("day", "")) < 10
              && prefs.getString("day", "")
              .length() < 2) ? "0"
              + prefs.getString("day", "") : prefs
              .getString("day", "");

      month = (Integer.parseInt(prefs.getString("month", "")) < 10
              && prefs.getString("month", "")
              .length() < 2) ? "0"
              + prefs.getString("month", "") : prefs
              .getString("month", "");

      classCode = prefs.getString("classopt", "").trim();
      quotaCode = prefs.getString("quata", "").trim();

      try {
        // Builds the yyyy-MM-dd form used by dateSet.
        dateKey = prefs.getString("year", "").trim() + "-"
                + month.trim() + "-" + day.trim();
        srcCode = prefs.getString("srccode", "").trim();
        destCode = prefs.getString("dstcode", "").trim();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Clears the screen while the request is pending; an empty adapter shows one "no data" row.
      SeatResultAdapter adapter = new SeatResultAdapter(
              SeatQueryResult.this,
              new ArrayList<String>(), new ArrayList<String>(), "");

      trainNameText.setText("");
      dateText.setText("");
      fromText.setText("");
      toText.setText("");
      listView.setAdapter(adapter);

    }

    /**
     * loadSeats passes String arrays, and varargs passes them through unchanged, so the cast from
     * Object[] succeeds.
     */
    @Override
    protected Object doInBackground(Object[] params) {
      return requestSeats((String[]) params);
    }

    /**
     * Runs as soon as the request is queued, not when the response arrives.
     */
    @Override
    protected void onPostExecute(Object result) {
      handleResult((String) result);
    }

    protected void handleResult(String result) {
      super.onPostExecute(result);
      // listenersAttached is only read here, so every finished task sets both listeners again,
      // replacing the previous ones.
      if (!listenersAttached) {
        classSpinner
                .setOnItemSelectedListener(new ClassSelectedListener());
        quotaSpinner
                .setOnItemSelectedListener(new QuotaSelectedListener());
      }
      dataLoaded = true;
    }

    /**
     * Maps the chosen label back to its position in classNames and stores the matching code from
     * classValues. A label missing from classNames leaves classIndex at -1, and indexing
     * classValues then throws.
     */
    class ClassSelectedListener implements
            AdapterView.OnItemSelectedListener {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int position, long id) {
        int classIndex = -1;

        for (int i = 0; i < classNames.length; i++) {
          if (classNames[i].trim().equals(
                  classList.get(position).trim())) {
            classIndex = i;
            break;
          }
        }
        prefs.edit()
                .putString("classopt", classValues[classIndex])
                .commit();
        // Nothing reloads before the first task has finished.
        if (dataLoaded) {
          loadSeats();
        }

      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    }

    /**
     * The quota spinner's items are quotaNames, so the position indexes quotaValues directly.
     */
    class QuotaSelectedListener implements
            AdapterView.OnItemSelectedListener {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int position, long id) {
        prefs.edit()
                .putString("quata", quotaValues[position])
                .commit();
        if (dataLoaded) {
          loadSeats();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    }

    /**
     * Cancel, Exit and Close finish the activity; RetryLoad, RetryReload and RetryFetch call
     * loadSeats, which checks the network again and starts a new task.
     */
    class CancelClickListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    }

    class RetryLoadListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        loadSeats();
      }
    }

    class ExitClickListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    }

    class RetryReloadListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        loadSeats();
      }
    }

    class CloseClickListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    }

    class RetryFetchListener implements DialogInterface.OnClickListener{
      @Override
      public void onClick(DialogInterface dialog, int which) {
        loadSeats();
      }
    }
  }

  /**
   * Lists dates and statuses that match by index; it keeps the lists it is given and doesn't copy
   * them.
   */
  private class SeatResultAdapter extends BaseAdapter {
    private Context context;
    ArrayList<String> alDate = new ArrayList<String>();
    ArrayList<String> alStatus = new ArrayList<String>();
    private LayoutInflater inflater = null;
    String classCode;

    public SeatResultAdapter(Context context, ArrayList<String> dates,
                             ArrayList<String> statuses, String classCode) {
      this.context = context;
      alDate = dates;
      alStatus = statuses;
      this.classCode = classCode;
    }

    @Override
    public int getCount() {
      // An empty list still shows one row with the "no data" text
      if (alDate.size() <= 0) {
        return 1;
      } else {
        return alDate.size();
      }

    }

    /**
     * Rows have no backing item objects or ids; getView reads the lists directly.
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
     * Stored as the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
      public TextView dateView, statusView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;

      // Inflates only when there is no view to recycle.
      if (convertView == null) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater
                .inflate(R.layout.seatresult_row, null);

        holder = new ViewHolder();

        holder.dateView = (TextView) convertView
                .findViewById(R.id.date);
        holder.statusView = (TextView) convertView.findViewById(R.id.status1);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView
                .getTag();
      }

      // Matches the single row getCount reports for an empty list; only the status text is set.
      if (alDate.size() <= 0) {
        String noDataText = SeatQueryResult.this.getResources().getString(R.string.text_no_data);
        holder.statusView.setText(noDataText);
      } else {

        try {
          // Shows a stored yyyy-MM-dd value as "dd MMM yyyy", so month 03 appears as "Mar".
          SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",
                  Locale.ENGLISH);
          SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy",
                  Locale.ENGLISH);
          Date currentDate = inputFormat.parse(alDate.get(position));

          holder.dateView.setText(outputFormat.format(currentDate));

          holder.statusView.setText(alStatus.get(position));
        } catch (Exception e) {
          holder.dateView.setText(alDate.get(position));
          holder.statusView.setText(alStatus.get(position));
        }
      }

      return convertView;
    }
  }

  /**
   * "Yes" in the offline dialog runs loadSeats again, which rechecks connectivity before starting
   * a task.
   */
  class RetryClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
      loadSeats();
    }
  }

  /**
   * "No" in the offline dialog finishes the activity.
   */
  class FinishClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
      finish();
    }
  }
}

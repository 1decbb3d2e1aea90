/*
 * Searches for trains between two stations and lists them on an Android screen. onCreate takes the
 * station codes from the "src" and "dst" extras, reads the stored day and month from shared
 * preferences and calls loadTrains. loadTrains either shows a retry dialog when neither mobile
 * data nor Wi-Fi is connected, or starts a TrainSearchTask. In the background, fetchTrains fills
 * the activity's results and the task's fareLists (and, on the JSON path, rowClasses), either from
 * a JSON API or, when the data_fetching flag is false, by scraping an HTML timetable with Jsoup;
 * the JSON path filters by the "classopt" preference and the optional chosen date. showResults
 * then runs on the UI thread and either hands the rows to FlightListAdapter or shows a no-trains
 * dialog that closes the screen, and because onCreate assigns the shared prefs field before
 * loadTrains, getPrefs and the search read the same preferences file.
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
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FindTrainresult extends BaseActivity {

    /**
     * Preference key for the flag that picks the search path: isDataFetching reads it with a
     * default of true, so the JSON path runs until false is stored. Within this class only
     * setDataFetching(true) is called.
     */
    public String dataFetchingKey = "data_fetching";
    /**
     * Maps a "classopt" code to its position, 0 to 7, in the JSON "classes" string. Case iii of
     * the class switch tests for the string of its own index, so "SL" maps to "5" and only matches
     * at position 5. A code missing from this map makes get return null, and the following equals
     * call then throws.
     */
    HashMap<String, String> classCodes = new HashMap<String, String>();
    /**
     * Codes taken from the extras after the first "-" in onCreate; both are appended to the API
     * query or sent as form fields.
     */
    String srcCode, destCode;
    TextView fromView, toView;
    /**
     * One list of class display names per kept JSON row, built in the same order as results;
     * scraped rows add nothing here.
     */
    ArrayList<ArrayList<String>> rowClasses;
    /**
     * Counts the scrape attempts that found no train table; it is increased next to each
     * setDataFetching(true).
     */
    int retryCount = 0;
    /**
     * Rows handed to the list adapter, one map per train. Keys include stationname, departure,
     * arrivel, travel, traincode, srccode, dstcode, date, month, year, the weekday colours and the
     * speed, distance, time and pantry extras.
     */
    List<HashMap<String, String>> results;
    /**
     * Cached preferences. onCreate sets this before any getPrefs call, so it decides which file
     * every later read, including the data_fetching flag, goes to.
     */
    SharedPreferences prefs;
    /**
     * Stored day of month from the "day" preference; it is the start point for the
     * next-running-date roll-forward.
     */
    int day;
    /**
     * Stored month from the "month" preference, 1-based, as the minus one before each
     * GregorianCalendar call shows.
     */
    int month;
    AVLoadingIndicatorView loadingIndicator;
    ListView resultList;
    LinearLayout contentLayout;
    /**
     * First table of class table_border_both_left in the scraped page. It stays null when the page
     * is missing or has no such table, and the null checks in fetchTrains rely on that.
     */
    Element trainTable;

    /**
     * Returns true only when the mobile or the Wi-Fi NetworkInfo reports connected. A null
     * context, a null ConnectivityManager or null info for both types gives false, and no other
     * network type is looked at.
     */
    public static final boolean isNetworkAvailable(Context context) {
        // check Network Connections
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileAvailable = mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
        boolean wifiAvailable = wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
        return mobileAvailable || wifiAvailable;
    }

    /**
     * Stores the path flag. apply updates the in-memory preferences at once and writes to disk
     * later, so an isDataFetching call right after this already sees the new value.
     */
    public void setDataFetching(boolean state) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putBoolean(dataFetchingKey, state);
        ed.apply();
    }

    /**
     * Starts a search, or asks the user to connect first. It runs from onCreate and again from
     * RetryFetchListener, so each press of Yes repeats the network check and may show the same
     * dialog again.
     */
    @SuppressLint("NewApi")
    public void loadTrains() {
        // check connections and proceed ...
        if (!isNetworkAvailable(this)) {
            // The dialog cannot be cancelled, so the user must pick Yes (retry) or No (finish the
            // activity); dismissing it by tapping outside or pressing back is not possible.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton(
                            "Yes",
                            new RetryFetchListener()
                    )
                    .setNegativeButton(
                            "No",
                            new FinishActivityListener()
                    );
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // From HONEYCOMB on, plain execute runs tasks one at a time on a shared serial
            // executor, so the thread-pool executor is chosen there to let this task run alongside
            // others. The String array is passed as the varargs array itself, so doInBackground's
            // cast to String[] holds; fetchTrains never reads it.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new TrainSearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            } else {
                // On older releases execute already uses a pool. The empty String array likewise
                // arrives as doInBackground's array.
                new TrainSearchTask().execute(new String[0]);
            }
        }
    }

    /**
     * Opens "railway_app" only when prefs is still null. Because onCreate assigns prefs first,
     * after onCreate this returns the file opened there.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = this.getSharedPreferences("railway_app", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Defaults to true, so a fresh install or an unset key takes the JSON path.
     */
    public boolean isDataFetching() {
        return getPrefs().getBoolean(dataFetchingKey, true);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trainresult);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

        // Position codes for the eight classes in the order the JSON "classes" string uses them;
        // the class switch in fetchTrains depends on this order.
        classCodes.put("1A", "0");
        classCodes.put("2A", "1");
        classCodes.put("3A", "2");
        classCodes.put("3E", "3");
        classCodes.put("CC", "4");
        classCodes.put("SL", "5");
        classCodes.put("FC", "6");
        classCodes.put("2S", "7");
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        contentLayout = (LinearLayout) findViewById(R.id.ll1);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        resultList = (ListView) findViewById(R.id.list);
        // The full extras are shown as given; only the codes below are cut down.
        fromView.setText(getIntent().getStringExtra("src"));
        toView.setText(getIntent().getStringExtra("dst"));
        srcCode = getIntent().getStringExtra("src");
        destCode = getIntent().getStringExtra("dst");
        // Keeps the untrimmed source text so it can be stored as "fare_source_name" before srcCode
        // is cut.
        String source_name = srcCode;
        // Any exception in this block, such as a null extra or a stored day or month that is not a
        // number, is caught and ignored, and loadTrains is then never reached, so no search
        // starts.
        try {
            // Keeps the text after the first "-" and trims it: "Some Station - ABC" gives "ABC".
            // With no "-", indexOf returns -1, so the start is 0 and the whole trimmed string is
            // used.
            srcCode = srcCode.substring(srcCode.indexOf("-") + 1, srcCode.length()).trim();
            destCode = destCode.substring(destCode.indexOf("-") + 1, destCode.length()).trim();
            prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously on the UI thread before the search starts.
            editor.putString("fare_source_name", source_name).commit();
            // parseInt of the default "" throws NumberFormatException, so a missing "day" or
            // "month" preference ends onCreate at the catch below.
            day = Integer.parseInt(prefs.getString("day", ""));
            month = Integer.parseInt(prefs.getString("month", ""));
            // Both lists must exist before loadTrains, because the task appends to them directly
            // from its background thread.
            results = new ArrayList<HashMap<String, String>>();
            rowClasses = new ArrayList<ArrayList<String>>();
            loadTrains();
        } catch (Exception e) {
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

    /**
     * No-button handler of the offline dialog: closes the screen without searching.
     */
    class FinishActivityListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(
                DialogInterface dialogInterface,
                int i
        ) {
            FindTrainresult.this.finish();
        }
    }

    /**
     * Yes-button handler of the offline dialog: goes back through loadTrains, which checks the
     * network again.
     */
    class RetryFetchListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(
                DialogInterface dialogInterface,
                int i
        ) {
            loadTrains();
        }
    }

    /**
     * Builds one list row per train into results, fareLists and rowClasses. It uses the JSON API
     * when isDataFetching is true and scrapes the timetable page otherwise.
     */
    public class TrainSearchTask extends AsyncTask {
        /**
         * Read by showResults to choose between the no-trains dialog and the list. Every failure
         * path sets it, as does a JSON run that keeps no rows.
         */
        boolean noTrains = false;
        /**
         * Fare strings per kept row. It is owned by this task and given to the adapter together
         * with results, which must grow in step with it.
         */
        ArrayList<ArrayList<String>> fareLists = new ArrayList<ArrayList<String>>();
        /**
         * Set to true here and not changed in this class, so the first of the two API endpoints is
         * the one queried.
         */
        boolean useMirror = true;
        /**
         * Reset at the start of each JSON train and set when an available class equals the
         * "classopt" filter.
         */
        boolean classMatched = false;
        JSONObject jsonResponse = null;

        /**
         * Always returns null; the outcome travels through results, rowClasses, fareLists and
         * noTrains instead. JSON runs only when isDataFetching is true, otherwise the HTML page is
         * scraped, with a dated form when the "day" extra is not "ZZ".
         */
        @SuppressLint("WrongConstant")
        protected String fetchTrains(String... query) {
            if (isDataFetching()) {
                String apiUrl;
                if (useMirror) {
                    // useMirror picks which of two endpoints gets the query; both receive the same
                    // fromStation and toStation parameters appended below.
                    apiUrl = "http://sanewfindtrains1.appspot.com/api/findtrains?fromStation=";
                } else {
                    apiUrl = "http://api.indianrails.in/findtrains?fromStation=";
                }
                // The codes are appended as they are, without URL encoding.
                apiUrl += srcCode + "&toStation=" + destCode;
                HttpFetcher fetcher = new HttpFetcher();
                // A null body from HttpFetcher skips the whole parse and leads to noTrains below.
                String jsonResponseText = fetcher.fetchContent(apiUrl);
                if (jsonResponseText != null) {
                    try {
                        jsonResponse = new JSONObject(jsonResponseText);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A body that is not JSON is treated the same as an empty result.
                        noTrains = true;
                        return null;
                    }
                    // These are declared outside the loop, and a failed getString only prints the
                    // stack trace, so a key missing from one train leaves the previous train's
                    // value in place for that row.
                    String trainName = null, arrivalTime = null, departureTime = null, srcCodeFound = null, dstCodeFound = null, duration = null, trainNo = null, classes, daysFromJSON;
                    JSONArray trainData = null;
                    try {
                        // Without a "trainData" array the run ends with noTrains, before any row
                        // is added.
                        trainData = jsonResponse.getJSONArray("trainData");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        noTrains = true;
                        return null;
                    }
                    // Each element becomes at most one row; the filters further down decide
                    // whether it is added.
                    for (int i = 0; i < trainData.length(); i++) {
                        classMatched = false;
                        JSONObject trainObject = null;
                        try {
                            trainObject = trainData.getJSONObject(i);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        JSONArray fares = null;
                        ArrayList<String> onelineclasses = new ArrayList<String>();
                        HashMap<String, String> map = new HashMap<String, String>();
                        ArrayList<String> onelinefare = new ArrayList<String>();
                        try {
                            trainName = trainObject.getString("trainName");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            departureTime = trainObject.getString("departureTime");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            arrivalTime = trainObject.getString("arrivalTime");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            duration = trainObject.getString("duration");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            trainNo = trainObject.getString("trainNumber");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            (trainObject.getString("originStation")).substring(0, (trainObject.getString("originStation")).indexOf("("));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            (trainObject.getString("destinationStation")).substring(0, (trainObject.getString("destinationStation")).indexOf("("));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // Takes the text between the first "(" and the first ")": "Some
                            // Station (ABC)" gives "ABC". Without parentheses, substring throws
                            // StringIndexOutOfBoundsException, which the JSONException catch does
                            // not handle.
                            srcCodeFound = (trainObject.getString("originStation")).substring((trainObject.getString("originStation")).indexOf("(") + 1, (trainObject.getString("originStation")).indexOf(")"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            dstCodeFound = (trainObject.getString("destinationStation")).substring((trainObject.getString("destinationStation")).indexOf("(") + 1, (trainObject.getString("destinationStation")).indexOf(")"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        try {
                            // Run days, Monday first, one character per day; the colour switch
                            // treats any character other than "0" as running.
                            daysFromJSON = trainObject.getString("daysOfWeek");
                        } catch (JSONException e1) {
                            daysFromJSON = null;
                            e1.printStackTrace();
                        }
                        try {
                            // Class availability, one character per class in classCodes order,
                            // with "1" meaning the class is offered.
                            classes = trainObject.getString("classes");
                        } catch (JSONException e1) {
                            classes = null;
                            e1.printStackTrace();
                        }
                        String distance = null, avgspeed = null, pantry = null;
                        try {
                            distance = trainObject.getString("distance");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            trainObject.getString("trainType");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            avgspeed = trainObject.getString("avgSpeed");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            pantry = trainObject.getString("pantry");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        map.put("speed", avgspeed);
                        map.put("distance", distance);
                        map.put("time", duration);
                        map.put("pantry", pantry);
                        try {
                            // When "fares" is missing, fares stays null and the copy loop below
                            // cannot run.
                            fares = trainObject.getJSONArray("fares");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // fares is copied in its JSON order as strings. Later it becomes this
                        // row's entry in fareLists.
                        for (int iloop = 0; iloop < fares.length(); iloop++) {
                            try {
                                onelinefare.add(fares.getString(iloop));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        int temp_day = day;
                        int temp_month = month;
                        // The zero-width pattern splits before every character except the first,
                        // so "1010100" gives seven one-character strings, one per weekday starting
                        // Monday.
                        String runDays[] = daysFromJSON.split("(?!^)");
                        int runsOnChosenDay = 0;
                        int chosenWeekday = -1;
                        // "ZZ" in the "day" extra means no date was chosen. The extra must be
                        // present, since equals is called on it directly.
                        if (!getIntent().getStringExtra("day").equals("ZZ")) {
                            String day = getIntent().getStringExtra("day");
                            String month = getIntent().getStringExtra("month");
                            String yr = getIntent().getStringExtra("year");
                            final Calendar calendar = Calendar.getInstance();
                            // Extras are 1-based months, so one is taken off for Calendar; for
                            // example day "15", month "8" gives the 15th of August in the given
                            // year.
                            calendar.set(Integer.parseInt(yr), Integer.parseInt(month) - 1, Integer.parseInt(day));
                            // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7);
                            // the switch below compares it with those constants.
                            chosenWeekday = calendar.get(Calendar.DAY_OF_WEEK);
                        }
                        // This calendar is only used to get the number of days in its month
                        // (lastDate) for the rollover above. The stored month is 1-based, so one is
                        // taken off for GregorianCalendar.
                        Calendar calendar = new GregorianCalendar(Integer.parseInt(prefs.getString("year", "")), Integer.parseInt(prefs.getString("month", "")) - 1, Integer.parseInt(prefs.getString("day", "")));
                        // The weekday comes from the device's current date, not from the stored
                        // day, so the roll-forward below counts from today's weekday while adding
                        // days to the stored day.
                        SimpleDateFormat format = new SimpleDateFormat("E", Locale.US);
                        String current_day = format.format(new Date());
                        int lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // index of today in the Monday-first week
                        int todayIndex = 0;
                        // The US locale makes "E" give English short names ("Mon" to "Sun").
                        // Anything not matched, including "Sun", falls to index 6.
                        if ("Mon".equalsIgnoreCase(current_day)) {
                            todayIndex = 0;
                        } else if ("Tue".equalsIgnoreCase(current_day)) {
                            todayIndex = 1;
                        } else if ("Wed".equalsIgnoreCase(current_day)) {
                            todayIndex = 2;
                        } else if ("Thu".equalsIgnoreCase(current_day)) {
                            todayIndex = 3;
                        } else if ("Fri".equalsIgnoreCase(current_day)) {
                            todayIndex = 4;
                        } else if ("Sat".equalsIgnoreCase(current_day)) {
                            todayIndex = 5;
                        } else {
                            todayIndex = 6;
                        }


                        // Every weekday gets a "green" or "red" entry for the list row.
                        // runsOnChosenDay becomes 1 only when the train runs on the chosen date's
                        // weekday. chosenWeekday stays -1 when no date is chosen, so
                        // runsOnChosenDay stays 0 then.
                        for (int ii = 0; ii < runDays.length; ii++) {
                            // Only indexes 0 to 6 have cases, so characters beyond the seventh are
                            // ignored and a shorter string leaves later weekdays without a colour
                            // entry.
                            switch (ii) {
                                case 0:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Mon", "green");
                                        if (chosenWeekday == Calendar.MONDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Mon", "red");
                                    }
                                    break;
                                case 1:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Tue", "green");
                                        if (chosenWeekday == Calendar.TUESDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Tue", "red");
                                    }
                                    break;
                                case 2:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Wed", "green");
                                        if (chosenWeekday == Calendar.WEDNESDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Wed", "red");
                                    }
                                    break;
                                case 3:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Thu", "green");
                                        if (chosenWeekday == Calendar.THURSDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Thu", "red");
                                    }
                                    break;
                                case 4:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Fri", "green");
                                        if (chosenWeekday == Calendar.FRIDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Fri", "red");
                                    }
                                    break;
                                case 5:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Sat", "green");
                                        if (chosenWeekday == Calendar.SATURDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Sat", "red");
                                    }
                                    break;
                                case 6:
                                    if (!runDays[ii].equals("0")) {
                                        map.put("Sun", "green");
                                        if (chosenWeekday == Calendar.SUNDAY) {
                                            runsOnChosenDay = 1;
                                        }
                                    } else {
                                        map.put("Sun", "red");
                                    }
                                    break;
                            }
                        }


                        // The loop reads exactly eight positions, so classes must have at least
                        // eight characters; a shorter string throws ArrayIndexOutOfBoundsException
                        // out of fetchTrains.
                        String classes_split[] = classes.split("(?!^)");
                        for (int iii = 0; iii < 8; iii++) {
                            switch (iii) {

                                case 0:
                                    // An unavailable class is only coloured red. An available one
                                    // is coloured green, added to the row's class names and, when
                                    // a filter is set, compared with it.
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_1a", "red");
                                    } else {
                                        // "ZZ" in "classopt" means no class filter. Otherwise the
                                        // filter matches only when its classCodes position equals
                                        // this case's index.
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("0")) {
                                                classMatched = true;
                                            }
                                        }
                                        onelineclasses.add("FIRST AC");
                                        map.put("color_1a", "green");
                                    }
                                    break;

                                case 1:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_2a", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("1")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("SECOND AC");
                                        map.put("color_2a", "green");
                                    }

                                    break;

                                case 2:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_3a", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("2")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("THIRD AC");
                                        map.put("color_3a", "green");
                                    }
                                    break;

                                case 3:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_3e", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("3")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("3 AC ECONOMY");
                                        map.put("color_3e", "green");
                                    }
                                    break;

                                case 4:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_cc", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("4")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("AC CHAIR CAR");
                                        map.put("color_cc", "green");
                                    }
                                    break;

                                case 5:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_sl", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("5")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("SLEEPER CLASS");
                                        map.put("color_sl", "green");
                                    }
                                    break;

                                case 6:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_fc", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("6")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("FIRST CLASS");
                                        map.put("color_fc", "green");
                                    }
                                    break;

                                case 7:
                                    if (!classes_split[iii].equals("1")) {
                                        map.put("color_2s", "red");
                                    } else {
                                        if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                            if (classCodes.get(prefs.getString("classopt", "")).equals("7")) {
                                                classMatched = true;
                                                System.out.println("iii =" + iii + " classes_split: " + classes_split[iii] + " for i = " + i);
                                            }
                                        }
                                        onelineclasses.add("SECOND SEATING");
                                        map.put("color_2s", "green");
                                    }
                                    break;

                            }
                        }
                        // No date chosen: if the train runs today, keep the stored day. If not,
                        // temp_day moves forward a day at a time to the next running weekday,
                        // first up to Sunday, then from Monday on. Example: a stored day of 30 in
                        // a 30-day month and a train running tomorrow gives 1 of the next month.
                        if (getIntent().getStringExtra("day").equals("ZZ")) {
                            // Today only needs to be something other than "0" to count as running,
                            // while the forward search below needs a "1".
                            if (!runDays[todayIndex].equalsIgnoreCase("0")) {

                            } else {
                                boolean runsLaterInWeek = false;

                                // Each step adds one day and rolls over the month, so lastDate
                                // from the stored month bounds every step.
                                for (int jj = todayIndex + 1; jj <= 6; jj++) {
                                    System.out.println("1st for:::::::::::::::::::" + current_day);
                                    if (runDays[jj].equalsIgnoreCase("1")) {
                                        runsLaterInWeek = true;
                                        System.out.println("1st if");
                                        temp_day++;
                                        // Rolls over to day 1 of the next month once lastDate is
                                        // passed; month 13 is wrapped to 1 when the row is filled.
                                        if (temp_day > lastDate) {
                                            temp_month++;
                                            temp_day = 1;
                                        }
                                        break;
                                    } else {
                                        System.out.println("1st else");
                                        temp_day++;
                                        if (temp_day > lastDate) {
                                            temp_month++;
                                            temp_day = 1;
                                        }
                                    }

                                }

                                if (!runsLaterInWeek) {
                                    // Wraps to the start of the week when nothing later this week
                                    // runs, continuing the count from the day after Sunday.
                                    for (int kk = 0; kk < todayIndex; kk++) {
                                        if (runDays[kk].equalsIgnoreCase("1")) {
                                            System.out.println("2st else");
                                            temp_day++;
                                            if (temp_day > lastDate) {
                                                temp_month++;
                                                temp_day = 1;
                                            }
                                            break;
                                        } else {
                                            System.out.println("2st if");
                                            temp_day++;
                                            if (temp_day > lastDate) {
                                                temp_month++;
                                                temp_day = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With a chosen date the stored day and month are used as they are,
                            // since the row already passed the chosen-weekday filter.
                            temp_day = day;
                            temp_month = month;

                        }

                        map.put("stationname", trainName);
                        map.put("departure", departureTime);
                        map.put("arrivel", arrivalTime);
                        duration.split(".");
                        map.put("travel", duration);

                        map.put("traincode", trainNo);
                        map.put("srccode", srcCodeFound);
                        map.put("dstcode", dstCodeFound);
                        // temp_month may reach 13 after a rollover from December. (13 - 1) % 12 +
                        // 1 gives 1 and the year gains (13 - 1) / 12 = 1, while month 12 gives 12
                        // with no year change.
                        map.put("date", String.valueOf(temp_day));
                        map.put("month", String.valueOf((temp_month - 1) % 12 + 1));
                        map.put("year", String.valueOf(Integer.parseInt(prefs.getString("year", "")) + (temp_month - 1) / 12));
                        System.out.println("flag_class for " + i + " : " + classMatched);
                        // Which trains are kept depends on the filters. With no class filter
                        // ("ZZ") and no date ("ZZ"), every train is kept. With a class filter
                        // only, a train needs classMatched. With both, it needs runsOnChosenDay
                        // and classMatched. With a date only, it needs runsOnChosenDay. results,
                        // rowClasses and fareLists grow together, so their indexes stay aligned.
                        if (prefs.getString("classopt", "ZZ").equals("ZZ") && getIntent().getStringExtra("day").equals("ZZ")) {
                            results.add(map);
                            rowClasses.add(onelineclasses);
                            fareLists.add(onelinefare);
                        } else {
                            if ((!prefs.getString("classopt", "ZZ").equals("ZZ")) && (getIntent().getStringExtra("day").equals("ZZ"))) {
                                if (!classMatched) {

                                } else {
                                    results.add(map);
                                    rowClasses.add(onelineclasses);
                                    fareLists.add(onelinefare);
                                }
                            } else if ((!prefs.getString("classopt", "ZZ").equals("ZZ")) && (!getIntent().getStringExtra("day").equals("ZZ"))) {
                                if (runsOnChosenDay == 0) {

                                } else {
                                    if (!classMatched) {

                                    } else {
                                        results.add(map);
                                        rowClasses.add(onelineclasses);
                                        fareLists.add(onelinefare);
                                    }
                                }
                            } else {
                                if (prefs.getString("classopt", "ZZ").equals("ZZ")) {
                                    if (runsOnChosenDay == 0) {

                                    } else {
                                        results.add(map);
                                        rowClasses.add(onelineclasses);
                                        fareLists.add(onelinefare);
                                    }
                                }
                            }
                        }

                    }
                    // results belongs to the activity, so this counts every row added by this run;
                    // no kept train means the no-trains dialog.
                    if (results.size() == 0) noTrains = true;
                    return null;
                } else {
                    noTrains = true;
                }
            } else {
                // Scrape path: up to three POST attempts (tries 0, 1 and 2), each failure counted
                // in the inner catch, and the loop stops at the first download that succeeds.
                int tries = 0;
                boolean downloaded = false;
                Document doc = null;
                try {
                    // With a chosen date the dated form is posted, sending the day and month
                    // extras as both the outbound and return date.
                    if (!getIntent().getStringExtra("day").equals("ZZ")) {
                        while (!downloaded && tries <= 2) {
                            try {
                                downloaded = false;
                                try {
                                    // Sends the codes, the class filter and a full 0–24 hour time
                                    // window, with a 15 s timeout per attempt.
                                    doc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
                                            .header("Host", " www.indianrail.gov.in")
                                            .header("User-Agent",
                                                    "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
                                            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                                            .header("Accept-Lang_Theme", "en-us,en;q=0.5")
                                            .header("Accept-Encoding", "gzip, deflate")
                                            .header("Connection", "keep-alive")
                                            .referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
                                            .header("Content-Type", "application/x-www-form-urlencoded")
                                            .timeout(15000)
                                            .data("lccp_src_stncode", srcCode)
                                            .data("lccp_dstn_stncode", destCode)
                                            .data("lccp_classopt", prefs.getString("classopt", "ZZ"))
                                            .data("lccp_day", getIntent().getStringExtra("day"))
                                            .data("lccp_month", getIntent().getStringExtra("month"))
                                            .data("lccp_dep_time", "0")
                                            .data("lccp_depb_time", "24")
                                            .data("lccp_ari_time", "0")
                                            .data("lccp_arib_time", "24")
                                            .data("lccp_trn_type", "Z")
                                            .data("monitor", "ON")
                                            .data("lccp_ret_day", getIntent().getStringExtra("day"))
                                            .data("lccp_ret_month", getIntent().getStringExtra("month"))
                                            .data("submit2", "Get Details")
                                            .post();
                                    downloaded = true;
                                } catch (Exception e) {
                                    tries++;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        try {
                            // When every attempt failed, doc is null and select throws; the empty
                            // catch leaves trainTable null for the check below.
                            trainTable = doc.select("table.table_border_both_left").get(0);
                        } catch (Exception e) {
                        }
                        // The flag is written so that the next search uses the JSON path; this run
                        // ends with the no-trains dialog.
                        if (trainTable == null) {
                            noTrains = true;
                            // fall back to the JSON API on the next search
                            setDataFetching(true);
                            retryCount++;
                        } else {
                            Iterator<Element> it = trainTable.select("tr").iterator();
                            int i = 0;
                            while (it.hasNext()) {
                                Element row = it.next();
                                Iterator<Element> col_it = row.select("td").iterator();
                                // the first two rows are table headers
                                if (i < 2) {
                                    i = i + 1;
                                    continue;
                                }

                                String trainName = null, trainNo = null, arrivalTime = null, duration = null, srcCodeFound = null, dstCodeFound = null, departureTime = null;
                                HashMap<String, String> map = new HashMap<String, String>();
                                ArrayList<String> onelineclasses = new ArrayList<String>();
                                int k = 0;
                                // Columns are read by position: 0 number, 1 name, 2 departure and
                                // source code, 3 prefix to departure, 4 arrival and destination
                                // code, 5 prefix to arrival, 6 duration and 7 to 13 the weekday
                                // colours.
                                while (col_it.hasNext()) {
                                    Element col = col_it.next();
                                    switch (k) {
                                        case 0:
                                            trainName = col.text();
                                            trainNo = trainName;
                                            break;
                                        case 1:
                                            // With a "#", the text from "#" on becomes the
                                            // departure and k advances twice, so the next cell is
                                            // handled as case 3 and case 2, with its source-code
                                            // read, is skipped for this row.
                                            if (col.text().contains("#")) {
                                                trainName += ' ' + col.text().substring(0, col.text().indexOf('#'));
                                                departureTime = col.text().substring(col.text().indexOf('#'), col.text().length());
                                                // the departure column is already consumed
                                                k++;
                                            } else {
                                                trainName += ' ' + col.text();
                                            }
                                            break;
                                        case 2:
                                            departureTime = col.text();
                                            srcCodeFound = col.attr("title");
                                            // For a temporary train, the first word of the title
                                            // is taken; otherwise "Station Code" and all spaces
                                            // are removed, so "Station Code XYZ" gives "XYZ".
                                            if (srcCodeFound.contains("temporary")) {
                                                srcCodeFound = srcCodeFound.substring(0, srcCodeFound.indexOf(" "));
                                            } else {
                                                srcCodeFound = srcCodeFound.replace("Station Code", "");
                                                srcCodeFound = srcCodeFound.replace(" ", "");
                                            }
                                            break;
                                        case 3:
                                            departureTime = col.text() + ' ' + departureTime;
                                            break;
                                        case 4:
                                            arrivalTime = col.text();
                                            dstCodeFound = col.attr("title");
                                            // The destination test looks for the longer phrase
                                            // "This Train is Temporary", unlike the source test
                                            // above.
                                            if (dstCodeFound.contains("This Train is Temporary")) {
                                                dstCodeFound = dstCodeFound.substring(0, dstCodeFound.indexOf(" "));
                                            } else {
                                                dstCodeFound = dstCodeFound.replace("Station Code", "");
                                                dstCodeFound = dstCodeFound.replace(" ", "");
                                            }
                                            break;
                                        case 5:
                                            arrivalTime = col.text() + ' ' + arrivalTime;
                                            break;
                                        case 6:
                                            duration = col.text();
                                            break;
                                        case 7:
                                            map.put("Mon", col.select("font").attr("color"));
                                            break;
                                        case 8:
                                            map.put("Tue", col.select("font").attr("color"));
                                            break;
                                        case 9:
                                            map.put("Wed", col.select("font").attr("color"));
                                            break;
                                        case 10:
                                            map.put("Thu", col.select("font").attr("color"));
                                            break;
                                        case 11:
                                            map.put("Fri", col.select("font").attr("color"));
                                            break;
                                        case 12:
                                            map.put("Sat", col.select("font").attr("color"));
                                            break;
                                        case 13:
                                            map.put("Sun", col.select("font").attr("color"));
                                            break;
                                    }
                                    k++;
                                }
                                map.put("stationname", trainName);
                                map.put("departure", departureTime);
                                map.put("arrivel", arrivalTime);
                                // Expects "hh:mm": "05:30" gives "05 hours 30 minutes". A value
                                // without ":" throws, and the outer catch then ends the run with
                                // noTrains even though earlier rows were already added.
                                String durationParts[] = duration.split(":");
                                map.put("travel", durationParts[0] + " hours " + durationParts[1] + " minutes");
                                map.put("traincode", trainNo);
                                map.put("srccode", srcCodeFound);
                                map.put("dstcode", dstCodeFound);
                                // Dated scrape rows take the stored day, month and year as they
                                // are, with no roll-forward.
                                map.put("date", String.valueOf(day));
                                map.put("month", String.valueOf(month));
                                map.put("year", prefs.getString("year", ""));
                                map.put("speed", "");
                                map.put("distance", "");
                                map.put("time", "");
                                map.put("pantry", "");
                                // Scraped rows have no fares. An empty list is still added so that
                                // fareLists lines up with results by index.
                                ArrayList<String> onelinefare = new ArrayList<String>();
                                results.add(map);
                                fareLists.add(onelinefare);
                            }
                            return null;
                        }
                    } else {
                        // Undated form: same headers and retry loop as above, but without any date
                        // fields.
                        while (!downloaded && tries <= 2) {
                            try {
                                downloaded = false;
                                try {
                                    doc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
                                            .header("Host", "www.indianrail.gov.in")
                                            .header("User-Agent",
                                                    "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
                                            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                                            .header("Accept-Lang_Theme", "en-us,en;q=0.5")
                                            .header("Accept-Encoding", "gzip, deflate")
                                            .header("Connection", "keep-alive")
                                            .referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
                                            .header("Content-Type", "application/x-www-form-urlencoded")
                                            .timeout(15000)
                                            .data("lccp_src_stncode", srcCode)
                                            .data("lccp_dstn_stncode", destCode)
                                            .data("lccp_classopt", prefs.getString("classopt", "ZZ"))
                                            .data("lccp_dep_time", "0")
                                            .data("lccp_depb_time", "24")
                                            .data("lccp_ari_time", "0")
                                            .data("lccp_arib_time", "24")
                                            .data("lccp_trn_type", "Z")
                                            .data("monitor", "ON")
                                            .data("submit2", "Get Details")
                                            .post();
                                    downloaded = true;
                                } catch (Exception e) {
                                    tries++;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        System.out.println("doc:::::::::::::: " + doc);
                        try {
                            trainTable = doc.select("table.table_border_both_left").get(0);
                        } catch (Exception e) {
                        }
                        if (trainTable == null) {
                            noTrains = true;
                            // fall back to the JSON API on the next search
                            setDataFetching(true);
                            retryCount++;
                        } else {
                            Iterator<Element> it = trainTable.select("tr").iterator();
                            int i = 0;
                            // Used only to get lastDate, the number of days in the stored month,
                            // for the rollover below.
                            Calendar calendar = new GregorianCalendar(Integer.parseInt(prefs.getString("year", "")), Integer.parseInt(prefs.getString("month", "")) - 1, Integer.parseInt(prefs.getString("day", "")));
                            SimpleDateFormat format = new SimpleDateFormat("E", Locale.US);
                            String current_day = format.format(new Date());
                            int lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                            while (it.hasNext()) {
                                Element row = it.next();
                                Iterator<Element> col_it = row.select("td").iterator();
                                // the first two rows are table headers
                                if (i < 2) {
                                    i = i + 1;
                                    continue;
                                }

                                // Empty-string defaults, so cells missing from a short row still
                                // leave non-null values in the map.
                                String trainName = "", trainNo = "", arrivalTime = "", weekdays = "", srcCodeFound = "", dstCodeFound = "", departureTime = "";
                                HashMap<String, String> map = new HashMap<String, String>();
                                ArrayList<String> onelineclasses = new ArrayList<String>();
                                // Each row starts from the stored date, so one train's
                                // roll-forward never carries into the next.
                                int temp_day = day;
                                int temp_month = month;
                                int k = 0;
                                ArrayList<String> runDays = new ArrayList<String>();
                                // index of today in the Monday-first week
                                int todayIndex = 0;
                                if ("Mon".equalsIgnoreCase(current_day)) {
                                    todayIndex = 0;
                                } else if ("Tue".equalsIgnoreCase(current_day)) {
                                    todayIndex = 1;
                                } else if ("Wed".equalsIgnoreCase(current_day)) {
                                    todayIndex = 2;
                                } else if ("Thu".equalsIgnoreCase(current_day)) {
                                    todayIndex = 3;
                                } else if ("Fri".equalsIgnoreCase(current_day)) {
                                    todayIndex = 4;
                                } else if ("Sat".equalsIgnoreCase(current_day)) {
                                    todayIndex = 5;
                                } else {
                                    todayIndex = 6;
                                }

                                while (col_it.hasNext()) {
                                    Element col = col_it.next();
                                    switch (k) {
                                        case 0:
                                            trainName = col.text();
                                            trainNo = col.text();
                                            // The source code is the third comma-separated
                                            // argument of the button's onclick, with its first and
                                            // last characters cut off; a part of one character or
                                            // less gives null, and fewer than three parts throws
                                            // into the outer catch.
                                            srcCodeFound = col.select("input").attr("onclick").split(",")[2];
                                            if (srcCodeFound.length() > 1) {
                                                srcCodeFound = srcCodeFound.substring(1, srcCodeFound.length() - 1);
                                            } else srcCodeFound = null;
                                            break;
                                        case 1:
                                            if (col.text().contains("#")) {
                                                trainName += ' ' + col.text().substring(0, col.text().indexOf('#'));
                                                departureTime = col.text().substring(col.text().indexOf('#'), col.text().length());
                                                // the departure column is already consumed
                                                k++;
                                            } else {
                                                trainName += ' ' + col.text();
                                            }
                                            break;
                                        case 2:
                                            departureTime = col.text();
                                            break;
                                        case 3:
                                            departureTime = col.text() + ' ' + departureTime;
                                            break;
                                        // This page has no source-code column, so case 2 only
                                        // reads the departure time.
                                        case 4:
                                            arrivalTime = col.text();
                                            dstCodeFound = col.attr("title");
                                            if (dstCodeFound.contains("This Train is Temporary")) {
                                                dstCodeFound = dstCodeFound.substring(0, dstCodeFound.indexOf(" "));
                                            } else {
                                                dstCodeFound = dstCodeFound.replace("Station Code", "");
                                                dstCodeFound = dstCodeFound.replace(" ", "");
                                            }
                                            break;
                                        case 5:
                                            arrivalTime = col.text() + ' ' + arrivalTime;
                                            break;
                                        case 6:
                                            // Columns 6 to 12 give the Monday-to-Sunday run marks
                                            // ("Y"/"N") in runDays. So runDays.get(todayIndex)
                                            // is today and indexes after todayIndex are later
                                            // days this week.
                                            map.put("Mon", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 7:
                                            map.put("Tue", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 8:
                                            map.put("Wed", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 9:
                                            map.put("Thu", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 10:
                                            map.put("Fri", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 11:
                                            map.put("Sat", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                        case 12:
                                            map.put("Sun", col.select("font").attr("color"));
                                            weekdays = col.text();
                                            runDays.add(weekdays);
                                            break;
                                    }
                                    k++;
                                }
                                map.put("stationname", trainName);
                                map.put("departure", departureTime);
                                map.put("arrivel", arrivalTime);
                                // This page gives no duration column, so a fixed text is shown.
                                map.put("travel", "Not Available");
                                map.put("traincode", trainNo);
                                map.put("srccode", srcCodeFound);
                                map.put("dstcode", dstCodeFound);
                                // Same roll-forward as the JSON path, but it reads "Y"/"N" cells
                                // instead of "1"/"0" characters. runDays must hold all seven weekday
                                // cells, or get(j) goes out of range.
                                if (runDays.get(todayIndex).equalsIgnoreCase("N")) {

                                    boolean runsLaterInWeek = false;
                                    for (int j = todayIndex + 1; j <= 6; j++) {
                                        System.out.println("1st for:::::::::::::::::::" + current_day);
                                        if (runDays.get(j).equalsIgnoreCase("Y")) {
                                            runsLaterInWeek = true;
                                            System.out.println("1st if");
                                            temp_day++;
                                            if (temp_day > lastDate) {
                                                temp_month++;
                                                temp_day = 1;
                                            }
                                            break;
                                        } else {
                                            System.out.println("1st else");
                                            temp_day++;
                                            if (temp_day > lastDate) {
                                                temp_month++;
                                                temp_day = 1;
                                            }
                                        }

                                    }

                                    if (!runsLaterInWeek) {
                                        // k is reused as the loop counter here, because the column
                                        // loop that used it has finished.
                                        for (k = 0; k < todayIndex; k++) {
                                            if (runDays.get(k).equalsIgnoreCase("Y")) {
                                                System.out.println("2st else");
                                                temp_day++;
                                                if (temp_day > lastDate) {
                                                    temp_month++;
                                                    temp_day = 1;
                                                }
                                                break;
                                            } else {
                                                System.out.println("2st if");
                                                temp_day++;
                                                if (temp_day > lastDate) {
                                                    temp_month++;
                                                    temp_day = 1;
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    temp_day = day;
                                    temp_month = month;
                                }
                                System.out.println("Date::::::::::::::::" + temp_day);
                                System.out.println("Month::::::::::::::::" + temp_month);

                                map.put("date", String.valueOf(temp_day));
                                map.put("month", String.valueOf((temp_month - 1) % 12 + 1));
                                // Same wrap as the JSON path: month 13 becomes 1 of the next year.
                                map.put("year", String.valueOf(Integer.parseInt(prefs.getString("year", "")) + (temp_month - 1) / 12));
                                map.put("speed", "");
                                map.put("distance", "");
                                map.put("time", "");
                                map.put("pantry", "");
                                ArrayList<String> onelinefare = new ArrayList<String>();
                                results.add(map);
                                fareLists.add(onelinefare);
                            }
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached after a null JSON body, a failed scrape or a caught exception; each of these
            // shows the no-trains dialog.
            noTrains = true;
            return null;
        }

        /**
         * Runs on the UI thread via onPostExecute. Any exception is swallowed, and if it comes
         * before the last step the loading indicator stays visible.
         */
        protected void showResults(String response) {
            super.onPostExecute(response);
            try {
                if (noTrains) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FindTrainresult.this);
                    builder.setTitle(FindTrainresult.this.getResources().getString(R.string.sorry));
                    builder.setMessage(FindTrainresult.this.getResources().getString(R.string.msg_no_train)).setIcon(R.drawable.alert_logo);
                    // Close finishes the activity, since there is nothing to list.
                    builder.setNegativeButton("Close", new FinishResultListener());
                    AlertDialog no_train = builder.create();
                    no_train.show();
                } else {
                    // results and fareLists are read by index together, so every added row must
                    // also add one fare list, even an empty one.
                    FlightListAdapter adapter = new FlightListAdapter(FindTrainresult.this, results, fareLists, getSupportFragmentManager());
                    Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
                    resultList.setAdapter(adapter);
                    Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
                }
                // Hidden on both branches, after either the dialog or the adapter is set up.
                loadingIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected String doInBackground(Object... query) {
            // The params array given to execute is a String[], so this cast holds; fetchTrains
            // does not read it.
            return fetchTrains((String[]) query);
        }

        @Override
        protected void onPostExecute(Object response) {
            // Runs on the UI thread once doInBackground returns, so the views can be touched
            // safely in showResults.
            showResults((String) response);
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPreExecute() {
            // Shows the indicator on the UI thread before the background work starts; showResults
            // hides it again.
            super.onPreExecute();
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Close-button handler of the no-trains dialog: ends the activity.
         */
        class FinishResultListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(
                    DialogInterface dialogInterface,
                    int i
            ) {
                FindTrainresult.this.finish();
            }
        }
    }
}

/*
 * Shows the fare breakdown for one train journey. onCreate reads the journey from intent extras,
 * splits them into display names and codes, builds the query URL and calls
 * checkConnectionAndFetch. That method either starts fetchFares or shows a no-network dialog.
 * fetchFares clears fareList and sends an asynchronous GET whose reply FareCallback turns into
 * twelve labelled rows in the layout, or into an error dialog whose buttons either retry through
 * checkConnectionAndFetch or finish the activity. isActive, set by onPause and onResume, decides
 * whether the reply-error and failure dialogs may still be shown.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainFareDetails extends BaseActivity {

    /**
     * Made visible when a request starts; every path through FareCallback hides it again.
     */
    AVLoadingIndicatorView progressBar;
    /**
     * True between onResume and onPause; the callbacks read it before building their error
     * dialogs.
     */
    private boolean isActive = true;

    /**
     * Only onCreate writes these. It keeps the raw extras and the names and codes split out of
     * them.
     */
    String trainNameNo, source, destination, trainNumber,
            day, month, year, travelClass, quota,sourceCode, destinationCode, sourceName, destinationName, trainName;
    TextView fromView, toView, trainNameView;
    /**
     * One map per fare entry, with keys fare_type and fare, in the order the reply lists them;
     * FareCallback reads rows by position.
     */
    ArrayList<HashMap<String, String>> fareList = new ArrayList<HashMap<String, String>>();
    /**
     * Built once in onCreate; every retry sends the same URL again.
     */
    String fareUrl = null;


    //checks whether mobile data or Wi-Fi is connected
    public static final boolean isNetworkAvailable(Context context) {
        // A null context, or a device without the connectivity service, counts as offline.
        if (context == null)
            return false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;

        // getNetworkInfo returns null when the device has no network of that type, so a null is
        // treated as not connected.
        NetworkInfo mobNetInfo = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobile = false;
        if (mobNetInfo != null) {
            mobile = mobNetInfo.isConnected();
        }
        boolean wifi = false;
        if (wifiNetInfo != null) {
            wifi = wifiNetInfo.isConnected();
        }

        // Only mobile and Wi-Fi are checked; being connected on either one is enough to return
        // true.
        return mobile || wifi;
    }

    /**
     * Requests the fare details from the fare URL as JSON.
     **/
    private void fetchFares() {
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before each request so that a retry does not append a second set of rows after
        // the first, which would break the position-based reads in FareCallback.
        fareList.clear();
        // Returns at once; the reply or failure arrives later on FareCallback.
        AndroidNetworking.get(fareUrl).setPriority(Priority.HIGH).build().getAsJSONObject(new FareCallback());

    }

    @SuppressLint("NewApi")
    public void checkConnectionAndFetch() {
        // Online means fetch now; offline means the user must choose between retrying and leaving.
        if (isNetworkAvailable(this)) {
            fetchFares();
        } else {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(this);
            // Not cancelable, so Back cannot dismiss it. Yes runs the check again and shows this
            // dialog again while the device stays offline; No finishes the activity.
            alertDialogBuilder
                    .setMessage(
                            "Unable to reach network\n\n"
                                    + "please connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new RetryListener())
                    .setNegativeButton("No", new FinishListener());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_fare_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry1));

        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        trainNameView = (TextView) findViewById(R.id.train_name_code);
        progressBar =(AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        // Each extra is read as a string. The later parsing needs day and month to be numeric, and
        // the train and station strings to contain a hyphen.
        trainNameNo = getIntent().getStringExtra("train_name_no");
        source = getIntent().getStringExtra("src");
        destination = getIntent().getStringExtra("dst");
        day = getIntent().getStringExtra("day");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        travelClass = getIntent().getStringExtra("class");
        quota = getIntent().getStringExtra("quota");

        // Pads day and month to two digits, e.g. "5" becomes "05" while "12" is kept. A missing or
        // non-numeric extra makes parseInt throw here, before any request is sent.
        if(Integer.parseInt(day)<10)
        {
            day="0"+day;
        }
        if(Integer.parseInt(month)<10)
        {
            month="0"+month;
        }

        // Splits at the last hyphen, e.g. "Sample Express - 12345" gives trainName "Sample
        // Express" and trainNumber "12345". A string without a hyphen makes substring(0, -1)
        // throw.
        trainName=trainNameNo.substring(0, trainNameNo.lastIndexOf("-")).trim();
        trainNumber = trainNameNo.substring(trainNameNo.lastIndexOf("-") + 1,
                trainNameNo.length()).trim();

        // Stations use the same split, e.g. "Sample Junction-SMJ" gives code "SMJ" and name
        // "Sample Junction". Because the last hyphen is used, a hyphen inside the station name
        // stays with the name.
        sourceCode = source.substring(source
                        .lastIndexOf("-") + 1,
                source.length());
        destinationCode = destination.substring(destination
                        .lastIndexOf("-") + 1,
                destination.length());


        sourceName=source.substring(0,source.lastIndexOf("-"));
        destinationName=destination.substring(0,destination.lastIndexOf("-"));

        // The header shows the station names, but the train view gets the combined name and number
        // string unchanged.
        fromView.setText(sourceName);
        toView.setText(destinationName);
        trainNameView.setText(trainNameNo);

        // The query carries the train number, the date as dd-mm-yyyy built from the padded day and
        // month, the two station codes, the class and the quota, each trimmed.
        fareUrl = "http://api.indianrails.in/fare?trainNo="+trainNumber.trim()+"&dt="+day.trim()+"-"+month.trim()+"-"+year.trim()+"&sourceStation="+
                sourceCode.trim()+"&destinationStation="+destinationCode.trim()+"&class="+travelClass.trim()+"&quota="+quota.trim();

        // Runs only after fareUrl is set, because fetchFares reads it.
        checkConnectionAndFetch();

        /*
        base fare 1
        Reservation 2
        super fast 3
        fuel 4
        charge 5 (concession)
        charge 6 (tatkal )
        charge 7 (service)
        charge 8 others
        catering 9
        dynamic fare 10
        total fare 11
        WP Service Tax 12
         */
    }

    /**
     * Handles the fare reply. onResponse gets the JSON body and onError gets the request
     * error. Both run against this activity, so finish() and the dialogs here act on it.
     */
    class FareCallback implements JSONObjectRequestListener {

        @Override
        public void onResponse(JSONObject response) {
            String error;
            try {
                // A reply with a fareDetail array fills the table; any other reply goes to the
                // error branch.
                if (response.has("fareDetail")) {

                    JSONArray fareDetails = response.getJSONArray("fareDetail");
                    // Each entry is copied as two strings. A missing fareType or fare key makes
                    // getString throw, which skips to the outer catch and its generic error
                    // dialog.
                    for (int i = 0; i < fareDetails.length(); i++) {

                        JSONObject entry = fareDetails.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();

                        row.put("fare_type", entry.getString("fareType"));
                        row.put("fare", entry.getString("fare"));

                        fareList.add(row);
                    }
                    System.out.println("DATA ------ rowdata:: " + fareList.size());

                    // An empty fareDetail array gets its own dialog: Cancel finishes the activity
                    // and Retry fetches again.
                    if (fareList.size() <= 0) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    TrainFareDetails.this)
                                    .setTitle(
                                            getResources().getString(
                                                    R.string.input_error))
                                    .setMessage(
                                            getResources().getString(
                                                    R.string.enter_valid_train_no))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel", new CloseListener())
                                    .setPositiveButton("Retry", new RetryFareListener());
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {

                        }
                    } else {

                        // Each fare position has a value view and a title view; the trailing
                        // numbers match the positions listed in onCreate's comment.
                        TextView baseFare = (TextView) findViewById(R.id.base_fare);//1
                        TextView baseFareTitle = (TextView) findViewById(R.id.base_fare_title);//1

                        TextView reservationFare = (TextView) findViewById(R.id.reservation_fare);//2
                        TextView reservationFareTitle = (TextView) findViewById(R.id.reservation_fare_title);//2

                        TextView superfastFare = (TextView) findViewById(R.id.superfast_fare);//3
                        TextView superfastFareTitle = (TextView) findViewById(R.id.superfast_fare_title);//3

                        TextView fuelFare = (TextView) findViewById(R.id.fuel_fare);//4
                        TextView fuelFareTitle = (TextView) findViewById(R.id.fuel_fare_title);//4

                        TextView concessionFare = (TextView) findViewById(R.id.concession_fare);//5
                        TextView concessionFareTitle = (TextView) findViewById(R.id.concession_fare_title);//5

                        TextView tatkalFare = (TextView) findViewById(R.id.tatkal_fare);//6
                        TextView tatkalFareTitle = (TextView) findViewById(R.id.tatkal_fare_title);//6

                        TextView serviceFare = (TextView) findViewById(R.id.service_fare);//7
                        TextView serviceFareTitle = (TextView) findViewById(R.id.service_fare_title);//7

                        TextView otherFare = (TextView) findViewById(R.id.other_fare);//8
                        TextView otherFareTitle = (TextView) findViewById(R.id.other_fare_title);//8

                        TextView cateringFare = (TextView) findViewById(R.id.catering_fare);//9
                        TextView cateringFareTitle = (TextView) findViewById(R.id.catering_fare_title);//9

                        TextView dynamicFare = (TextView) findViewById(R.id.dynamic_fare);//10
                        TextView dynamicFareTitle = (TextView) findViewById(R.id.dynamic_fare_title);//10

                        TextView totalFare = (TextView) findViewById(R.id.total_fare);//11
                        TextView totalFareTitle = (TextView) findViewById(R.id.total_fare_title);//11

                        TextView wpServiceFare = (TextView) findViewById(R.id.wp_service_tax);//12
                        TextView wpServiceFareTitle = (TextView) findViewById(R.id.wp_service_tax_title);//12

                        // Positions 0 to 11 are read in order, so the reply must hold at least
                        // twelve entries. With fewer, get throws IndexOutOfBoundsException and the
                        // outer catch shows the generic error dialog; entries beyond twelve are
                        // not shown. Each value is prefixed with the R.string.Rs text.
                        baseFareTitle.setText(fareList.get(0).get("fare_type"));
                        baseFare.setText(getResources().getString(R.string.Rs) + fareList.get(0).get("fare"));

                        reservationFareTitle.setText(fareList.get(1).get("fare_type"));
                        reservationFare.setText(getResources().getString(R.string.Rs) + fareList.get(1).get("fare"));

                        superfastFareTitle.setText(fareList.get(2).get("fare_type"));
                        superfastFare.setText(getResources().getString(R.string.Rs) + fareList.get(2).get("fare"));

                        fuelFareTitle.setText(fareList.get(3).get("fare_type"));
                        fuelFare.setText(getResources().getString(R.string.Rs) + fareList.get(3).get("fare"));

                        concessionFareTitle.setText(fareList.get(4).get("fare_type"));
                        concessionFare.setText(getResources().getString(R.string.Rs) + fareList.get(4).get("fare"));

                        tatkalFareTitle.setText(fareList.get(5).get("fare_type"));
                        tatkalFare.setText(getResources().getString(R.string.Rs) + fareList.get(5).get("fare"));

                        serviceFareTitle.setText(fareList.get(6).get("fare_type"));
                        serviceFare.setText(getResources().getString(R.string.Rs) + fareList.get(6).get("fare"));

                        otherFareTitle.setText(fareList.get(7).get("fare_type"));
                        otherFare.setText(getResources().getString(R.string.Rs) + fareList.get(7).get("fare"));

                        cateringFareTitle.setText(fareList.get(8).get("fare_type"));
                        cateringFare.setText(getResources().getString(R.string.Rs) + fareList.get(8).get("fare"));

                        dynamicFareTitle.setText(fareList.get(9).get("fare_type"));
                        dynamicFare.setText(getResources().getString(R.string.Rs) + fareList.get(9).get("fare"));

                        totalFareTitle.setText(fareList.get(10).get("fare_type"));
                        totalFare.setText(getResources().getString(R.string.Rs) + fareList.get(10).get("fare"));

                        wpServiceFareTitle.setText(fareList.get(11).get("fare_type"));
                        wpServiceFare.setText(getResources().getString(R.string.Rs) + fareList.get(11).get("fare"));

                    }
                    // Hidden after either outcome of the size check above.
                    progressBar.setVisibility(View.GONE);

                } else {
                    // The server's error text is used when present; otherwise a fixed fallback
                    // message is used.
                    if (response.has("error")) {
                        error = response.getString("error");
                    }  else {
                        error = "Error in getting data. Please try again later.";
                    }

                    try {
                        // Cuts the message at its last hyphen, e.g. "Some message - X" becomes
                        // "Some message ", which trim then tidies. With no hyphen, substring(0,
                        // -1) throws, the catch ignores it, and the full message is kept.
                        error = error.substring(0, error.lastIndexOf("-"));
                    } catch (Exception error1) {

                    }


                    progressBar.setVisibility(View.GONE);
                    // While paused no dialog is built; the spinner is already hidden, so the
                    // screen is simply left without fares.
                    if (!isActive)
                        return;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                TrainFareDetails.this)
                                .setTitle(
                                        getResources().getString(
                                                R.string.input_error))
                                .setMessage(error.trim())
                                .setIcon(R.drawable.alert_logo)
                                .setNegativeButton("Cancel",
                                        new DismissFinishListener())
                                .setPositiveButton("Retry",
                                        new ReloadRetryListener());
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception error1) {

                    }
                }

            } catch (Exception jex) {
                // Reached on JSON errors such as a missing key or a wrong type, and on too few
                // fare entries; every case gets the same generic message.
                progressBar.setVisibility(View.GONE);
                System.out.println("DATA ------ (ERROR) catch:: " + jex.getMessage());
                if (!isActive)
                    return;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            TrainFareDetails.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.input_error))
                            .setMessage(
                                    "Error in getting data. Please try again later.")
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new ExitListener())
                            .setPositiveButton("Retry", new ReloadListener());
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception error1) {

                }
            }
        }

        @Override
        public void onError(ANError anError) {
            // Called when the request itself fails rather than when the reply content is wrong. It
            // shows the same generic message as the parse-failure path.
            System.out.println("DATA ------ (ERROR) onError:: " + anError.getMessage());
            progressBar.setVisibility(View.GONE);
            if (!isActive)
                return;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        TrainFareDetails.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.input_error))
                        .setMessage(
                                "Error in getting data. Please try again later.")
                        .setIcon(R.drawable.alert_logo)
                        .setNegativeButton("Cancel",
                                new CancelFinishListener())
                        .setPositiveButton("Retry", new RetryLoadListener());
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception error1) {

            }
        }

        /**
         * The listeners below come in two kinds. The Cancel ones finish the activity. The Retry
         * ones go back through checkConnectionAndFetch, so connectivity is tested again before
         * fareUrl is requested again.
         */
        class CancelFinishListener implements OnClickListener {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        }

        /**
         * Retry button of the empty-result dialog.
         */
        class RetryFareListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkConnectionAndFetch();

            }

        }

        /**
         * Retry button of the request-failure dialog.
         */
        class RetryLoadListener implements OnClickListener {
            public void onClick(DialogInterface dialog, int which) {

                checkConnectionAndFetch();
            }
        }

        /**
         * Cancel button of the empty-result dialog.
         */
        class CloseListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }

        }

        /**
         * Retry button of the parse-failure dialog.
         */
        class ReloadListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkConnectionAndFetch();

            }

        }

        /**
         * Cancel button of the parse-failure dialog.
         */
        class ExitListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }

        }

        /**
         * Retry button of the server-error dialog.
         */
        class ReloadRetryListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkConnectionAndFetch();

            }

        }

        /**
         * Cancel button of the server-error dialog.
         */
        class DismissFinishListener implements OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }
    }

    /**
     * No button of the offline dialog; leaves the screen without fetching.
     */
    class FinishListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Yes button of the offline dialog; repeats the connectivity check, which can open the same
     * dialog again.
     */
    class RetryListener implements OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            checkConnectionAndFetch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared before super so that any reply arriving while the activity is paused skips the
        // isActive-guarded error dialogs.
        isActive = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set again on return, so later replies and retries may show dialogs once more.
        isActive = true;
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

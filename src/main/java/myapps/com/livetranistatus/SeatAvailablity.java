/*
 * Collects a seat-availability query (train, source and destination station, travel date, class
 * and quota) and hands it to one of two result screens. Train suggestions come from
 * StationDatabase and station suggestions from a bundled JSON asset, all shown through
 * autocomplete fields. The date picker writes the year, month and day fields, which onCreate first
 * sets to today and submit later reads. With a train entered, submit stores the query in shared
 * preferences and opens SeatQueryResult. Without one, it passes the stations and date as intent
 * extras to Trainresult and stores only the date and class.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import myapps.com.livetranistatus.data.db.StationDatabase;

import org.json.JSONArray;

public class SeatAvailablity extends BaseActivity implements
        View.OnClickListener {
    AutoCompleteTextView trainField;
    AutoCompleteTextView sourceField;
    AutoCompleteTextView destinationField;
    AutoCompleteTextView dateField;
    Spinner classSpinner;
    /**
     * Codes that match the class labels one for one; the code for spinner position p is
     * classValues[p - 1], because position 0 holds the hint.
     */
    String classValues[];
    /**
     * Quota codes, indexed like classValues: the code for spinner position p is quotaValues[p -
     * 1].
     */
    String quotaValues[];
    Spinner quotaSpinner;

    /**
     * Station labels read from the asset in onCreate; one adapter over this list serves both the
     * source and destination fields.
     */
    List<String> stations = new ArrayList<>();
    /**
     * One private preference store; submit uses it to pass the query to SeatQueryResult and to
     * remember the last stations used.
     */
    SharedPreferences prefs;
    /**
     * Set true in onStart and onResume, false in onPause, onStop and onDestroy.
     */
    boolean resumed;
    /**
     * Selected travel date, with a 0-based month as Calendar uses; set to today at the end of
     * onCreate and replaced by DateSetListener.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Called once from onCreate; loading runs in the background, and showInterstitial shows the ad
     * only if loading has finished by then.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(SeatAvailablity.this,
                getResources().getString(R.string.fb_inter));
        interstitialAd.loadAd();
    }

    /**
     * If the ad has not loaded yet, this does nothing, and nothing shown in this file retries the
     * show later.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The RESULT_OK result is set after super.onBackPressed() and before finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Registered only on dateField; the picker opens on the stored date, and a minimum of one
     * second before now keeps today selectable while blocking earlier days.
     */
    @Override
    public void onClick(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DateSetListener(), this.year, this.month, this.day);
        datePickerDialog.getDatePicker().setMinDate(
                System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Setup order: start the ad load, set the toolbar, open preferences, then train suggestions,
     * the class and quota spinners, restored stations, station suggestions, and finally today's
     * date as the default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtarinwitnclass_new);
        loadInterstitial();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability1));
        prefs = this.getSharedPreferences(
                "digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

        trainField = (AutoCompleteTextView) findViewById(R.id.train_no_name);
        trainField.setOnTouchListener(new TrainClearListener());

        // Collects column 4 of every train row as the text of a suggestion.
        List<String> trains = new ArrayList<>();
        StationDatabase stationDatabase = new StationDatabase(this);
        try {
            stationDatabase.createDatabase();
            stationDatabase.openDatabase();
            // The loop reads the current row before it calls moveToNext. This assumes getAllTrains
            // returns the cursor already on its first row. A cursor with no rows would throw here,
            // and the catch below would swallow it, leaving the train field without suggestions.
            Cursor cursor = stationDatabase.getAllTrains();
            try {
                if (cursor != null) {
                    do {

                        trains.add(cursor.getString(4));
                        System.out.println("get station:::::::::::::::" + cursor.getString(4));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                stationDatabase.close();
            }
            // Threshold 1 shows suggestions after the first typed character.
            ArrayAdapter<String> trainAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trains);

            trainField.setThreshold(1);
            trainField.setAdapter(trainAdapter);
        } catch (Exception ex) {
            stationDatabase.close();
        }
        // classValues holds the codes and classArray the display labels; entry i of one matches
        // entry i of the other.
        classValues = getResources().getStringArray(
                R.array.class_arrayValues);
        String classArray[] = getResources().getStringArray(
                R.array.class_arrays);
        List<String> classes = new ArrayList<String>();
        // The hint at position 0 moves every real class down by one, which is why submit subtracts
        // 1. Only the first eight labels are added, so class_arrays must have at least eight
        // entries.
        classes.add("Select Class");
        classes.add(classArray[0]);
        classes.add(classArray[1]);
        classes.add(classArray[2]);
        classes.add(classArray[3]);
        classes.add(classArray[4]);
        classes.add(classArray[5]);
        classes.add(classArray[6]);
        classes.add(classArray[7]);

        // Position 0 can't be picked, and it is drawn gray in the dropdown so it reads as a hint.
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, classes) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super
                        .getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textid);

                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    // Black must be set on every other row because recycled views could still carry
                    // the gray.
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        classSpinner = (Spinner) findViewById(R.id.spinnerclass);
        classSpinner.setAdapter(classAdapter);

        quotaValues = getResources().getStringArray(
                R.array.quota_seat_arrayValues);
        String quotaArray[] = getResources().getStringArray(
                R.array.quota_seat_arrays);
        // Unlike the class list, every quota label is added after the hint.
        List<String> quotas = new ArrayList<String>();
        quotas.add("Select Quota");
        Collections.addAll(quotas, quotaArray);

        ArrayAdapter<String> quotaAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, quotas) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super
                        .getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textid);

                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        quotaSpinner = (Spinner) findViewById(R.id.spinnerquota);
        quotaSpinner.setAdapter(quotaAdapter);
        // Preselects the first real quota, so the quota check in submit passes unless the user
        // changes the selection.
        quotaSpinner.setSelection(1);
        sourceField = (AutoCompleteTextView) findViewById(R.id.src);

        // Restores the source that the train-less branch of submit saved under "src1"; the default
        // is empty on the first run.
        sourceField.setText(prefs.getString("src1", ""));

        sourceField.setOnTouchListener(new SourceClearListener());
        destinationField = (AutoCompleteTextView) findViewById(R.id.dst);
        destinationField.setText(prefs.getString("dst1", ""));

        destinationField.setOnTouchListener(new DestinationClearListener());
        dateField = (AutoCompleteTextView) findViewById(R.id.date);
        // Tapping the date field opens the picker through onClick, and the picker's listener fills
        // the text.
        dateField.setOnClickListener(this);


        prefs = this.getSharedPreferences(
                "digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

        try {
            AssetManager am = this.getAssets();
            // The asset is a JSON array of strings, read whole into memory; any failure is
            // swallowed and both station fields are left without suggestions.
            InputStream is = am.open("array_station.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                stations.add(jsonArray.getString(i));
            }

            ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stations);
            sourceField.setThreshold(1);
            sourceField.setAdapter(stationAdapter);


            destinationField.setThreshold(1);
            destinationField.setAdapter(stationAdapter);
        } catch (Exception e) {
        }
        // Defaults the date to today, so the train-less branch of submit always has a date to
        // store.
        final Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDestroy() {
        this.resumed = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        this.resumed = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        this.resumed = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.resumed = false;
        super.onStop();
    }

    /**
     * Two paths depend on whether the train field is empty. With a train, every check must pass in
     * order: the train has '-'; source and destination are at least 2 chars; both contain '-';
     * class and quota are chosen; the date is filled. Each failed check shows its own toast and
     * returns.
     */
    @SuppressLint("WrongConstant")
    public void submit(View view) {



        String trainText = trainField.getText().toString().trim();
        if (!(trainText.trim().isEmpty())) {
            if (!trainText.contains("-")) {
                Toast.makeText(this,
                        getResources().getString(R.string.toast_select_trainno),
                        Toast.LENGTH_SHORT).show();
                return;

            } else {

                // The length test comes before the '-' test, so an empty or 1-character station
                // gives the "empty" toast and not the "select from list" toast.
                if (sourceField.getText().toString().length() < 2 || destinationField.getText().toString().length() < 2) {
                    Toast.makeText(this, getResources().getString(R.string.toast_sd_empty), Toast.LENGTH_LONG).show();
                    return;
                } else {


                    if (sourceField.getText().toString().trim().contains("-") && destinationField.getText().toString().trim().contains("-")) {
                        // A position below 1 means the hint is still selected (0) or nothing is
                        // (-1).
                        if (classSpinner.getSelectedItemPosition() < 1) {
                            Toast.makeText(this,
                                    getResources().getString(
                                            R.string.toast_select_class),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (quotaSpinner.getSelectedItemPosition() < 1) {
                            Toast.makeText(this,
                                    getResources().getString(
                                            R.string.toast_select_quota),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String srccode = "";
                        String dstcode = "";
                        String traincode = "";
                        String trainName = "";

                        // If the date field has been changed
                        if (dateField.getText().toString().trim()
                                .length() >= 2) {

                            // codes follow the last '-', the train name precedes it
                            srccode = sourceField.getText().toString().substring(sourceField.getText().toString().lastIndexOf("-") + 1, sourceField.getText().toString().length()).trim();
                            dstcode = destinationField.getText().toString().substring(destinationField.getText().toString().lastIndexOf("-") + 1, destinationField.getText().toString().length()).trim();
                            traincode = trainText.substring(trainText.lastIndexOf("-") + 1, trainText.length()).trim();
                            trainName = trainText.substring(0, trainText.lastIndexOf("-")).trim();

                            System.out.println("----:::: srccode:: " + srccode);
                            System.out.println("----:::: dstcode:: " + dstcode);
                            System.out.println("----:::: traincode:: " + traincode);
                            System.out.println("----:::: trainname:: " + trainName);
                            System.out.println("----:::: day:: " + String.valueOf(day));
                            System.out.println("----:::: month:: " + String.valueOf(month + 1));
                            // For quota spinner position 3 this prints quotaValues[2].
                            System.out.println("----:::: quata:: " + quotaValues[quotaSpinner.getSelectedItemPosition() - 1]);

                            // The intent to SeatQueryResult carries no extras, so the query
                            // reaches it only through these preference keys, each written with its
                            // own commit.
                            prefs.edit().putString("srccode", srccode).commit();
                            prefs.edit().putString("dstcode", dstcode).commit();
                            prefs.edit().putString("traincode", traincode).commit();
                            prefs.edit().putString("trainname", trainName).commit();
                            prefs.edit().putString("day", String.valueOf(day)).commit();
                            // Converts the 0-based month to 1–12: month index 2 is stored as "3".
                            prefs.edit().putString("month", String.valueOf(month + 1)).commit();
                            prefs.edit().putString("year", String.valueOf(year)).commit();

                            // Marks the stored query as a seat query with a chosen class.
                            prefs.edit().putString("withclass", "yes").commit();
                            prefs.edit().putString("tag", "seat").commit();
                            prefs.edit().putString("quata", quotaValues[quotaSpinner.getSelectedItemPosition() - 1]).commit();
                            prefs.edit().putString("classopt", classValues[classSpinner.getSelectedItemPosition() - 1]).commit();
                            Intent intent = new Intent(this, SeatQueryResult.class);
                            startActivity(intent);
                            // Called after startActivity, so an ad that has loaded shows as the
                            // result screen opens.
                            showInterstitial();

                            return;

                        } else {
                            Toast.makeText(
                                    this,
                                    getResources().getString(
                                            R.string.select_date),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        Toast.makeText(
                                this,
                                getResources().getString(R.string.toast_sd_list),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


            }

        } else { // if train number empty
            // Train-less search between two stations: a station shorter than 2 chars or without
            // '-' just returns, with no toast.
            try {


                // Extras go to Trainresult, but the class, like the date, is also written to
                // preferences.
                Intent intent = new Intent(
                        this, Trainresult.class);
                if (sourceField.getText().toString().length() < 2
                        || destinationField.getText().toString().length() < 2) {
                    return;
                }
                if ((sourceField.getText().toString().trim().contains("-") && destinationField
                        .getText().toString().trim().contains("-"))) {


                    intent.putExtra("src", sourceField.getText()
                            .toString());
                    intent.putExtra("dst", destinationField.getText()
                            .toString());
                    // With no date picked, day and month are sent as "ZZ" and no year extra is
                    // added.
                    if (dateField.getText().toString().trim().length() > 0) {
                        intent.putExtra("day", String.valueOf(day));
                        intent.putExtra("month", String.valueOf(month + 1));
                        intent.putExtra("year", String.valueOf(year));
                    } else {
                        intent.putExtra("day", "ZZ");
                        intent.putExtra("month", "ZZ");
                    }

                    // These keys are written whether or not a date was picked; without a pick they
                    // hold today's date from onCreate.
                    prefs.edit().putString("day", String.valueOf(day)).commit();
                    prefs.edit().putString("month", String.valueOf(month + 1)).commit();
                    prefs.edit().putString("year", String.valueOf(year)).commit();

                    // Detects the hint by its label; "ZZ" then stands for no class, otherwise the
                    // code is found at position minus 1.
                    if (classSpinner.getSelectedItem().toString()
                            .equalsIgnoreCase("Select Class")) {


                        prefs.edit().putString("classopt", "ZZ").commit();
                    } else {


                        prefs.edit().putString("classopt", classValues[classSpinner.getSelectedItemPosition() - 1]).commit();
                    }

                    System.out.println("mDay:::::::::::::::" + day);
                    System.out.println("mMonth:::::::::::::::" + month);

                    System.out.println("destination:::::::::::::::" + destinationField.getText()
                            .toString());

                    startActivity(intent);
                    showInterstitial();

                    // Saved only after a search starts, then restored into the fields by the next
                    // onCreate.
                    prefs.edit().putString("src1", sourceField.getText().toString()).commit();
                    prefs.edit().putString("dst1", destinationField.getText().toString()).commit();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the picked date into the activity fields and shows it as dd-MM-yyyy; picking day 5
     * with month index 2 writes "05-03-" and then the year.
     */
    class DateSetListener implements
            DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datepicker, int newYear,
                              int newMonth, int day) {
            datepicker.setMinDate(System.currentTimeMillis() - 1000);
            SeatAvailablity.this.day = day;
            SeatAvailablity.this.month = newMonth;
            year = newYear;
            SeatAvailablity.this.dateField
                    .setText(new StringBuilder()
                            // Month is 0 based so add 1
                            .append(day < 10 ? ("0" + String.valueOf(day))
                                    : day)
                            .append("-")
                            .append((newMonth + 1) < 10 ? ("0" + String
                                    .valueOf(newMonth + 1))
                                    : (newMonth + 1)).append("-")
                            .append(newYear).toString());
        }
    }

    /**
     * Clears the destination field when the touch lands on its right-hand icon; returning true
     * consumes that touch, and false lets the field handle it as usual.
     */
    class DestinationClearListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Like the other two, this tests getX against the field's own width. A tap counts
                // only when it falls within the width of the right compound drawable. Element [2] is the right drawable, and it must be set, or
                // getBounds throws.
                if (event.getX() >= (destinationField.getWidth() - destinationField.getCompoundDrawables()
                        [2].getBounds()
                        .width())) {
                    destinationField.getText().clear();
                    return true;
                }

            }
            return false;
        }

    }

    /**
     * Same rule as DestinationClearListener, applied to the source field.
     */
    class SourceClearListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() >= (sourceField.getWidth() - sourceField.getCompoundDrawables()
                        [2].getBounds()
                        .width())) {
                    sourceField.getText().clear();
                    return true;
                }

            }
            return false;
        }

    }

    /**
     * Same rule as DestinationClearListener, applied to the train field.
     */
    class TrainClearListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() >= (trainField.getWidth() - trainField.getCompoundDrawables()
                        [2].getBounds()
                        .width())) {
                    trainField.getText().clear();
                    return true;
                }

            }
            return false;
        }

    }
}

/*
 * Gathers journey details (source, destination, train, class, quota and date) and, once they pass
 * a format check, saves them to shared preferences and opens SelectPessenger. Source and
 * destination suggest strings from the array_station.json asset, and train suggests column 4 of
 * the rows from StationDatabase.getAllTrains. Class and quota are picked from resource-array
 * dialogs, each keeping a visible label and a parallel code in step. Source, destination and train
 * are restored from the Irctc_ keys saved by an earlier submit. The date field starts on today,
 * and year, month and dayOfMonth hold the picker's current choice.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import myapps.com.livetranistatus.data.db.StationDatabase;

import org.json.JSONArray;

public class AddTrainDetails extends BaseActivity {
    /**
     * Last picked or initial date; month is zero-based as in Calendar and DatePicker, and one is
     * added only for display.
     */
    private int year, month, dayOfMonth;
    private AutoCompleteTextView destinationView;
    private EditText dateView;
    private EditText classView;
    private EditText quotaView;
    private AutoCompleteTextView sourceView;
    private AutoCompleteTextView trainView;
    Calendar calendar;
    private CharSequence[] classLabels;
    /**
     * classCodes and quotaCodes run parallel to their label arrays; a selected index is used in
     * both, so each pair must match in length and order.
     */
    private String[] classCodes;
    /**
     * Code written to preferences on submit; it starts empty and is set from the default index in
     * onCreate.
     */
    String classCode = "";
    String quotaCode = "";
    private CharSequence[] quotaLabels;
    private String[] quotaCodes;
    SharedPreferences prefs;
    /**
     * Filled from the JSON asset in onCreate and shared by the source and destination adapters.
     */
    List<String> stations = new ArrayList<>();

    class DateClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Opens on the stored date, so after a first choice the picker reopens on that choice
            // rather than on today.
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    AddTrainDetails.this, new DateSetListener(), year, month, dayOfMonth);
            // The earliest selectable moment is one second before now, so today stays pickable and
            // past days are blocked.
            datePickerDialog.getDatePicker().setMinDate(-1000L + System.currentTimeMillis());
            datePickerDialog.show();
        }

        class DateSetListener implements DatePickerDialog.OnDateSetListener {
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                datePicker.setMinDate(-1000L + System.currentTimeMillis());
                // Keeps the choice so the next dialog opens on it. Example: dayOfMonth 5,
                // monthOfYear 0 and year Y are shown as "5-1-Y".
                AddTrainDetails.this.dayOfMonth = dayOfMonth;
                AddTrainDetails.this.month = monthOfYear;
                AddTrainDetails.this.year = year;

                AddTrainDetails.this.dateView.setText(dayOfMonth + "-" + (1 + AddTrainDetails.this.month) + "-" + year);
            }
        }
    }

    class ClassClickListener implements View.OnClickListener {

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddTrainDetails.this);
            builder.setTitle(getResources().getString(R.string.select_class));
            builder.setItems(classLabels, new ClassSelectListener()).show();
        }

        class ClassSelectListener implements DialogInterface.OnClickListener {

            /**
             * which indexes both classLabels and classCodes, so the shown label and the saved code
             * always change together.
             */
            public void onClick(DialogInterface dialog, int which) {
                classView.setText(classLabels[which]);
                classCode = classCodes[which];
                dialog.dismiss();
            }
        }
    }


    /**
     * Touching the right-hand (end) compound drawable on ACTION_DOWN clears the field. The hit
     * area is that drawable's width measured from the view's right edge, in the view's own
     * coordinates like getX(). This assumes an end drawable is set; otherwise index 2 is null.
     */
    class DestinationTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() >= (destinationView.getWidth() - destinationView
                    .getCompoundDrawables()[2].getBounds().width())) {
                destinationView.getText().clear();
                // Returning true consumes the press so the view does not also handle it; any other
                // touch returns false, so normal editing and the dropdown still work.
                return true;
            }
            return false;
        }
    }


    class QuotaClickListener implements View.OnClickListener {

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddTrainDetails.this);
            builder.setTitle(getResources().getString(R.string.select_quota));
            builder.setItems(quotaLabels, new QuotaSelectListener()).show();
        }

        class QuotaSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                quotaView.setText(quotaLabels[which]);
                // Same parallel-array rule as the class dialog: label and code come from one
                // index.
                quotaCode = quotaCodes[which];
                dialog.dismiss();
            }
        }

    }

    /**
     * Clears the source field when its end drawable is pressed, using the same hit rule and return
     * values as DestinationTouchListener.
     */
    class SourceTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() >= (sourceView.getWidth() - sourceView
                    .getCompoundDrawables()[2].getBounds().width())) {
                sourceView.getText().clear();
                return true;
            }
            return false;
        }
    }

    /**
     * Same clear-on-end-drawable behaviour for the train field.
     */
    class TrainTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() >= (trainView.getWidth() - trainView
                    .getCompoundDrawables()[2].getBounds().width())) {
                trainView.getText().clear();
                return true;
            }
            return false;
        }
    }

    @SuppressLint({"ResourceType"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_train_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_details));

        // Same file as in AddPessanger; the Irctc_ keys read here are the ones submit writes.
        prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
        classLabels = getResources().getStringArray(R.array.class_arrays);
        classCodes = getResources().getStringArray(R.array.class_arrayValues);

        quotaLabels = getResources().getStringArray(R.array.quota_seat_arrays);
        quotaCodes = getResources().getStringArray(R.array.quota_seat_arrayValues);

        sourceView = (AutoCompleteTextView) findViewById(R.id.src);
        // Restores the value saved by a previous submit, or leaves the field empty when none
        // exists.
        sourceView.setText(prefs.getString("Irctc_source", ""));
        sourceView.setOnTouchListener(new SourceTouchListener());

        destinationView = (AutoCompleteTextView) findViewById(R.id.dst);
        destinationView.setText(prefs.getString("Irctc_dest", ""));
        destinationView.setOnTouchListener(new DestinationTouchListener());

        // Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses
        // it as a JSON array of strings. On any exception, source and destination get no adapter,
        // and entries added before the failure stay unused in stations.
        try {
            InputStream is = getAssets().open("array_station.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                stations.add(jsonArray.getString(i));
            }
            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, stations);
            // A threshold of 1 shows suggestions after the first typed character; one adapter
            // serves both fields.
            sourceView.setThreshold(1);
            sourceView.setAdapter(adapter);
            destinationView.setThreshold(1);
            destinationView.setAdapter(adapter);
        } catch (Exception ex) {
        }

        classView = (EditText) findViewById(R.id.ETclass);
        // Defaults to index 6 of the class arrays and index 0 of the quota arrays, so the class
        // arrays need at least seven entries. Each code is set together with its label, so submit
        // has a value even if no dialog is opened.
        classView.setText(classLabels[6]);
        classCode = classCodes[6];
        classView.setOnClickListener(new ClassClickListener());

        quotaView = (EditText) findViewById(R.id.quota);
        quotaView.setText(quotaLabels[0]);
        quotaCode = quotaCodes[0];
        quotaView.setOnClickListener(new QuotaClickListener());

        trainView = (AutoCompleteTextView) findViewById(R.id.train);
        trainView.setText(prefs.getString("Irctc_trainno", ""));
        trainView.setOnTouchListener(new TrainTouchListener());

        // The cursor is read from its current position without moveToFirst, and column 4 fills the
        // train suggestions.
        try {
            List<String> trains = new ArrayList<>();
            // openDatabase is called before createDatabase. The finally block closes the cursor
            // and the database even when reading throws, and any exception leaves the train field
            // without suggestions.
            StationDatabase stationDatabase = new StationDatabase(this);
            stationDatabase.openDatabase();
            stationDatabase.createDatabase();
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
            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, trains);
            trainView.setThreshold(1);
            trainView.setAdapter(adapter);
        } catch (Exception ex) {
        }

        dateView = (EditText) findViewById(R.id.date);
        // This restored date is replaced a few lines below by today's date, so the field always
        // opens on today.
        dateView.setText(prefs.getString("Irctc_date", ""));
        dateView.setOnClickListener(new DateClickListener());

        // Seeds the picker state with today; the display adds one to the zero-based month.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dateView.setText(dayOfMonth + "-" + (1 + this.month) + "-" + year);


        // The warning appears every time the activity is created, using the Material alert theme
        // on Lollipop and later and the default theme before that. Its button only closes the
        // dialog.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new AlertDialog.Builder(this, android.R.style.ThemeOverlay_Material_Dialog_Alert)
                : new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warning))
                .setMessage(getResources().getString(R.string.msg_search_train))
                .setPositiveButton(android.R.string.yes, new DismissClickListener())
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    class DismissClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    public void submit(View view) {
        // Source, destination and train must each be at least two characters long and contain "-".
        // For example, "ABCD" fails and "A - B" passes. Length is checked on the untrimmed text,
        // while the trimmed text is what gets saved. If any check fails, nothing is saved and no
        // message is shown.
        if (sourceView.getText().toString().length() >= 2 && destinationView.getText().toString().length() >= 2
                && trainView.getText().toString().length() >= 2 && sourceView.getText().toString().contains("-") &&
                destinationView.getText().toString().contains("-") && trainView.getText().toString().contains("-")) {


            // Each value is written in its own synchronous commit; onCreate reads these keys back
            // the next time the screen opens.
            prefs.edit().putString("Irctc_trainno", trainView.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_source", sourceView.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_dest", destinationView.getText().toString().trim()).commit();
            // Stores the codes chosen through the dialogs or set as defaults, not the visible
            // labels.
            prefs.edit().putString("Irctc_class", classCode).commit();
            prefs.edit().putString("Irctc_quota", quotaCode).commit();
            prefs.edit().putString("Irctc_date", dateView.getText().toString().trim()).commit();

            System.out.println("class name:::::::::" + prefs.getString("Irctc_class", ""));
            System.out.println("class quota:::::::::" + prefs.getString("Irctc_quota", ""));

            // SelectPessenger opens on top, and this screen stays in the back stack.
            Intent intent = new Intent(this, SelectPessenger.class);
            this.startActivity(intent);
        }
    }

}

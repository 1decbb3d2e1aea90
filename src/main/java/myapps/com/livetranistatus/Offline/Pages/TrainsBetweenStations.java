/*
 * Lets the user pick a source and a destination station from autocomplete boxes, then opens
 * TrainsList for trains serving both. onCreate fills one ArrayAdapter with every station string
 * from the database and shares it between the two boxes. Each box has its own touch listener that
 * clears it when its right-hand icon is pressed. When the find button is tapped,
 * FindTrainsClickListener checks the two entries in a fixed order, and the first failing check
 * shows a short toast and stops. Otherwise it takes the station code before the first hyphen of
 * each entry, looks both codes up for row ids, and passes names, codes and ids to TrainsList.
 */
package myapps.com.livetranistatus.Offline.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

public class TrainsBetweenStations extends AppCompatActivity{

    List<String> stationNames = new ArrayList<String>();
    AutoCompleteTextView sourceStation, destStation;
    TextView findTrainsButton;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_between_stations);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title comes from the caller's "class_name" extra, and the up arrow is enabled so
        // onOptionsItemSelected can finish on it.
        getSupportActionBar().setTitle(getIntent().getStringExtra("class_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sourceStation = (AutoCompleteTextView)findViewById(R.id.source_station);
        destStation = (AutoCompleteTextView)findViewById(R.id.dest_station);

        sourceStation.setOnTouchListener(new SourceClearTouchListener());
        destStation.setOnTouchListener(new DestClearTouchListener());

        findTrainsButton = (TextView)findViewById(R.id.find_trains);

        // Fetch the data from database
        TrainDataAdapter tda = new TrainDataAdapter(this);
        tda.createDatabase();
        tda.openDatabase();
        // Both boxes share this one adapter. Each entry is the "code - name" string that the click
        // handler later splits at the hyphen.
        ArrayAdapter<String>  stationAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, tda.getAllStations());
        tda.close();

        // A threshold of 1 makes suggestions appear after the first typed character.
        sourceStation.setThreshold(1);
        sourceStation.setAdapter(stationAdapter);

        destStation.setThreshold(1);
        destStation.setAdapter(stationAdapter);

        findTrainsButton.setOnClickListener(new FindTrainsClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId  = item.getItemId();
        if(itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class SourceClearTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 is the right-hand drawable. A press at or beyond the field width minus
                // that drawable's width clears the source box and consumes the event; any other
                // press returns false so the box behaves normally.
                if (event.getX() < sourceStation.getWidth() - sourceStation.getCompoundDrawables()[2].getBounds().width()) { }
                else {
                    sourceStation.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }
    class DestClearTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Mirrors the source listener but acts on the destination box.
                if (event.getX() < destStation.getWidth() - destStation.getCompoundDrawables()[2].getBounds().width()) { }
                else {
                    destStation.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }

    class FindTrainsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in this order: non-empty source, non-empty destination, not identical,
            // then each contains a hyphen. Identical texts are rejected before the hyphen check,
            // so "ABC - Town" in both boxes gives the same-station toast.
            String source_code=null, dest_code=null, source_id=null, dest_id=null;

            // Check for Source station validation
            if (sourceStation.getText().toString().trim().isEmpty() || sourceStation.getText().toString().trim().equals("")){
                Toast.makeText(TrainsBetweenStations.this,"Please enter a Source station.",Toast.LENGTH_SHORT).show();
                return;}

            // Check for Destination station validation
            if (destStation.getText().toString().trim().isEmpty() || destStation.getText().toString().trim().equals("")){
                Toast.makeText(TrainsBetweenStations.this,"Please enter a Destination station.",Toast.LENGTH_SHORT).show();
                return;}

            // Check if Source station and Destination station are same or not
            if (sourceStation.getText().toString().trim().equals(destStation.getText().toString().trim())) {
                Toast.makeText(TrainsBetweenStations.this,"Source station & Destination station can't be same.",Toast.LENGTH_SHORT).show();
                return;}

            // Check for Source station presence in list of stations
            if (!sourceStation.getText().toString().trim().contains("-")){
                Toast.makeText(TrainsBetweenStations.this,"Please enter a valid source station from the list.",Toast.LENGTH_SHORT).show();
                return;}

            // Check for Destination station presence in list of stations
            if (!destStation.getText().toString().trim().contains("-")){
                Toast.makeText(TrainsBetweenStations.this,"Please enter a valid destination station from the list.",Toast.LENGTH_SHORT).show();
                return;}


            // The code is the trimmed text before the first hyphen, so "ABC - Some Town" gives
            // "ABC".
            source_code = sourceStation.getText().toString().trim().substring(0, sourceStation.getText().toString().trim().indexOf("-")).trim();
            dest_code = destStation.getText().toString().trim().substring(0,destStation.getText().toString().trim().indexOf("-")).trim();

            TrainDataAdapter tda = new TrainDataAdapter(TrainsBetweenStations.this);
            tda.createDatabase();
            tda.openDatabase();

            // Row ids come from the station table. TrainsList passes them to getCommonTrains,
            // while the codes are carried on to the route screen.
            source_id = tda.getStationRowId(source_code);
            dest_id = tda.getStationRowId(dest_code);
            tda.close();


            Intent myIntent = new Intent(TrainsBetweenStations.this,TrainsList.class);
            // The full trimmed entries are sent as names, and TrainsList shows them in its header.
            myIntent.putExtra("source_name", sourceStation.getText().toString().trim());
            myIntent.putExtra("dest_name", destStation.getText().toString().trim());
            myIntent.putExtra("source_code", source_code);
            myIntent.putExtra("dest_code", dest_code);
            myIntent.putExtra("source_id", source_id);
            myIntent.putExtra("dest_id", dest_id);
            startActivity(myIntent);
        }
    }
}

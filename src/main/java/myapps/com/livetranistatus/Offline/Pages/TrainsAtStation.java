/*
 * Lists every station from the bundled database in a searchable list and opens the
 * trains-at-station screen for the one tapped. onCreate loads the station strings once and binds
 * them through a plain ArrayAdapter. It then wires three helpers that share that adapter field: a
 * text watcher that filters it, a touch listener that clears the search box when its right-hand
 * icon is hit, and a click listener. The click listener splits the chosen "code - name" entry,
 * looks up the station's row id and passes id, code and name to TrainsListAtStation.
 */
package myapps.com.livetranistatus.Offline.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

public class TrainsAtStation extends AppCompatActivity {
    ListView listView;
    EditText searchEditText;
    /**
     * Shared by the filter watcher and the click listener. It is assigned in onCreate before
     * either listener is attached.
     */
    ArrayAdapter adapter;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_at_station);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title comes from whatever the caller put in the "class_name" extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("class_name"));

        listView=(ListView)findViewById(R.id.listView_stations);

        TrainDataAdapter tda = new TrainDataAdapter(this);
        tda.createDatabase();
        tda.openDatabase();
        // Stations are read between open and close. Each entry is expected as a code, a hyphen and
        // a name, and the click handler relies on that shape.
        ArrayList<String> stationNamesList = tda.getAllStations();
        tda.close();
        searchEditText=(EditText)findViewById(R.id.search_station);
        searchEditText.setOnTouchListener(new ClearOnTouchListener());
        // Each row inflates listitem_stationsandtrains and places the station string in its
        // listitem_stationname TextView.
        adapter=new ArrayAdapter<String>(this,R.layout.listitem_stationsandtrains,R.id.listitem_stationname,stationNamesList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StationClickListener());
        searchEditText.addTextChangedListener(new SearchTextWatcher());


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

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke hands the whole current text to ArrayAdapter's filter, which narrows
            // the shown rows asynchronously; an empty string brings back the full list.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class ClearOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Index 2 of getCompoundDrawables is the right-hand drawable. A press whose x
                // falls within that drawable's width from the right edge clears the text and
                // consumes the event. For example, with a 400px field and a 48px icon, presses at
                // x of 352 or more clear the box. Other presses return false so normal focus and
                // cursor handling runs.
                if (event.getX() < searchEditText.getWidth() - searchEditText.getCompoundDrawables()[2].getBounds().width()) {

                }
                else  {
                    searchEditText.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }

    class StationClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem reads from the filtered data, so the position matches the row the user sees
            // even while a search is active.
            String station = String.valueOf(adapter.getItem(position));
            String stationId = null,stationCode , stationName;

            // Fetch Station Id
            TrainDataAdapter tda= new TrainDataAdapter(TrainsAtStation.this);
            tda.createDatabase();
            tda.openDatabase();
            // Both parts are split at the first hyphen and trimmed: "ABC - Some Town" yields code
            // "ABC" and name "Some Town".
            stationName = station.substring(station.indexOf("-")+1,station.length()).trim();
            stationCode = station.substring(0,station.indexOf("-")).trim();
            // The code is resolved to the station's row id, which the next screen passes to
            // getTrainsAtStation.
            stationId = tda.getStationRowId(stationCode);
            tda.close();

            // Redirect
            Intent stationTrainsIntent = new Intent(TrainsAtStation.this,TrainsListAtStation.class);
            stationTrainsIntent.putExtra("station_id",stationId);
            stationTrainsIntent.putExtra("station_code",stationCode);
            stationTrainsIntent.putExtra("station_name",stationName);
            startActivity(stationTrainsIntent);

        }
    }
}

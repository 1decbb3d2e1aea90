/*
 * Lists the trains that stop at one station and opens TrainRoute for a tapped train. onCreate
 * takes the id, code and name from TrainsAtStation and queries the rows for trains at that station
 * id into trainList. It then builds trainDetails with one getTrainById call per row, using column
 * 0 of each row as the train id. TrainAdapter receives both lists. A text watcher sends the search
 * text to its filterTrains method, and a touch listener clears the search box from its right-hand
 * icon. The click listener reads trainDetails by list position to fill the route intent.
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
import android.widget.EditText;
import android.widget.ListView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

import myapps.com.livetranistatus.Offline.adapters.TrainAdapter;
import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

public class TrainsListAtStation extends AppCompatActivity {

    String stationId, stationCode, stationName;
    /**
     * trainDetails and trainList are parallel: details are appended in trainList order, so index i
     * of each describes the same train.
     */
    ArrayList<ArrayList<String>> trainDetails = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> trainList = new ArrayList<ArrayList<String>>();
    EditText searchEditText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_list_at_station);

        stationId = getIntent().getStringExtra("station_id");
        stationCode = getIntent().getStringExtra("station_code");
        stationName = getIntent().getStringExtra("station_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title joins code and name with " - ", the same shape as the station list entries.
        getSupportActionBar().setTitle(stationCode + " - " + stationName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TrainDataAdapter tda = new TrainDataAdapter(this);
        tda.createDatabase();
        tda.openDatabase();

        trainList = tda.getTrainsAtStation(stationId);
        for(int i=0; i<trainList.size(); i++){
            // Column 0 of each station row is used as the train id for the detail lookup. Every
            // lookup runs before close.
            trainDetails.add(tda.getTrainById(trainList.get(i).get(0)));
        }
        tda.close();

        searchEditText = (EditText) findViewById(R.id.search_train);
        searchEditText.setOnTouchListener(new ClearSearchTouchListener());

        // The adapter gets both parallel lists so it can show detail and station-row data
        // together.
        final TrainAdapter trainAdapter = new TrainAdapter(this, trainDetails, trainList);

        ListView trainsListView = (ListView) findViewById(R.id.listView_trains_at_station);
        trainsListView.setAdapter(trainAdapter);
        trainAdapter.notifyDataSetChanged();
        trainsListView.setOnItemClickListener(new TrainClickListener());

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The text is read from the field itself, which holds the same content as s.
                    // Any exception thrown while filtering is swallowed, so typing carries on.
                    String text = searchEditText.getText().toString();
                    if (trainAdapter != null) trainAdapter.filterTrains(text);
                }catch(Exception e){

                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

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

    /*
    * Class for handle click on trains list
    * */

    class TrainClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent myIntent = new Intent(TrainsListAtStation.this, TrainRoute.class);
            // Detail row indices follow TrainsList: 0 is the id, 1 the number, 2 the name, and 3
            // to 9 the Sunday to Saturday statuses.
            myIntent.putExtra("train_id",trainDetails.get(position).get(0));
            myIntent.putExtra("train_no",trainDetails.get(position).get(1));
            myIntent.putExtra("train_name",trainDetails.get(position).get(2));
            myIntent.putExtra("sunday",trainDetails.get(position).get(3));
            myIntent.putExtra("monday",trainDetails.get(position).get(4));
            myIntent.putExtra("tuesday",trainDetails.get(position).get(5));
            myIntent.putExtra("wednesday",trainDetails.get(position).get(6));
            myIntent.putExtra("thursday",trainDetails.get(position).get(7));
            myIntent.putExtra("friday",trainDetails.get(position).get(8));
            myIntent.putExtra("saturday",trainDetails.get(position).get(9));
            // Empty source and dest are sent because this screen starts from one station, not a
            // journey between two.
            myIntent.putExtra("source", "");
            myIntent.putExtra("dest", "");
            startActivity(myIntent);
        }
    }

    /*
    * Class for handling clear of search field
    * */
    class ClearSearchTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Index 2 is the right-hand drawable. A press within its width from the right edge
                // clears the search box and consumes the event; other presses return false.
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
}

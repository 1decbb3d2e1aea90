/*
 * Shows the trains that serve both a source and a destination, then opens TrainRoute for the
 * tapped one. onCreate reads the ids, codes and display names sent by TrainsBetweenStations and
 * asks the database for train ids common to the two station ids. It then fetches one detail row
 * per id in the same order. Those rows feed StationAdapter and are also read by position in the
 * click handler, so the list order and the trainDetails order must stay aligned.
 */
package myapps.com.livetranistatus.Offline.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

import myapps.com.livetranistatus.Offline.adapters.StationAdapter;
import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

public class TrainsList extends AppCompatActivity{
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_list);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is fixed; the chosen stations appear instead in the two header TextViews.
        getSupportActionBar().setTitle("Trains List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String source_id=getIntent().getStringExtra("source_id");
        final String dest_id=getIntent().getStringExtra("dest_id");
        final String source_code=getIntent().getStringExtra("source_code");
        final String dest_code=getIntent().getStringExtra("dest_code");

        TextView sourcenametext, destnametext;

        sourcenametext=(TextView)findViewById(R.id.trainslist_source);
        destnametext=(TextView)findViewById(R.id.trainslist_dest);

        sourcenametext.setText(getIntent().getStringExtra("source_name"));
        destnametext.setText(getIntent().getStringExtra("dest_name"));

        TrainDataAdapter tda = new TrainDataAdapter(this);
        tda.createDatabase();
        tda.openDatabase();

        // trainDetails is filled with one getTrainById call per id, so index i of both lists
        // describes the same train. All queries run before close.
        final ArrayList<String> trainIds=tda.getCommonTrains(source_id, dest_id);
        final ArrayList<ArrayList<String>> trainDetails=new ArrayList<ArrayList<String>>();

        for(int i=0; i<trainIds.size(); i++){
            trainDetails.add(tda.getTrainById(trainIds.get(i)));
        }
        tda.close();

        // An empty result only shows a toast; the empty list is still attached below.
        if(trainDetails.size()==0)
        {
            Toast.makeText(this,"No trains found",Toast.LENGTH_SHORT).show();
        }

        final ListView justTrainsListView=(ListView)findViewById(R.id.listView_justTrains);
        StationAdapter stadapter= new StationAdapter(this,trainDetails);
        justTrainsListView.setAdapter(stadapter);
        stadapter.notifyDataSetChanged();
        justTrainsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any exception while building or starting the intent is caught and ignored, so
                // such a tap does nothing.
                try {
                    Intent myIntent = new Intent(TrainsList.this, TrainRoute.class);
                    // Detail rows are read by fixed index: 0 is the id, 1 the number, 2 the name,
                    // and 3 to 9 the Sunday to Saturday statuses. These match the keys TrainRoute
                    // reads.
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
                    // The station codes chosen earlier are passed as source and dest for the route
                    // list.
                    myIntent.putExtra("source", source_code);
                    myIntent.putExtra("dest", dest_code);
                    startActivity(myIntent);
                }catch(Exception e){

                }
            }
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
        // The up arrow finishes this screen and returns to the station picker; other items go to
        // the superclass.
        if(itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

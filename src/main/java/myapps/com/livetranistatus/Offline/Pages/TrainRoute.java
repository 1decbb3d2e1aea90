/*
 * Shows one train's running days and its stop list, built from the launching screen's intent
 * extras plus one database query. onCreate reads the train id, number, name, seven day statuses
 * and a source and destination code from the extras. It titles the toolbar "number: name" and
 * colours one oval per weekday. It then opens the bundled train database, asks for the route of
 * the train id, and hands that result together with the two codes to RouteAdapter for the list.
 * TrainsList and TrainsListAtStation both start this screen with the same extra keys;
 * TrainsListAtStation sends empty source and destination.
 */
package myapps.com.livetranistatus.Offline.Pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import myapps.com.livetranistatus.Offline.adapters.RouteAdapter;
import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

public class TrainRoute extends AppCompatActivity{

    /**
     * These fields hold the intent extras as received. Each day status is a string, and only the
     * exact value "0" counts as not running.
     */
    String trainId,sourceStation,destStation,trainNo,trainName, sundayStatus, mondayStatus, tuesdayStatus,
            wednesdayStatus, thursdayStatus, fridayStatus, saturdayStatus;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * NewApi is suppressed because View.setBackground, used below for the day ovals, exists only
     * from API 16.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_route);

        trainId=getIntent().getStringExtra("train_id");
        trainNo=getIntent().getStringExtra("train_no");
        trainName=getIntent().getStringExtra("train_name");

        sundayStatus=getIntent().getStringExtra("sunday");
        mondayStatus=getIntent().getStringExtra("monday");
        tuesdayStatus=getIntent().getStringExtra("tuesday");
        wednesdayStatus=getIntent().getStringExtra("wednesday");
        thursdayStatus=getIntent().getStringExtra("thursday");
        fridayStatus=getIntent().getStringExtra("friday");
        saturdayStatus=getIntent().getStringExtra("saturday");

        sourceStation=getIntent().getStringExtra("source");
        destStation=getIntent().getStringExtra("dest");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(trainNo+": "+trainName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView sunday = (TextView) findViewById(R.id.trainroutelist_sunday);
        TextView monday = (TextView) findViewById(R.id.trainroutelist_monday);
        TextView tuesday = (TextView) findViewById(R.id.trainroutelist_tuesday);
        TextView wednesday = (TextView) findViewById(R.id.trainroutelist_wednesday);
        TextView thursday = (TextView) findViewById(R.id.trainroutelist_thursday);
        TextView friday = (TextView) findViewById(R.id.trainroutelist_friday);
        TextView saturday = (TextView) findViewById(R.id.trainroutelist_saturday);

        // A day gets a red oval when its status equals "0" and a green one for any other string,
        // so "0" on Sunday gives red and "1" gives green. The seven lines differ only in the view
        // and the field they use.
        sunday.setBackground(sundayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        monday.setBackground(mondayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        tuesday.setBackground(tuesdayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        wednesday.setBackground(wednesdayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        thursday.setBackground(thursdayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        friday.setBackground(fridayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));
        saturday.setBackground(saturdayStatus.equals("0")?getResources().getDrawable(R.drawable.oval_red):getResources().getDrawable(R.drawable.oval_green));

        // The helper must be created and then opened before any query. The route is fetched
        // between open and close, and the close comes right after the adapter is built from the
        // returned result.
        TrainDataAdapter tda = new TrainDataAdapter(this);
        tda.createDatabase();
        tda.openDatabase();

        ListView trainRouteList=(ListView)findViewById(R.id.listView_route);
        // The adapter receives the caller's source and destination codes alongside the route rows,
        // so the same list can be shown with or without a journey context.
        RouteAdapter adapter= new RouteAdapter(this,tda.getRouteByTrain(trainId), sourceStation, destStation);
        tda.close();
        trainRouteList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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
        // The toolbar's up arrow arrives as android.R.id.home. Finishing returns to whichever
        // screen launched this one, and returning true marks the item as handled. Any other id
        // falls through to the superclass.
        if(itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

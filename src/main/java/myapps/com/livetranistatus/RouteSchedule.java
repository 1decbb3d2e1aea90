/*
 * Lets the user pick a train from an autocomplete list filled from the local station database,
 * remembers the entry in shared preferences and opens the route result screen. onCreate restores
 * the last entry saved under "src5", reads the fifth column of each train row into the dropdown,
 * and starts loading an interstitial ad. submit later writes the trimmed text under both "src5"
 * and "traincode", then starts the next activity and shows the ad if it has loaded. The lifecycle
 * callbacks keep isActive true from start or resume until pause, stop or destroy.
 */
package myapps.com.livetranistatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

import myapps.com.livetranistatus.data.db.StationDatabase;

public class RouteSchedule  extends BaseActivity {
	
	AutoCompleteTextView trainNameInput;
	SharedPreferences prefs;
	boolean isActive;
	protected static final String TAG = "RouteSchedule";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);
		loadInterstitialAd();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));
		prefs=this.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
    	trainNameInput=(AutoCompleteTextView)findViewById(R.id.trainname);
    	// Restores the last submitted entry, or leaves the field empty when nothing was saved yet.
    	trainNameInput.setText(prefs.getString("src5",""));
    	trainNameInput.setOnTouchListener(new ClearTextOnTouchListener());
    	
    	try {
    		
    		List<String> list = new ArrayList<String>();
    		
    		// createDatabase and openDatabase are called before the query, and the finally block
    		// closes both the cursor and the database even if reading a row throws.
    		StationDatabase db = new StationDatabase(RouteSchedule.this);
    		db.createDatabase();
    		db.openDatabase();
    		Cursor cursor = db.getAllTrains();
    		try{
    			if(cursor != null){
    				do{
    					list.add(cursor.getString(4));
    					System.out.println("get station:::::::::::::::" + cursor.getString(4));
    				}while(cursor.moveToNext());
    			}
    		}finally{
    			cursor.close();
    			db.close();
    		}

    		ArrayAdapter <String>dataAdapter= new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,list);
    		// A threshold of 1 makes suggestions appear after the first typed character.
    		trainNameInput.setThreshold(1);
    		trainNameInput.setAdapter(dataAdapter);

		} catch (Exception e) {
			// Any failure here leaves the field without suggestions, but the screen still opens.
			e.printStackTrace();
		}
	}
	/**
	 * Facebook Interstitial Ad
	 */
	private void loadInterstitialAd(){
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
		interstitialAd.loadAd();
	}



	private void showInterstitialAd(){
		// The ad is shown only once loading has finished; otherwise nothing happens.
		if(interstitialAd != null && interstitialAd.isAdLoaded()){
			interstitialAd.show();
		}
	}
	@Override
	protected void onDestroy() {
		isActive=false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		 isActive=false;
	}

	@Override
	public void onResume() {
		 isActive=true;
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		 isActive=true;
		super.onStart();
	}
	@Override
	protected void onStop() {
		 isActive=false;
		super.onStop();
	}
	
	


	class ClearTextOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Index 2 of getCompoundDrawables is the right-hand drawable, since the array order is
			// left, top, right, bottom.
			final int DRAWABLE_RIGHT = 2;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press counts as hitting the clear icon when its x lies within the icon's width
				// of the right edge, e.g. a field 600 wide with a 48-wide icon clears on x >= 552.
				if (event.getX() >= (trainNameInput.getWidth() - trainNameInput
						.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
						.width())) {
					trainNameInput.getText().clear();
					// Returning true consumes this touch so the view does not handle it further.
					return true;
				}
			}
			return false;
		}
	}

	public void submit(View v){
		Intent openRouteSearchResult=new Intent(RouteSchedule.this ,RouteResult.class);
    	// Both keys are saved before the check, so an entry without a hyphen is still remembered;
    	// only text containing "-" opens the result screen.
    	prefs.edit().putString("src5",trainNameInput.getText().toString().trim()).commit();
    	prefs.edit().putString("traincode",trainNameInput.getText().toString().trim()).commit();
if (trainNameInput.getText().toString().trim().contains("-"))
				{
						startActivity(openRouteSearchResult);
					showInterstitialAd();
				}
		}

	@Override
	public void onBackPressed() {
		// Hands RESULT_OK back to a caller that started this screen for a result.
		setResult(RESULT_OK);
		finish();
	}
	
}

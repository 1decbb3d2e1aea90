/*
 * Lets the user choose a station with autocomplete suggestions loaded from the bundled asset
 * "station_list.json", a JSON array of strings. It remembers the last typed text under "src4".
 * submit starts StationStatusResult with the text as extra "src", but only when the text contains
 * "-". After that it shows an interstitial ad if one has finished loading.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.facebook.ads.InterstitialAd;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StationStatus extends BaseActivity
{
    boolean resumed;
    SharedPreferences prefs;
    AutoCompleteTextView stationInput;
    List<String> stations = new ArrayList<>();
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * The ad is requested once in onCreate; loading runs in the background.
     */
    private void loadInterstitialAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(StationStatus.this, getResources().getString(R.string.fb_inter));
        interstitialAd.loadAd();
    }
    private void showInterstitialAd() {
        // Shows the ad only if it has finished loading; otherwise nothing is shown.
        if (interstitialAd != null && interstitialAd.isAdLoaded() ) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Returns RESULT_OK to the caller before finishing.
        setResult(RESULT_OK);
        finish();
    }

    // Clears the input when the touch lands on the right-hand compound drawable
    class ClearTextOnTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Index 2 of the compound drawables is the right-hand one. With a width of 600 and
                // a drawable 48 wide, a touch at x 552 or more counts as a clear tap.
                boolean isCloseButtonClick = !(event.getX() < stationInput.getWidth() - stationInput.getCompoundDrawables()[2].getBounds().width());
                if (isCloseButtonClick)
                {
                    stationInput.getText().clear();
                    // Consuming the event keeps the tap from also moving the cursor.
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stationstatus);
        loadInterstitialAd();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_station));

        stationInput = (AutoCompleteTextView) findViewById(R.id.livestatus);
        // Restores the text saved by the last submit.
        stationInput.setText(prefs.getString("src4", ""));
        stationInput.setOnTouchListener(new ClearTextOnTouchListener());

        try {
            InputStream is = getAssets().open("station_list.json");
            // available() is used as the full asset size, and the asset is read in a single call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    stations.add(jsonArray.getString(i));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, stations);
                // Suggestions appear after the first typed character.
                stationInput.setThreshold(1);
                stationInput.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
                e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy()
    {
        resumed = false;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed=false;
    }

    @Override
    protected void onResume()
    {
        resumed=true;
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        resumed=true;
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        resumed=false;
        super.onStop();
    }

    public void submit(View view) {

        try {
            Intent schedule = new Intent(StationStatus.this, StationStatusResult.class);

            // Text without "-" starts nothing. StationStatusResult reads the station code from
            // after the dash.
            if (stationInput.getText().toString().trim().contains("-")) {
                schedule.putExtra("src", stationInput.getText().toString().trim());
                startActivity(schedule);
                showInterstitialAd();
            }
        }catch(Exception e){}
        // The text is saved whether or not a search was started.
        prefs.edit().putString("src4", stationInput.getText().toString()).commit();
    }


}

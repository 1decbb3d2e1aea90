/*
 * Lists eight coach classes; tapping one opens SeatMapImage with the tapped position as a string
 * extra "itempos", and that screen picks the layout picture from the position. An interstitial ad
 * starts loading in onCreate, and its listener shows it once it loads, but only while this
 * screen's window has focus.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

public class SeatMap extends BaseActivity {

    ListView classList;
    AVLoadingIndicatorView loadingIndicator;

    private void loadInterstitial() {
        // The listener is attached before loadAd so that onAdLoaded runs when the load finishes.
        interstitialAd = new InterstitialAd(SeatMap.this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new AdLoadListener());
        interstitialAd.loadAd();
    }

    /**
     * Doesn't call super.onBackPressed(); it sets RESULT_OK and finishes directly.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainschedule);
        loadInterstitial();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_map));
        classList = (ListView) findViewById(R.id.list);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        // Hidden because the list below is fixed and nothing is fetched.
        loadingIndicator.setVisibility(View.GONE);
        // The order here must match SeatMapImage's position-to-drawable mapping: position 0 is
        // "First Class AC(Type 1)", position 7 is "Second Seating - Shatabdi".
        classList
                .setAdapter(new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{
                        "First Class AC(Type 1)", "First Class AC(Type 2)", "AC 2 Tier(Type 1)",
                        "AC 2 Tier(Type 2)", "AC 3 Tier", "Sleeper Class", "Second Seating", "Second Seating - Shatabdi"}));
        classList.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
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

    /**
     * Only onAdLoaded acts; the other callbacks ignore their events.
     */
    class AdLoadListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        /**
         * The interstitial shows as soon as it loads, whenever that happens while this screen is
         * in use (its window has the focus).
         */
        @Override
        public void onAdLoaded(Ad ad) {
            if (interstitialAd != null && interstitialAd.isAdLoaded() && hasWindowFocus()) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int pos, long id) {
            Intent intent = new Intent(SeatMap.this, SeatMapImage.class);
            // Sent as a String because SeatMapImage reads it with getStringExtra and
            // Integer.parseInt.
            intent.putExtra("itempos", String.valueOf(pos));
            startActivity(intent);


        }

    }


}

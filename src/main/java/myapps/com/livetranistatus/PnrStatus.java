/*
 * Collects a PNR number, keeps it in shared preferences and, on submit, opens PnrStatusResult with
 * it as the "pnr" extra. An interstitial ad is requested on create and destroyed with the
 * activity. The ad is shown only while the resumed flag, kept up to date by the lifecycle
 * callbacks, says the screen is in the foreground.
 */
package myapps.com.livetranistatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

public class PnrStatus extends BaseActivity {
	
	AutoCompleteTextView pnrField;
	protected static final String TAG = "PnrStatus";
	/**
	 * True from onStart or onResume until onPause, onStop or onDestroy; PnrAdListener reads it so
	 * that no ad is shown on a screen that is not in front.
	 */
	boolean resumed;
    SharedPreferences prefs;
    /**
     * Declared here as this class's own private field, so loadInterstitialAd, PnrAdListener and
     * onDestroy all use this instance.
     */
    private InterstitialAd interstitialAd;
	
	private void loadInterstitialAd() {		
		interstitialAd = new InterstitialAd(this, this.getString(R.string.fb_inter));
		interstitialAd.setAdListener(new PnrAdListener());
		interstitialAd.loadAd();
	}
	
	/**
	 * Opens a store details page for a fixed package id through the market: scheme; startActivity
	 * throws ActivityNotFoundException if no app handles that URI.
	 */
	public void ad(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.money.expensemanager"));
        startActivity(intent);
	}
		
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnrstatus);	
		loadInterstitialAd();
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1));
		prefs = this.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
        pnrField = (AutoCompleteTextView) findViewById(R.id.pnr);
        pnrField.setText(prefs.getString("pnr",""));
        pnrField.setOnTouchListener(new ClearPnrTouchListener());
				
		String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		System.out.println("android_id:::::::::::"+android_id);
	}
	
    @Override
    protected void onDestroy() {
        resumed = false;
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
    
    @Override
    public void onResume() {
        // Set before super.onResume; onStart sets it as well, and the pause, stop and destroy
        // callbacks clear it.
        resumed = true;
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        resumed = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        resumed = false;
        super.onStop();
    }
    
    public void submit(View v) {  

    	Intent intent = new Intent(this, PnrStatusResult.class);
    	// Needs at least two characters; an empty or one-character entry opens nothing, though it
    	// is still saved below.
    	if(pnrField.getText().toString().length() > 1) {
    		 intent.putExtra("pnr",pnrField.getText().toString());
    		 startActivity(intent);
		}
		
		// Saved on every submit, valid or not, and restored into the field by onCreate.
		prefs.edit().putString("pnr", pnrField.getText().toString()).commit();
	}

	// Clears the field when the drawable at its right end is touched
	class ClearPnrTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Index 2 is the right-end drawable; a touch within its width of the right edge
				// clears the PNR and consumes the event.
				if (event.getX() >= (pnrField.getWidth() - pnrField
						.getCompoundDrawables()[2].getBounds().width())) {
					pnrField.getText().clear();
					return true;
				}
				return false;
			}
			return false;
		}
	}


	class PnrAdListener implements InterstitialAdListener {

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
		 * An ad that finishes loading after onPause is dropped, and nothing shows it later.
		 */
		@Override
		public void onAdLoaded(Ad ad) {
			// Show the ad
			if (interstitialAd != null && interstitialAd.isAdLoaded() && resumed)
				interstitialAd.show();
		}

		@Override
		public void onAdClicked(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

	}

}

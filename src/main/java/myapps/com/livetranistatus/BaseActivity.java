package myapps.com.livetranistatus;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

/**
 * Base of the app's screens: holds the interstitial that a screen loads.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every screen shares one interstitial.
     */
    public static InterstitialAd interstitialAd;
}

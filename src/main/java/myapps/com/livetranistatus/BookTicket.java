/*
 * First step of ticket booking. It collects the booking site username and password, saves the
 * trimmed username in private prefs and keeps the password in the static field, then opens
 * AddTrainDetails. A shared interstitial ad is requested on create and shown as soon as it loads,
 * provided this screen still has focus. Tapping the username field's right-hand drawable clears
 * the field.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

public class BookTicket extends BaseActivity {
    // The password is kept in memory for this run only, never in prefs (submit removes one saved there);
    // BookTicketResult fills the login page from it.
    static String password = "";
    EditText passwordField;
    SharedPreferences prefs;
    EditText usernameField;

    /**
     * Only onAdLoaded acts. Errors, clicks, impressions and dismissal are ignored.
     */
    class AdEventListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Needs the shared ad, a finished load and window focus, so an ad that arrives after
            // the user has left this screen is not shown from here.
            if (BaseActivity.interstitialAd != null && BaseActivity.interstitialAd.isAdLoaded() && hasWindowFocus()) {
                BaseActivity.interstitialAd.show();
            }
        }
    }

    // Clears the field when the trailing (right) drawable is tapped.
    class BookClearTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Example: in a field 600 px wide with a 48 px drawable, only a press at x >= 552
            // clears it. Any other press, and every move or up event, returns false so normal
            // editing continues.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || motionEvent.getX() < (BookTicket.this.usernameField.getWidth() - BookTicket.this.usernameField.getCompoundDrawables()[2].getBounds().width())) {
                return false;
            }
            BookTicket.this.usernameField.getText().clear();
            return true;
        }
    }

    private void loadInterstitialAd() {
        // Replaces whatever ad the shared BaseActivity field held before, including one loaded by
        // another screen.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new AdEventListener());
        interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to a caller that started this screen for a result, then closes without
        // the default back handling.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_book_ticket);
        loadInterstitialAd();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        this.prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
        this.usernameField = (EditText) findViewById(R.id.username);
        this.passwordField = (EditText) findViewById(R.id.password);
        // The username comes back from prefs. The password comes from the static field, which
        // stays empty until submit has run in this process.
        this.usernameField.setText(this.prefs.getString("username", ""));
        this.passwordField.setText(password);
        this.usernameField.setOnTouchListener(new BookClearTouchListener());
    }

    public void submit(View view) {
        Intent intent = new Intent(this, AddTrainDetails.class);
        // commit writes synchronously, so screens started next read the new username. Leading and
        // trailing spaces are trimmed from both values.
        this.prefs.edit().putString("username", this.usernameField.getText().toString().trim()).commit();
        password = this.passwordField.getText().toString().trim();
        this.prefs.edit().remove("password").commit();
        startActivity(intent);
    }
}

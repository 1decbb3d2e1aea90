/*
 * Lets the user pick a coach entry from an autocomplete list built from the local station
 * database, then opens CoachLocatorDetails with the number after the entry's last dash. On each
 * submit the field text is saved in prefs as src_coach, and it is restored on the next create. A
 * shared interstitial ad is requested on create and shown only after a submit that starts the
 * details screen.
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

public class CoachLocator extends BaseActivity {
    AutoCompleteTextView coachField;
    /**
     * Filled once in onCreate with one string per database row, and used as the adapter's
     * suggestion list.
     */
    List<String> coachNames = new ArrayList<>();
    SharedPreferences prefs;

    // Clears the field when the trailing (right) drawable is tapped.
    class CoachClearTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Same rule as the username field in BookTicket. For a field 500 px wide with a 40 px
            // drawable, only a press at x >= 460 clears the text.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || motionEvent.getX() < coachField.getWidth() - coachField.getCompoundDrawables()[2].getBounds().width()) {
                return false;
            }
            coachField.getText().clear();
            return true;
        }
    }

    private void loadInterstitialAd() {
        // No listener is attached, so loading never shows the ad by itself. showInterstitialAd
        // does that later.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_inter));
        interstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        // Shows nothing if no ad has loaded yet or if none was requested.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.coach_locator);
        loadInterstitialAd();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.coach_locator));
        this.prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
        this.coachField = (AutoCompleteTextView) findViewById(R.id.coach_no);
        this.coachField.setText(this.prefs.getString("src_coach", ""));
        this.coachField.setOnTouchListener(new CoachClearTouchListener());
        try {
            StationDatabase dbHandler = new StationDatabase(this);
            // The database must be created and opened before the query. The finally block closes
            // both the cursor and the database whether or not reading succeeds.
            dbHandler.createDatabase();
            dbHandler.openDatabase();
            Cursor cursor = dbHandler.getAllTrains();
            try {
                if (cursor != null) {
                    do {
                        // Takes column index 4 of each row as the suggestion text.
                        this.coachNames.add(cursor.getString(4));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
                dbHandler.close();
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, this.coachNames);
            // Suggestions appear after a single typed character.
            this.coachField.setThreshold(1);
            this.coachField.setAdapter(arrayAdapter);
        } catch (Exception e) {
            // A failure is only printed. The field then works without suggestions.
            e.printStackTrace();
        }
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

    public void submit_coach_no(View view) {
        String coachName = this.coachField.getText().toString().trim();
        System.out.println("Coach Name::: " + coachName);
        // Text without a dash starts nothing and is only saved. Example: "Express - 12345" passes
        // "12345" as coach_no and the whole trimmed entry as coach_name.
        if (!coachName.trim().isEmpty() && coachName.contains("-")) {
            String coachNo = coachName.substring(coachName.lastIndexOf("-") + 1, coachName.length());
            Intent intent = new Intent(this, CoachLocatorDetails.class);
            intent.putExtra("coach_no", coachNo.trim());
            intent.putExtra("coach_name", coachName.trim());
            startActivity(intent);
            // Reached only on this successful path, after the details screen has been started.
            showInterstitialAd();
        }
        // The untrimmed text is saved on every submit, valid or not, and fills the field the next
        // time this screen is created.
        this.prefs.edit().putString("src_coach", this.coachField.getText().toString()).commit();
    }
}

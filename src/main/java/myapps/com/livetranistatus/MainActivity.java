/*
 * Makes the app start with a first-run choice and applies the saved language before any layout is
 * inflated. Without the "first_time" flag it hands over to Lang_Theme and finishes. Otherwise it
 * sets the default and resource locale from "lang" and adds the home fragment.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.Locale;

import myapps.com.livetranistatus.home.HomeFragment;

/**
 * The app's start: opens Lang_Theme until a choice is saved ("first_time"), then applies the saved
 * language and hosts the home screen grid.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
        if (!prefs.getBoolean("first_time", false)) {
            startActivity(new Intent(getApplicationContext(), Lang_Theme.class));
            // The return keeps setContentView from running on an activity that is already
            // finishing.
            finish();
            return;
        }
        Locale locale = new Locale(prefs.getString("lang", "en"));
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        // This runs before setContentView so the inflated layout picks the strings of the chosen
        // language. "en" is used when nothing is saved.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing HomeFragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, HomeFragment.newInstance()).commit();
        }
    }
}

/*
 * Lets the user pick a language (English or Hindi) and a theme (light or dark), then starts
 * MainActivity. Tick icon visibility is the only selection state: each option's listener shows its
 * own tick and hides the other one. ConfirmListener reads the ticks to decide the values. On
 * confirm it stores theme, language and a first_time flag in shared preferences, applies the
 * chosen locale to the base context's resources, and finishes.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.Locale;

public class Lang_Theme  extends android.support.v7.app.AppCompatActivity {
    /**
     * Taken from the base context's resources in onCreate, then changed in place on confirm.
     */
    Configuration config;
    private SharedPreferences prefs;

    private LinearLayout englishLayout,hindiLayout,confirmButton,lightLayout,darkLayout;
    private ImageView englishTick,hindiTick,lightTick,darkTick;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_theme);
       getSupportActionBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
        config = getBaseContext().getResources().getConfiguration();

        englishLayout = (LinearLayout) findViewById(R.id.ll_english);
        hindiLayout = (LinearLayout) findViewById(R.id.ll_hindi);
        confirmButton = (LinearLayout) findViewById(R.id.ll_confirm);

        lightLayout = (LinearLayout) findViewById(R.id.ll_light);
        darkLayout = (LinearLayout) findViewById(R.id.ll_dark);

        englishTick = (ImageView) findViewById(R.id.tick_english);
        hindiTick = (ImageView) findViewById(R.id.tick_hindi);

        lightTick = (ImageView) findViewById(R.id.tick_light);
        darkTick = (ImageView) findViewById(R.id.tick_dark);

        // The ticks always start on English and light, whatever was saved before.
        englishTick.setVisibility(View.VISIBLE);
        hindiTick.setVisibility(View.INVISIBLE);
        lightTick.setVisibility(View.VISIBLE);
        darkTick.setVisibility(View.INVISIBLE);

        englishLayout.setOnClickListener(new EnglishListener());
        hindiLayout.setOnClickListener(new HindiListener());
        lightLayout.setOnClickListener(new LightThemeListener());
        darkLayout.setOnClickListener(new DarkThemeListener());
        confirmButton.setOnClickListener(new ConfirmListener());
    }
    class EnglishListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            englishTick.setVisibility(View.VISIBLE);
            hindiTick.setVisibility(View.INVISIBLE);
        }
    }

    class HindiListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            englishTick.setVisibility(View.INVISIBLE);
            hindiTick.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Selecting a theme only moves the tick; nothing is saved until confirm.
     */
    class LightThemeListener implements View.OnClickListener{

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            lightTick.setVisibility(View.VISIBLE);
            darkTick.setVisibility(View.INVISIBLE);

        }

    }

    class DarkThemeListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            lightTick.setVisibility(View.INVISIBLE);
            darkTick.setVisibility(View.VISIBLE);
        }

    }

    class ConfirmListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            String lang = "";
            String theme = "";
            // Any state other than a visible English tick maps to "hi". Likewise, anything other
            // than a visible light tick maps to "dark".
            if(englishTick.getVisibility()==View.VISIBLE){
                lang = "en";
            }
            else{
                lang = "hi";
            }
            if(lightTick.getVisibility()==View.VISIBLE){
                theme = "light";
            }
            else{
                theme = "dark";
            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Each value is committed in its own edit, before the locale change and the activity
            // start. first_time is stored as true.
            prefs.edit().putString("theme", theme).commit();
            prefs.edit().putBoolean("first_time", true).commit();
            prefs.edit().putString("lang", lang).commit();
            // Sets the JVM default locale and the shared configuration's locale, then pushes the
            // configuration to the base context's resources, so strings loaded from them
            // afterwards follow the chosen language.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources()
                    .updateConfiguration(config,
                    getBaseContext().getResources()
                    .getDisplayMetrics());
            startActivity(intent);
            // finish removes this screen, so Back from MainActivity does not come back here.
            finish();
        }
    }
}

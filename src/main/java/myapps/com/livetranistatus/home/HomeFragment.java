/*
 * Presents the app's home screen: a grid of cards that each open a feature activity, buttons for
 * switching theme and language, and a full-screen ad. onCreateView reads the "theme" preference to
 * choose the light or dark layout, starts loading a Facebook interstitial, marks the fragment
 * active and wires a click listener to every card. The ad is shown from its load callback only
 * while isActive is true, and onDestroy clears that flag before destroying the ad. The theme and
 * language dialogs write the choice to shared preferences, then finish the hosting activity and
 * start it again with its own intent, so the new setting applies when the screens are rebuilt.
 */
package myapps.com.livetranistatus.home;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.Locale;

import myapps.com.livetranistatus.AlarmActivity;
import myapps.com.livetranistatus.BookTicket;
import myapps.com.livetranistatus.CoachLocator;
import myapps.com.livetranistatus.FindTrain;
import myapps.com.livetranistatus.LiveStatus;
import myapps.com.livetranistatus.MealCharge;
import myapps.com.livetranistatus.PlatformEnquiry;
import myapps.com.livetranistatus.PnrStatus;
import myapps.com.livetranistatus.RailwayHelpline;
import myapps.com.livetranistatus.RefundBookTicket;
import myapps.com.livetranistatus.RouteSchedule;
import myapps.com.livetranistatus.SeatAvailablity;
import myapps.com.livetranistatus.SeatMap;
import myapps.com.livetranistatus.StationStatus;
import myapps.com.livetranistatus.TimeTable_Activity;
import myapps.com.livetranistatus.TrainDiverted;
import myapps.com.livetranistatus.TrainFare;
import myapps.com.livetranistatus.TrainRescheduled;
import myapps.com.livetranistatus.Traincancelled_pager;

/**
 * Every card launches its screen through startActivityForResult with request code 11, so results
 * from all screens look the same when they come back.
 */
public class HomeFragment extends Fragment {

    private static String clickLabel = "CLICK";
    private static String appName = "Indian Railways";
    /**
     * Replaced on each onCreateView call and destroyed in onDestroy.
     */
    private InterstitialAd interstitialAd;
    private View rootView;
    CardView coachLocatorCard;
    /**
     * Filled in onCreateView from the base context's resources and later given a new locale by the
     * language listeners, which therefore rely on onCreateView having run first.
     */
    Configuration configuration;
    /**
     * Shared scratch field: most card listeners overwrite it with the intent they are about to
     * launch, so it only holds the latest one.
     */
    Intent intent;
    /**
     * Gates showing the interstitial; true from onCreateView until onDestroy.
     */
    boolean isActive;
    private ImageView languageButton;
    CardView mealChargesCard;
    CardView platformLocatorCard;
    CardView pnrStatusCard;
    /**
     * Opened in onCreateView; the theme and language listeners write through it.
     */
    private SharedPreferences prefs;
    CardView railwayHelplineCard;
    CardView refundRulesCard;
    CardView routeScheduleCard;
    CardView searchTrainsCard;
    CardView seatAvailabilityCard;
    CardView seatMapCard;
    CardView setAlarmCard;
    CardView stationStatusCard;
    CardView timetableCard;
    CardView trainCancelledCard;
    CardView trainDivertedCard;
    CardView trainRescheduledCard;
    private ImageView themeButton;
    CardView liveStatusCard;
    CardView bookTicketCard;
    CardView fareEnquiryCard;

    /**
     * No arguments are placed in a Bundle; all setup happens in onCreateView.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Creates a new interstitial with the placement id from R.string.fb_inter and registers the
     * listener before loading, because the load result arrives only through these callbacks.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getActivity(), getString(R.string.fb_inter));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            // A failed load is ignored: no ad appears and nothing retries.
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad only while the fragment is still active, the field is set and the
                // library reports the ad as loaded. After onDestroy, isActive is false, so a late
                // load never displays.
                if (HomeFragment.this.isActive && HomeFragment.this.interstitialAd != null && HomeFragment.this.interstitialAd.isAdLoaded()) {
                    HomeFragment.this.interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // Starts the load; onAdLoaded or onError reports the outcome later.
        this.interstitialAd.loadAd();
    }

    /**
     * Only passes through to the superclass; request code 11, used by every launch, is never
     * examined, so a returning screen triggers nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs each time the view is built, so it re-reads the theme and starts a new ad load on every
     * call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference file name has to match whatever else reads the "theme" and "lang" keys.
        this.prefs = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
        // Any stored theme other than "light", such as "dark", picks the dark layout, and a
        // missing key counts as "light". The view is inflated unattached because the framework
        // attaches the returned view itself.
        this.rootView = inflater.inflate(this.prefs.getString("theme", "light").equals("light") ? R.layout.fragment_live_light : R.layout.fragment_live_dark, container, false);
        // Replaces interstitialAd with a fresh instance and loads it.
        loadInterstitialAd();
        // The load callback reads this flag only when it arrives, so setting it just after the
        // load starts is enough for the ad to show.
        this.isActive = true;
        this.prefs.getString("lang", "en");
        // Stored for the language listeners, which set its locale and push it back through
        // updateConfiguration.
        this.configuration = getActivity().getBaseContext().getResources().getConfiguration();
        this.languageButton = (ImageView) this.rootView.findViewById(R.id.btn_lang_change);
        // The language and theme buttons open choice dialogs instead of launching a screen.
        this.languageButton.setOnClickListener(new LanguageChangeListener());
        this.themeButton = (ImageView) this.rootView.findViewById(R.id.btn_theme_change);
        this.themeButton.setOnClickListener(new ThemeChangeListener());
        // Each card id looked up below must exist in both the light and dark layouts; otherwise
        // findViewById returns null and setOnClickListener throws.
        this.bookTicketCard = (CardView) this.rootView.findViewById(R.id.booktcket);
        // Book ticket's listener builds its Intent inline and does not store it in the intent
        // field.
        this.bookTicketCard.setOnClickListener(new BookTicketClickListener());
        this.searchTrainsCard = (CardView) this.rootView.findViewById(R.id.ll_searchtrains);
        this.searchTrainsCard.setOnClickListener(new FindTrainClickListener());
        this.timetableCard = (CardView) this.rootView.findViewById(R.id.ll_timetable);
        this.timetableCard.setOnClickListener(new TimeTableClickListener());
        this.liveStatusCard = (CardView) this.rootView.findViewById(R.id.ll_livestatus);
        this.liveStatusCard.setOnClickListener(new LiveStatusClickListener());
        this.pnrStatusCard = (CardView) this.rootView.findViewById(R.id.ll_pnrstatus);
        this.pnrStatusCard.setOnClickListener(new PnrStatusClickListener());
        this.seatAvailabilityCard = (CardView) this.rootView.findViewById(R.id.ll_seatavailability);
        this.seatAvailabilityCard.setOnClickListener(new SeatAvailabilityClickListener());
        this.fareEnquiryCard = (CardView) this.rootView.findViewById(R.id.ll_fareenquiry);
        this.fareEnquiryCard.setOnClickListener(new FareEnquiryClickListener());
        // From here on the cards use anonymous listeners with the same steps as the named classes
        // below: build an explicit Intent for one activity class, then launch it with request code
        // 11.
        this.setAlarmCard = (CardView) this.rootView.findViewById(R.id.ll_setalarm);
        this.setAlarmCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context only supplies the package for the explicit Intent; the
                // launch itself goes through the fragment and its host activity.
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), AlarmActivity.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.stationStatusCard = (CardView) this.rootView.findViewById(R.id.ll_stationstatus);
        this.stationStatusCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), StationStatus.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.routeScheduleCard = (CardView) this.rootView.findViewById(R.id.ll_routeschedule);
        this.routeScheduleCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), RouteSchedule.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.coachLocatorCard = (CardView) this.rootView.findViewById(R.id.ll_coachlocator);
        this.coachLocatorCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), CoachLocator.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.platformLocatorCard = (CardView) this.rootView.findViewById(R.id.ll_platformlocator);
        this.platformLocatorCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), PlatformEnquiry.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.railwayHelplineCard = (CardView) this.rootView.findViewById(R.id.ll_railwayhelpline);
        this.railwayHelplineCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), RailwayHelpline.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.trainCancelledCard = (CardView) this.rootView.findViewById(R.id.ll_traincancelled);
        this.trainCancelledCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled trains open Traincancelled_pager, with the same request code as every
                // other card.
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), Traincancelled_pager.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.trainDivertedCard = (CardView) this.rootView.findViewById(R.id.ll_traindiverted);
        this.trainDivertedCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), TrainDiverted.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.trainRescheduledCard = (CardView) this.rootView.findViewById(R.id.ll_trainrescheduled);
        this.trainRescheduledCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), TrainRescheduled.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.seatMapCard = (CardView) this.rootView.findViewById(R.id.ll_seatmap);
        this.seatMapCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), SeatMap.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.mealChargesCard = (CardView) this.rootView.findViewById(R.id.ll_mealcharges);
        this.mealChargesCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), MealCharge.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        this.refundRulesCard = (CardView) this.rootView.findViewById(R.id.ll_refundrules);
        this.refundRulesCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), RefundBookTicket.class);
                HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
            }
        });
        // Returned so the framework can attach it to the container.
        return this.rootView;
    }

    /**
     * Clears isActive before destroying the ad, so a load callback arriving during teardown does
     * not show it. The null check covers a fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        this.isActive = false;
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only delegates. isActive stays true while the fragment is paused or stopped and is cleared
     * only in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The listener classes are inner, not static, so they can reach the fragment's intent field
     * and startActivityForResult.
     */
    class FareEnquiryClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), TrainFare.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class SeatAvailabilityClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), SeatAvailablity.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class PnrStatusClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), PnrStatus.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class LiveStatusClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), LiveStatus.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class TimeTableClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), TimeTable_Activity.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class FindTrainClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            HomeFragment.this.intent = new Intent(HomeFragment.this.getActivity().getApplicationContext(), FindTrain.class);
            HomeFragment.this.startActivityForResult(HomeFragment.this.intent, 11);
        }
    }

    class BookTicketClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Passes the Intent straight in and leaves the intent field untouched.
            HomeFragment.this.startActivityForResult(new Intent(HomeFragment.this.getActivity().getApplicationContext(), BookTicket.class), 11);
        }
    }

    /**
     * Opens a two-button dialog with Light as positive and Dark as negative. Cancelling leaves the
     * stored theme as it was.
     */
    class ThemeChangeListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Builder alertDialogBuilder = new Builder(HomeFragment.this.getActivity());
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setTitle(HomeFragment.this.getResources().getString(R.string.change_theme));
            alertDialogBuilder.setPositiveButton("Light", new LightThemeListener());
            alertDialogBuilder.setNegativeButton("Dark", new DarkThemeListener());
            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            // The dialog is shown only while the host exists and is not finishing, so no window is
            // opened for an activity that is going away.
            if (HomeFragment.this.getActivity() != null && !HomeFragment.this.getActivity().isFinishing()) {
                alertDialog.show();
            }
        }

        class LightThemeListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes synchronously, so the new theme is stored before the activity is
                // finished and started again; onCreateView then reads it to pick the layout.
                HomeFragment.this.prefs.edit().putString("theme", "light").commit();
                // getActivity() still returns the host right after finish(), because the fragment
                // is not yet detached, so the host's launch intent can be reused to start a fresh
                // copy.
                HomeFragment.this.getActivity().finish();
                HomeFragment.this.startActivity(HomeFragment.this.getActivity().getIntent());
            }
        }

        class DarkThemeListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mirrors the light listener with "dark"; any value other than "light" selects the
                // dark layout.
                HomeFragment.this.prefs.edit().putString("theme", "dark").commit();
                HomeFragment.this.getActivity().finish();
                HomeFragment.this.startActivity(HomeFragment.this.getActivity().getIntent());
            }
        }
    }

    /**
     * Same dialog shape as the theme chooser, with English as positive and Hindi as negative.
     */
    class LanguageChangeListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Builder alertDialogBuilder = new Builder(HomeFragment.this.getActivity());
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setTitle(HomeFragment.this.getResources().getString(R.string.change_language));
            alertDialogBuilder.setPositiveButton("English", new EnglishListener());
            alertDialogBuilder.setNegativeButton("हिंदी", new HindiListener());
            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (HomeFragment.this.getActivity() != null && !HomeFragment.this.getActivity().isFinishing()) {
                alertDialog.show();
            }
        }

        class HindiListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "hi" is the ISO 639 code for Hindi. Setting the default locale and the
                // configuration's locale, then calling updateConfiguration on the base context's
                // resources, changes which strings this activity resolves right away.
                Locale theLocale = new Locale("hi");
                Locale.setDefault(theLocale);
                HomeFragment.this.configuration.locale = theLocale;
                HomeFragment.this.getActivity().getBaseContext().getResources().updateConfiguration(HomeFragment.this.configuration, HomeFragment.this.getActivity().getBaseContext().getResources().getDisplayMetrics());
                // The "lang" value is saved here; MainActivity applies it on each start.
                HomeFragment.this.prefs.edit().putString("lang", "hi").commit();
                // Restarting rebuilds every view, so all text is inflated again with the new
                // locale's strings.
                HomeFragment.this.getActivity().finish();
                HomeFragment.this.startActivity(HomeFragment.this.getActivity().getIntent());
            }
        }

        class EnglishListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same steps as HindiListener, with "en", so the base resources switch back to
                // English strings before the preference is saved and the activity restarts.
                Locale theLocale = new Locale("en");
                Locale.setDefault(theLocale);
                HomeFragment.this.configuration.locale = theLocale;
                HomeFragment.this.getActivity().getBaseContext().getResources().updateConfiguration(HomeFragment.this.configuration, HomeFragment.this.getActivity().getBaseContext().getResources().getDisplayMetrics());
                HomeFragment.this.prefs.edit().putString("lang", "en").commit();
                HomeFragment.this.getActivity().finish();
                HomeFragment.this.startActivity(HomeFragment.this.getActivity().getIntent());
            }
        }
    }
}

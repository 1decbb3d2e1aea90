/*
 * Runs the dashboard screen. Before inflating, it applies the saved language and picks a light or
 * dark layout from the saved theme. It then attaches a sliding side menu and wires each dashboard
 * tile to open its own screen with a right-slide animation. Language and theme picks are written
 * to a private preference store and take effect by finishing and relaunching the same intent, so
 * onCreate reads them again. The back button shows a rate prompt until the user accepts it once;
 * declining saves a reminder time in the default preference store and closes the screen. Click
 * handlers share the intent field and the preferences loaded in onCreate, so onCreate must run
 * before any of them.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.Calendar;
import java.util.Locale;

public class RailwayListOption extends SlidingFragmentActivity {

	/**
	 * Holds the menu list fragment: a new one on first creation, or the one the fragment manager
	 * restored after recreation.
	 */
	protected android.support.v4.app.ListFragment menuFragment;
	private static String CLICK_LABEL="CLICK";
	private static String APP_NAME="Indian Railways";


	LinearLayout trainRescheduledLayout,setAlarmLayout,trainCancelledLayout,stationStatusLayout,coachLocatorLayout,searchTrainsLayout,routeScheduleLayout,platformLocatorLayout,mealChargesLayout,refundRulesLayout,seatMapLayout,trainDivertedLayout,railwayHelplineLayout,
	pnrAppLayout,	seatAvailabilityLayout,timetableLayout,liveStatusLayout,pnrStatusLayout,fareEnquiryLayout;
/**
 * Shared by every tile handler; each click overwrites it before starting the activity, so it only
 * ever holds the most recent launch.
 */
Intent intent;
	/**
	 * True from onCreate until onDestroy sets it back to false.
	 */
	boolean isActive;
	private ImageView languageButton;
	/**
	 * The base context's configuration, kept so the language handlers can change its locale in
	 * place and push it back into the resources.
	 */
	Configuration conf;
	/**
	 * Private store holding the lang, theme and rate keys; it is a separate store from the default
	 * one that saveReminderTime and getReminderTime use.
	 */
	private SharedPreferences preferences;
	/**
	 * Created at the end of onCreate; showRateDialog passes it to both buttons, which works
	 * because that dialog only opens from onBackPressed, after onCreate has run.
	 */
	private RateDialogListener rateDialogListener;
	private ImageView themeButton;

	/**
	 * Writes to the default shared preferences, not to the private store in preferences; commit
	 * writes synchronously, so getReminderTime sees the new value at once.
	 */
	private void saveReminderTime(long time) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit().putLong("PREF_REMINDER_TIME", time).commit();
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; cancelling by
	 * back or an outside touch just closes the dialog and leaves the activity open.
	 */
	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getResources().getString(R.string.rate_app));
		builder.setMessage(Html
				.fromHtml("If you like Railway App please rate us!", null, null));
		builder.setPositiveButton("OK", rateDialogListener);
		builder.setNegativeButton("Not now", rateDialogListener);
		builder.setCancelable(true);

		AlertDialog dialog = builder.create();
		// Skips show() while the activity is finishing, so no dialog is attached to a closing
		// window.
		if (!isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Turns a minute offset into an absolute time: now plus rateAppReminder minutes, stored in
	 * milliseconds as the reminder time. For example 30 at 10:00 stores 10:30, and a negative
	 * value moves the time backwards. The cast to int keeps only the low 32 bits, so offsets
	 * outside the int range wrap.
	 */
	public void scheduleReminder(long rateAppReminder) {
		Calendar cal = Calendar.getInstance();
		long currentTime = cal.getTimeInMillis();

		int minutes = (int) rateAppReminder;
		
	 cal.add(Calendar.MINUTE, minutes);

		 saveReminderTime(cal.getTimeInMillis());
	}
	
	/**
	 * Takes a View to match the click-handler signature, and uses the same slide-in animation as
	 * the dashboard tiles.
	 */
	public void booktcket(View v) {
		Intent intent=new Intent(this,BookTicket.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	/**
	 * Opens a store listing through a market: URI; which app handles it is left to the system's
	 * intent resolution.
	 */
	public void em(View v) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.money.expensemanager")));
	}
	
	/**
	 * Returns 0 when no reminder time has been saved yet.
	 */
	public long getReminderTime() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		return prefs.getLong("PREF_REMINDER_TIME", 0);
	}

/**
 * Same market: URI pattern as em, pointing at a different listing.
 */
public void mumbailocal(View v)
{
	startActivity(new Intent(Intent.ACTION_VIEW, Uri
			.parse("market://details?id=com.timetable.mumbailocaltrain")));
}

	@Override
	public void onBackPressed() {

		// The rate flag defaults to true, so the prompt appears on every back press until the user
		// taps OK, which stores false; only after that does back close the screen normally.
		if (preferences.getBoolean("rate", true)) {
			showRateDialog();		
		} else {
			super.onBackPressed();
		}
	}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Opened first because the language and theme below must be known before any view is
			// inflated.
			preferences = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

			final String lang= preferences.getString("lang", "en");
			conf = getBaseContext().getResources().getConfiguration();
			// The locale is set on the configuration and pushed into the base resources before
			// setContentView, so strings in the inflated layout come out in the saved language;
			// doing this after inflation would leave the first screen in the old language.
			conf.locale = new Locale(lang);
			Locale.setDefault(conf.locale);
			getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());

			String theme= preferences.getString("theme", "light");

			// Only the exact value light picks the light layout; any other stored value falls
			// through to the dark layout.
			if(theme.equals("light")) {
				setContentView(R.layout.dashboard_light);

			}
			else {
				setContentView(R.layout.dashboard_dark);
			}


			// The sliding menu needs its behind view before a fragment can be placed into the
			// menu_frame container.
			setBehindContentView(R.layout.menu_frame);

			// On a fresh start a new menu fragment is put into the frame; after recreation the
			// fragment manager has already restored it, so it is looked up rather than added a
			// second time.
			if (savedInstanceState == null) {
				android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
				menuFragment = new TrainMenuFragment();
				t.replace(R.id.menu_frame, menuFragment);
				t.commit();
			} else {
				menuFragment = (android.support.v4.app.ListFragment)getSupportFragmentManager()
						.findFragmentById(R.id.menu_frame);
			}


			// customize the SlidingMenu
			SlidingMenu menu = getSlidingMenu();
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.8f);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			isActive = true;

			// Both header buttons open choice dialogs whose handlers save the pick and relaunch
			// this activity.
			languageButton = (ImageView) findViewById(R.id.btn_lang_change);
			languageButton.setOnClickListener(new LanguageClickListener());

			themeButton = (ImageView) findViewById(R.id.btn_theme_change);
			themeButton.setOnClickListener(new ThemeClickListener());

			com.c.a.a.a_2 dialog = new com.c.a.a.a_2(this);

			dialog.a(com.c.a.a.a.b.DIALOG)
					.a(com.c.a.a.a.d.GOOGLE_PLAY)
					.a(2)
					.a();

			setBehindContentView(R.layout.menu_frame);
			// Keeps the action bar fixed instead of letting it slide with the content.
			setSlidingActionBarEnabled(false);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new TrainMenuFragment()).commit();

			// Replaces the full-screen touch mode set above, so once onCreate ends the menu opens
			// only by dragging from the screen edge.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			// Every tile id must exist in both dashboard layouts; a failed lookup returns null and
			// the following setOnClickListener throws a NullPointerException.
			timetableLayout=(LinearLayout)findViewById(R.id.ll_timetable);
			timetableLayout.setOnClickListener(new TimeTableClickListener());

			liveStatusLayout=(LinearLayout)findViewById(R.id.ll_livestatus);
			liveStatusLayout.setOnClickListener(new LiveStatusClickListener());

			pnrStatusLayout=(LinearLayout)findViewById(R.id.ll_pnrstatus);
			pnrStatusLayout.setOnClickListener(new PnrStatusClickListener());

			fareEnquiryLayout=(LinearLayout)findViewById(R.id.ll_fareenquiry);
			fareEnquiryLayout.setOnClickListener(new FareEnquiryClickListener());

			searchTrainsLayout=(LinearLayout)findViewById(R.id.ll_searchtrains);
			searchTrainsLayout.setOnClickListener(new FindTrainClickListener());

			seatAvailabilityLayout=(LinearLayout)findViewById(R.id.ll_seatavailability);
			seatAvailabilityLayout.setOnClickListener(new SeatAvailabilityClickListener());

			routeScheduleLayout=(LinearLayout)findViewById(R.id.ll_routeschedule);
			routeScheduleLayout.setOnClickListener(new RouteScheduleClickListener());

			stationStatusLayout=(LinearLayout)findViewById(R.id.ll_stationstatus);
			stationStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same pattern as the named listener classes: store the intent, start it, then
					// apply the slide animation, which must come after startActivity to affect
					// that transition.
					intent = new Intent(RailwayListOption.this, StationStatus.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

				}
			});
			
			platformLocatorLayout=(LinearLayout)findViewById(R.id.ll_platformlocator);
			platformLocatorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					intent = new Intent(RailwayListOption.this, PlatformEnquiry.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});

			coachLocatorLayout=(LinearLayout)findViewById(R.id.ll_coachlocator);
			coachLocatorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, CoachLocator.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});


			trainCancelledLayout=(LinearLayout)findViewById(R.id.ll_traincancelled);
			trainCancelledLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, Traincancelled_pager.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
			
			trainRescheduledLayout=(LinearLayout)findViewById(R.id.ll_trainrescheduled);
			trainRescheduledLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, TrainRescheduled.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

				}
			});
			
			trainDivertedLayout=(LinearLayout)findViewById(R.id.ll_traindiverted);
			trainDivertedLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, TrainDiverted.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

				}
			});
			
			seatMapLayout=(LinearLayout)findViewById(R.id.ll_seatmap);
			seatMapLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, SeatMap.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
			
			refundRulesLayout=(LinearLayout)findViewById(R.id.ll_refundrules);
			refundRulesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, RefundBookTicket.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
			
			mealChargesLayout=(LinearLayout)findViewById(R.id.ll_mealcharges);
			mealChargesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, MealCharge.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});

			setAlarmLayout=(LinearLayout)findViewById(R.id.ll_setalarm);
			setAlarmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, AlarmActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
			
			// pnrAppLayout is never looked up, so guard against null
			if (pnrAppLayout != null) {
			pnrAppLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses an http store URL, so a browser can handle it as well as a store app.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.indian.railways.pnr")));
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
			}
			
			railwayHelplineLayout=(LinearLayout)findViewById(R.id.ll_railwayhelpline);
			railwayHelplineLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(RailwayListOption.this, RailwayHelpline.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

				}
			});
			rateDialogListener = new RateDialogListener();
		}		
		@Override
		protected void onDestroy() {
			
			isActive = false;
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
		 * OK stores rate=false and opens this app's own store page while the dashboard stays open;
		 * Not now closes the dashboard.
		 */
		private class RateDialogListener implements
		DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("rate", false);
				editor.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + getPackageName())));
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Stores 0, reads it back and passes it as the minute offset, so scheduleReminder
				// adds 0 minutes and the saved reminder time becomes the current time.
				saveReminderTime(0);
				scheduleReminder(getReminderTime());
				// Performs the exit that the back press held back; rate is still true, so the
				// prompt appears again on the next back press.
				finish();

				break;

			case DialogInterface.BUTTON_NEUTRAL:
				finish();
				break;

			default:
				break;
			}
		}
	}

		class TimeTableClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				// Each named listener repeats the tile pattern with its own target screen.
				intent = new Intent(RailwayListOption.this, TimeTable_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		}

		class LiveStatusClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, LiveStatus.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);				
			}
		}

		class PnrStatusClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, PnrStatus.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

			}
		}

		class FareEnquiryClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, TrainFare.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		}

		class FindTrainClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, FindTrain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);	
			}
		}

		class SeatAvailabilityClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, SeatAvailablity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);	

			}
		}

		class RouteScheduleClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				intent = new Intent(RailwayListOption.this, RouteSchedule.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);	

			}
		}


		/**
		 * Offers Light and Dark as the dialog's two buttons; cancelling changes nothing.
		 */
		class ThemeClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RailwayListOption.this);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setTitle(getResources().getString(R.string.change_theme));
				builder.setPositiveButton("Light", new LightThemeListener());
				builder.setNegativeButton("Dark",new DarkThemeListener());
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				if (RailwayListOption.this != null && !isFinishing()) {
					dialog.show();
				}
			}

			/**
			 * Saves the theme with a synchronous commit, then finishes and restarts with the same
			 * intent, so the new onCreate reads the value and inflates the matching layout.
			 */
			class LightThemeListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putString("theme", "light").commit();
					finish();
					startActivity(getIntent());
				}

			}

			/**
			 * Mirrors LightThemeListener with the value dark.
			 */
			class DarkThemeListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putString("theme", "dark").commit();
					finish();
					startActivity(getIntent());
				}
			}
		}

		/**
		 * Offers English and Hindi as the dialog's two buttons; each handler applies its locale at
		 * once, saves it as lang and relaunches this screen.
		 */
		class LanguageClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RailwayListOption.this);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setTitle(getResources().getString(R.string.change_language));
				builder.setPositiveButton("English", new EnglishListener());
				builder.setNegativeButton("हिंदी",new HindiListener());
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				if (RailwayListOption.this != null && !isFinishing()) {
					dialog.show();
				}
			}

			class HindiListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Changes the process default locale and the base resources at once; the
					// relaunched onCreate reads lang back and applies it again, so the saved value
					// is what persists on later starts.
					Locale locale = new Locale("hi");
					Locale.setDefault(locale);
					conf.locale = locale;
					getBaseContext().getResources().updateConfiguration(conf,
							getBaseContext().getResources().getDisplayMetrics());
					preferences.edit().putString("lang", "hi").commit();
					finish();
					startActivity(getIntent());

				}
			}

			/**
			 * Mirrors HindiListener with the en locale.
			 */
			class EnglishListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Locale locale = new Locale("en");
					Locale.setDefault(locale);
					conf.locale = locale;
					getBaseContext().getResources().updateConfiguration(conf,
							getBaseContext().getResources().getDisplayMetrics());

					preferences.edit().putString("lang", "en").commit();
					finish();
					startActivity(getIntent());
				}
			}
		}


	}

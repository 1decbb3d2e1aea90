/*
 * Shows the alarm screen as two tabs, set alarm and history, whose pages come from
 * TrainPagerAdapter inside a ViewPager. A Facebook interstitial ad is loaded when the screen is
 * created and shown as soon as it finishes loading. Tapping a tab moves the pager, and swiping the
 * pager moves the tab selection, so both stay in step. Pressing back returns RESULT_OK to the
 * caller.
 */
package myapps.com.livetranistatus;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

public class AlarmActivity extends BaseActivity {

    /**
     * Creates the ad with the placement ID from the fb_inter string, and attaches the handler
     * before loadAd so the loaded callback reaches it.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        InterstitialAdHandler interstitialAdHandler = new InterstitialAdHandler();
        interstitialAd.setAdListener(interstitialAdHandler);
        interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, so a caller that started this screen for a result
        // receives OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alarm);

        loadInterstitialAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.set_alarm));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_set_alarm)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_history)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count is the tab count, two here, so each tab maps to one page by position.
        final TrainPagerAdapter adapter = new TrainPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Handles the pager-to-tab direction; the tab listener below handles tab-to-pager.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class InterstitialAdHandler implements InterstitialAdListener {
        InterstitialAdHandler() {
        }

        public void onAdClicked(Ad ad) {
        }

        public void onAdLoaded(Ad ad) {
            // Shows the ad the moment loading ends, after checking it is non-null and loaded;
            // onError does nothing, so a failed load shows no ad.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }


        public void onError(Ad ad, AdError adError) {
        }

        public void onInterstitialDismissed(Ad ad) {
        }

        public void onInterstitialDisplayed(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }

    }

}

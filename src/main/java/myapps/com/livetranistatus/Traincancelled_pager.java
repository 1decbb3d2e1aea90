/*
 * Hosts two tabs of cancelled trains, fully and partially cancelled, in a ViewPager linked to a
 * TabLayout, and marks the tab of the page in view with a white rail icon. onCreate builds the
 * pager adapter, attaches the scroll listener, links the tabs and then sets the first icons;
 * getTabAt returns tabs only after setupWithViewPager, so setTabIcons has to follow it. An
 * interstitial ad starts loading at creation and is shown as soon as it has loaded.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import digitalapp.livetranistatus.whereismytrain.R;

public class Traincancelled_pager extends BaseActivity {

    public ViewPager pager;
    private TabLayout tabLayout;

    /**
     * Indexed by tab position; both entries are the same drawable, so the index only mirrors the
     * tab.
     */
    private int[] railIcons = new int[]{
            R.drawable.rail,
            R.drawable.rail
    };


    private int[] railWhiteIcons = new int[]{
            R.drawable.railwhite,
            R.drawable.railwhite
    };

    /**
     * Page order fixes tab order: index 0 is the "Fully" list and index 1 the "Partially" list.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CancelledTrainsFragment(), "Fully");
        adapter.addFragment(new CancelledTrainsFragment2(), "Partially");
        viewPager.setAdapter(adapter);
    }

    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(Traincancelled_pager.this, getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialLoadListener());

        // initiate load of the ad data
        interstitialAd.loadAd();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.traincancelled_pager);
        loadInterstitialAd();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle(getResources().getString(R.string.train_cancelled1));

        pager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(pager);
        pager.setOnPageChangeListener(new PageChangeListener());
        tabLayout = (TabLayout) findViewById(R.id.indicator2);

        tabLayout.setupWithViewPager(pager);

        setTabIcons();
    }


    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * position is the leftmost visible page while scrolling; the white icon marks page 0 for
         * position 0 and page 1 for position 1.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For example, dragging from page 0 toward page 1 reports position 0 until page 1
            // settles, so the white icon stays on tab 0 during the swipe.
            if (position == 0) {

                tabLayout.getTabAt(1).setIcon(railIcons[1]);
                tabLayout.getTabAt(0).setIcon(railWhiteIcons[0]);
            } else if (position == 1) {

                tabLayout.getTabAt(1).setIcon(railWhiteIcons[1]);
                tabLayout.getTabAt(0).setIcon(railIcons[0]);
            }

        }

        @Override
        public void onPageSelected(int position) {

        }

    }


    /**
     * Matches onPageScrolled's state for position 0, the page the pager shows first.
     */
    private void setTabIcons() {

        tabLayout.getTabAt(0).setIcon(railWhiteIcons[0]);

        tabLayout.getTabAt(1).setIcon(railIcons[1]);
    }

    /**
     * Hands RESULT_OK back to the calling activity on back.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();

    }


    class InterstitialLoadListener implements InterstitialAdListener {

        @Override
        public void onError(Ad ad, AdError error) {

        }

        /**
         * Shows the ad as soon as it finishes loading, over whatever this screen is showing;
         * onError does nothing, so no ad appears if loading fails.
         */
        @Override
        public void onAdLoaded(Ad ad) {


            if(interstitialAd !=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

}

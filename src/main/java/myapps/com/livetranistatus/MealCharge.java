/*
 * Displays a catering-charges PDF in a WebView by loading it through an embedded online document
 * viewer. A loading indicator is shown when the load starts, and a WebViewClient hides it when the
 * page finishes. On create the screen also requests an interstitial ad, and its listener shows the
 * ad only if it arrives while this window has focus. The back key steps through the WebView's own
 * history first and closes the screen with RESULT_OK only when nothing is left to go back to.
 */
package myapps.com.livetranistatus;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

public class MealCharge extends BaseActivity {

    /**
     * Made visible right after loadUrl in onCreate and hidden by PageLoadClient.onPageFinished, so
     * it covers the time the viewer takes to load.
     */
    AVLoadingIndicatorView progressBar;
    WebView webView;

    /**
     * Assigns the interstitialAd field inherited from BaseActivity, so each call replaces the
     * previous ad object; loading is asynchronous and MealAdListener decides whether to show it.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, this.getString(R.string.fb_inter));
        interstitialAd.setAdListener(new MealAdListener());
        interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Pages opened inside the viewer are stepped back through first; only with an empty
        // history does the activity report RESULT_OK and finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // The ad request starts before the layout's views are looked up; its listener shows the ad
        // as soon as it loads while this screen has the focus.
        loadInterstitialAd();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.catering_charges));

        try {
            webView = (WebView) findViewById(R.id.webView1);
            progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            webView.setWebViewClient(new PageLoadClient());
            // Overview mode together with a wide viewport lays the document out at full width and
            // scales it down to fit the screen, and the zoom settings below let the user enlarge
            // it again.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
            // Set after loadUrl; if any step above throws, the empty catch skips this and the
            // indicator keeps whatever visibility the layout gave it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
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

    /**
     * Reads the progressBar field assigned in onCreate, so it must only be attached after that
     * lookup, as onCreate does.
     */
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    class MealAdListener implements InterstitialAdListener {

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
         * The focus check drops an ad that finishes loading while a dialog or another window
         * covers this screen; nothing shows it later.
         */
        @Override
        public void onAdLoaded(Ad ad) {
            // Show the ad
            if (interstitialAd != null && interstitialAd.isAdLoaded() && hasWindowFocus())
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

/*
 * Shows a fixed news page in a WebView under a toolbar, with a progress bar that the page's load
 * progress fills and that is hidden once a load reaches 100. onCreate sets up the view and starts
 * the load. ProgressChromeClient passes progress to updateProgress, and UrlLoadingClient keeps
 * followed links inside the same view. The active flag follows visibility: start and resume set
 * it, and pause, stop and destroy clear it.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import digitalapp.livetranistatus.whereismytrain.R;

public class Alert extends BaseActivity {
    /**
     * True from onStart or onResume until the next onPause, onStop or onDestroy.
     */
    boolean active;
    private ProgressBar progressBar;
    WebView webView;

    /**
     * Called from ProgressChromeClient with values from 0 to 100. At 100 the bar is removed from
     * the layout (GONE), and the value is still written so the bar's state matches the last
     * reported progress.
     */
    public void updateProgress(int progress) {
        if (progress == 100) {
            this.progressBar.setVisibility(View.GONE);
        }
        this.progressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Logs, then falls through to default back handling, which closes the screen rather than
        // stepping back through the WebView's history.
        Log.d("CDA", "onBackPressed Called");
        super.onBackPressed();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.alert_news));
        // Any exception while finding or configuring the views is swallowed, which leaves the
        // toolbar above a screen with no page loaded.
        try {
            this.webView = (WebView) findViewById(R.id.webView1);
            this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            this.progressBar.setMax(100);
            this.webView.setWebChromeClient(new ProgressChromeClient());
            this.webView.setWebViewClient(new UrlLoadingClient());
            this.webView.setInitialScale(1);
            // A wide viewport with overview mode lays the page out at its own viewport width and
            // then zooms out so that whole width fits the screen. The zoom settings below let the
            // user zoom back in.
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.webView.setScrollbarFadingEnabled(false);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            // JavaScript must be on for the news page's scripts to run, which is why the lint
            // warning is suppressed on this method.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.loadUrl("https://www.railnews.example/railway/news/index.html");
            // loadUrl returns before loading begins, so this reset to 0 happens before the first
            // progress callback arrives.
            this.progressBar.setProgress(0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        this.active = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public void onResume() {
        this.active = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        this.active = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.active = false;
        super.onStop();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            Alert.this.updateProgress(progress);
            super.onProgressChanged(webView, progress);
        }
    }

    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL in this same view and returning true keeps navigation inside the app
            // instead of passing the link to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    }
}

/*
 * Shows the refund rules document in a WebView through an embedded online document viewer, with a
 * loading spinner that stays visible until the page finishes. Back steps through the WebView's
 * history and, once none is left, finishes with RESULT_OK. An interstitial ad starts loading
 * during onCreate and is shown as soon as it arrives, however far the page has loaded.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

public class RefundBookTicket extends BaseActivity
{
	
	WebView webView;
	AVLoadingIndicatorView loadingIndicator;
	
	/**
	 * interstitialAd is inherited, since it is not declared here; the listener is set before
	 * loadAd so that the load callback reaches AdLoadListener.
	 */
	private void setupAd() {
		
		interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
		interstitialAd.setAdListener(new AdLoadListener());

		interstitialAd.loadAd();
	}
	@Override
	public void onBackPressed()
	{
		if(webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		setupAd();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));

		try
		{
			webView= (WebView) findViewById(R.id.webView1);
			loadingIndicator= (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

			webView.setWebViewClient(new PageLoadClient());

			// setInitialScale takes a percentage, so the page opens at 279 percent.
			webView.setInitialScale(279);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
			
			// Shown after loadUrl returns because loading runs asynchronously; onPageFinished
			// hides it later on the main thread.
			loadingIndicator.setVisibility(View.VISIBLE);
		}
		catch(Exception ex)
		{

		}

	}
	
	@Override
	protected void onDestroy()
	{
		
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
	protected void onStop()
	{
		
		super.onStop();
	}

	

	

	

	/**
	 * onPageFinished fires for each finished page, including history steps from onBackPressed, and
	 * always hides the spinner; nothing shows it again for later pages.
	 */
	private class PageLoadClient extends WebViewClient {
		 @Override
		 public void onPageFinished(WebView view, String url)
		  {
		  super.onPageFinished(view, url);
		  loadingIndicator.setVisibility(View.GONE);
		  }
		 }

	// shows the interstitial ad once it has loaded
	class AdLoadListener implements InterstitialAdListener {

		@Override
		public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
		}

		@Override
		public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

		}

		@Override
		public void onError(com.facebook.ads.Ad ad, AdError adError) {
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {

			// isAdLoaded keeps show() from running when the callback arrives with no ad ready.
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {

		}

		@Override
		public void onLoggingImpression(com.facebook.ads.Ad ad) {

		}
	}
}

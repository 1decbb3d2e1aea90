/*
 * Shows a budget document inside a WebView, loaded through an embedded document viewer. A progress
 * bar follows the page-load progress reported by the WebView. Back presses step through the
 * WebView history before leaving the activity.
 */
package myapps.com.livetranistatus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import digitalapp.livetranistatus.whereismytrain.R;

public class RailBudget extends BaseActivity
{
	WebView webView;
	private ProgressBar progressBar;
	/**
	 * Receives progress from 0 to 100, matching the bar's maximum set in onCreate.
	 */
	public void updateProgress(int progress)
	{
		progressBar.setProgress(progress);
	}
	private class ProgressChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			updateProgress(progress);
			super.onProgressChanged(view, progress);
		}
	}

	@Override
	public void onBackPressed()
	{
	  // Goes back a page inside the WebView while it has history; otherwise the activity closes
	  // normally.
	  if(webView.canGoBack())
		  webView.goBack();
	  else
	    super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.webview);
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.rail_budget1));
		
		// Any exception during view setup is swallowed, leaving the screen with whatever was
		// configured before the failure.
		try
		{
			webView=(WebView)findViewById(R.id.webView1);
			progressBar = (ProgressBar)findViewById(R.id.progressBar1);
			progressBar.setMax(100);
			webView.setWebChromeClient(new ProgressChromeClient());
            // Overview mode with a wide viewport fits the page to the screen width. Zoom lets the
            // user enlarge it, and JavaScript is enabled for the viewer page.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/finance_budget/Budget_2016-17/RailBudgetSpeech_2016-17_Hinglights_Eng.pdf");
			
			// Resets the bar after the load starts; ProgressChromeClient updates it from there.
			progressBar.setProgress(0);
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
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}

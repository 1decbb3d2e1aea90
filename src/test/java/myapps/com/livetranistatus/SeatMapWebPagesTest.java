package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import digitalapp.livetranistatus.whereismytrain.R;

/** Seat maps and the web pages (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class SeatMapWebPagesTest {

    @Test
    public void fourthCoachTypeShowsItsSeatMap() {
        SeatMap seatMap = Robolectric.buildActivity(SeatMap.class).setup().get();
        ListView list = seatMap.findViewById(R.id.list);
        assertEquals("AC 2 Tier(Type 2)", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(3);

        Intent started = shadowOf(seatMap).getNextStartedActivity();
        assertEquals(SeatMapImage.class.getName(), started.getComponent().getClassName());
        SeatMapImage image = Robolectric.buildActivity(SeatMapImage.class, started).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.a2_2, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachWebPageLoadsItsUrlAndHidesProgressWhenFinished() {
        assertPage(MealCharge.class, "http://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
        assertPage(RefundBookTicket.class, "https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
        assertPage(RailBudget.class, "http://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/finance_budget/Budget_2016-17/RailBudgetSpeech_2016-17_Hinglights_Eng.pdf");
        assertPage(Alert.class, "http://www.railnews.example/railway/news/index.html");
    }

    /** Loads the page, then reports it finished as a WebView does: progress 100, then onPageFinished. */
    static void assertPage(Class<? extends Activity> page, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());

        if (shadow.getWebChromeClient() != null) {
            shadow.getWebChromeClient().onProgressChanged(webView, 100);
        }
        if (shadow.getWebViewClient() != null) {
            shadow.getWebViewClient().onPageFinished(webView, url);
        }
        assertEquals(page.getSimpleName(), View.GONE, progress.getVisibility());
    }
}

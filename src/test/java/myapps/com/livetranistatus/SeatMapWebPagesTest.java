/*
 * Robolectric tests for the coach-type list in SeatMap, whose click must open SeatMapImage with
 * the matching drawable, and for four activities that must each hand a fixed URL to their WebView.
 * Each activity is built directly, so the started intent is taken from the shadow and passed on by
 * hand.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import digitalapp.livetranistatus.whereismytrain.R;

/** Seat maps and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class SeatMapWebPagesTest {

    @Test
    public void fourthCoachTypeShowsItsSeatMap() {
        SeatMap seatMap = Robolectric.buildActivity(SeatMap.class).setup().get();
        ListView list = seatMap.findViewById(R.id.list);
        // Index 3 is the fourth entry, counted from zero; the click below uses the same index, so
        // the label and the drawable checked at the end belong to one coach type.
        assertEquals("AC 2 Tier(Type 2)", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(3);

        Intent started = shadowOf(seatMap).getNextStartedActivity();
        assertEquals(SeatMapImage.class.getName(), started.getComponent().getClassName());
        SeatMapImage image = Robolectric.buildActivity(SeatMapImage.class, started).setup().get();
        // The picture is expected as the first child of the content frame, set as the whole
        // content view rather than looked up by id.
        ImageView picture = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.a2_2, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachWebPageLoadsItsUrl() {
        assertPage(MealCharge.class, "https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
        assertPage(RefundBookTicket.class, "https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
        assertPage(RailBudget.class, "https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/finance_budget/Budget_2016-17/RailBudgetSpeech_2016-17_Hinglights_Eng.pdf");
        assertPage(Alert.class, "https://www.railnews.example/railway/news/index.html");
    }

    /** The page's URL handed to its WebView (Robolectric's WebView loads nothing). */
    static void assertPage(Class<? extends Activity> page, String url) {
        // setup() drives create, start and resume, so the URL must have been handed over by then;
        // only the latest load is kept.
        Activity activity = Robolectric.buildActivity(page).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}

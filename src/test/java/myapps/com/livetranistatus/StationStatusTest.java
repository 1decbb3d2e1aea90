/*
 * Robolectric tests for the live station enquiry against the local railway server. A helper types
 * the station, clicks submit and builds the result screen from the intent the form started. The
 * tests then run the main looper until the answer is shown: either the trains due, whose route
 * button saves the chosen train and opens RouteResult, or an error dialog.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import digitalapp.livetranistatus.whereismytrain.R;

/** Live station, StationStatus -> StationStatusResult on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StationStatusTest {

    @Before
    public void server() {
        // Each test needs the server running before the result screen sends its request.
        TestSupport.startServer();
    }

    /**
     * No request has been answered yet when this returns; the list adapter or the dialog only
     * appears after the caller runs the looper.
     */
    private StationStatusResult result(String station) {
        StationStatus form = Robolectric.buildActivity(StationStatus.class).setup().get();
        ((TextView) form.findViewById(R.id.livestatus)).setText(station);
        form.findViewById(R.id.submit).performClick();
        return Robolectric.buildActivity(StationStatusResult.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stationListsTrainsDueAndRowOpensRoute() {
        StationStatusResult r = result("ASANSOL JN - ASN");
        final ListView list = r.findViewById(R.id.list);
        // The adapter is set only once the server's answer has been handled on the main looper.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // railway-data.txt: both daily trains stop at ASN, so each is due once in the next 24 hours;
        // 12301 arrives 18:52 (ASN delay 11, platform 2), 12302 arrives 07:12 (delay 15, platform 7).
        Map<String, String> expected = new HashMap<>();
        expected.put("12301 HOWRAH NEW DELHI RAJDHANI EXPRESS", "18:52 11 min 19:03 2");
        expected.put("12302 NEW DELHI HOWRAH RAJDHANI EXPRESS", "07:12 15 min 07:27 7");
        // Keyed by train number, so the check does not depend on row order; two rows for one train
        // would collapse into one entry.
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Builds values like "18:52 11 min 19:03 2": scheduled 18:52 plus an 11-minute delay
            // gives the estimated 19:03, then the platform.
            shown.put(text(row, R.id.trainNumber), text(row, R.id.scheduledTime) + " " + text(row, R.id.delay) + " "
                    + text(row, R.id.estimatedTime) + " " + text(row, R.id.platformNo));
        }
        assertEquals(expected, shown);

        // Row 0 may be either train; the expected preference below is derived from whichever row
        // it is.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.route).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(RouteResult.class.getName(), next.getComponent().getClassName());
        // The split is limited to two parts, so "12301 HOWRAH NEW DELHI RAJDHANI EXPRESS" yields
        // the number and the whole name, and the saved code must be "HOWRAH NEW DELHI RAJDHANI
        // EXPRESS-12301".
        String[] train = text(row, R.id.trainNumber).split(" ", 2);
        assertEquals(train[1] + "-" + train[0], r.getSharedPreferences("digitalapp.livetranistatus.whereismytrain",
                Context.MODE_PRIVATE).getString("traincode", null));
    }

    @Test
    public void serverErrorShowsDialog() {
        // A station the server does not know must produce an error answer rather than an empty
        // list.
        StationStatusResult r = result("NOWHERE - QQQ");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(r.getString(R.string.server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

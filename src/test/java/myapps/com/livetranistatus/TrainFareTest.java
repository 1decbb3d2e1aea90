/*
 * Robolectric tests for the fare enquiry of train 12951 against the local railway server. A helper
 * fills the form, clicks submit and builds TrainFareDetails from the started intent. The tests
 * then run the looper until either every charge line is filled in or an input-error dialog carries
 * the server's message.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import digitalapp.livetranistatus.whereismytrain.R;

/** Fare enquiry, TrainFare -> TrainFareDetails on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrainFareTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** Fills the form (quota stays at its preselected first entry, GN) and opens the fare screen. */
    private TrainFareDetails details(String src, String dst, int classPosition) {
        // The train field takes the "NAME - number" form that the suggestions use.
        TrainFare form = Robolectric.buildActivity(TrainFare.class).setup().get();
        ((TextView) form.findViewById(R.id.train_no_name)).setText("MUMBAI RAJDHANI EXPRESS - 12951");
        ((TextView) form.findViewById(R.id.src)).setText(src);
        ((TextView) form.findViewById(R.id.dst)).setText(dst);
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(classPosition);
        // The click only starts the details screen; the fare request is sent by TrainFareDetails
        // itself, which is why the caller has to wait.
        form.findViewById(R.id.submit).performClick();
        return Robolectric.buildActivity(TrainFareDetails.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    @Test
    public void fareShowsEachChargeAndTheTotal() {
        final TrainFareDetails d = details("MUMBAI CENTRAL - BCT", "NEW DELHI - NDLS", 3); // THIRD AC
        final TextView total = d.findViewById(R.id.total_fare);
        // The total is filled in last, once the answer has arrived, so an empty total means it is
        // still pending.
        TestSupport.waitFor(() -> total.length() > 0);
        // railway-data.txt: 12951 runs BCT (km 0) to NDLS (km 1388); fare|3A|125 paise/km|..|40|45|..|GST 5 %|catering 350;
        // flexi 20 %. Base 1388 x 1.25 = 1735, dynamic 20 % = 350 (up to 5), GST 5 % of 2170 = 109, total 2170 + 109 + 350.
        int[] ids = {R.id.base_fare, R.id.reservation_fare, R.id.superfast_fare, R.id.fuel_fare, R.id.concession_fare,
                R.id.tatkal_fare, R.id.service_fare, R.id.other_fare, R.id.catering_fare, R.id.dynamic_fare, R.id.total_fare,
                R.id.wp_service_tax};
        // Same order as ids: 1735 + 40 + 45 + 350 = 2170, GST is 5 % of 2170 = 108.5, shown as
        // 109, and 2170 + 109 + 350 = 2629 is the total.
        int[] fares = {1735, 40, 45, 0, 0, 0, 109, 0, 350, 350, 2629, 0};
        for (int i = 0; i < ids.length; i++)
            assertEquals(d.getString(R.string.Rs) + fares[i], ((TextView) d.findViewById(ids[i])).getText().toString());
        assertEquals("Total Fare", ((TextView) d.findViewById(R.id.total_fare_title)).getText().toString());
        // The from field is expected to keep only the station name in front of " - BCT", trailing
        // space included.
        assertEquals("MUMBAI CENTRAL ", ((TextView) d.findViewById(R.id.from)).getText().toString());
    }

    @Test
    public void errorAnswerShowsItsMessage() {
        // The stations are swapped, so the server answers with an error instead of a fare.
        TrainFareDetails d = details("NEW DELHI - NDLS", "MUMBAI CENTRAL - BCT", 3); // 12951 runs the other way
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.input_error), shadowOf(dialog).getTitle().toString());
        // The dialog message is the server's own text, passed through unchanged.
        assertEquals("Train 12951 does not run from NDLS to BCT", shadowOf(dialog).getMessage().toString());
    }
}

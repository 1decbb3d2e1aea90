/*
 * Tests the PNR flow against the local server started by TestSupport. The form helper types a PNR
 * into a new PnrStatus and clicks submit. The result helper builds PnrStatusResult from the intent
 * that click started, and tests wait for the asynchronous answer before reading fields. A known
 * PNR fills train, stations, class, date and passenger status; an unknown one shows the server
 * error dialog; a one-character PNR starts nothing but is still saved to preferences.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import digitalapp.livetranistatus.whereismytrain.R;

/** PNR status, PnrStatus -> PnrStatusResult on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

    /**
     * Every test sends a request, so the server must be running before any activity is built.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    private PnrStatus form(String pnr) {
        PnrStatus form = Robolectric.buildActivity(PnrStatus.class).setup().get();
        ((TextView) form.findViewById(R.id.pnr)).setText(pnr);
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    private PnrStatusResult result(String pnr) {
        // Builds from whatever intent the submit click started, so use it only for PNRs the form
        // accepts.
        return Robolectric.buildActivity(PnrStatusResult.class, shadowOf(form(pnr)).getNextStartedActivity()).setup().get();
    }

    private static String text(PnrStatusResult r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void knownPnrShowsTrainStationsAndPassengerStatus() {
        // railway-data.txt: pnr|2456789013|12951|+3|3A|BCT|NDLS|CNF/B4/23,CNF/B4/23;...
        final PnrStatusResult r = result("2456789013");
        // booking is set from the reply, so a non-empty value shows the answer has been applied.
        TestSupport.waitFor(() -> text(r, R.id.booking).length() > 0);
        assertEquals("MUMBAI RAJDHANI EXPRESS (12951)", text(r, R.id.trainname));
        assertEquals("BCT (MUMBAI CENTRAL)", text(r, R.id.from));
        assertEquals("NDLS (NEW DELHI)", text(r, R.id.to));
        assertEquals("3A", text(r, R.id.cl));
        // The expected date is today plus the record's +3 days in day-month-year form, so it moves
        // with the clock.
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(r, R.id.date));
        assertEquals("CNF/B4/23", text(r, R.id.booking));
        assertEquals("CNF/B4/23", text(r, R.id.current));
        assertEquals("11", text(r, R.id.coach)); // B4 is the twelfth coach of 12951 from the engine
        assertEquals(r.getString(R.string.text_chart_not_prepared), text(r, R.id.chart));
        assertEquals(View.VISIBLE, r.findViewById(R.id.option).getVisibility());
    }

    @Test
    public void unknownPnrShowsServerErrorDialog() {
        PnrStatusResult r = result("1111111111");
        // The dialog appears only after the failed request returns, so the test polls for it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(r.getString(R.string.server_error), shadowOf(dialog).getTitle().toString());
        assertEquals(r.getString(R.string.msg_server_error), shadowOf(dialog).getMessage().toString());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.option).getVisibility());
    }

    @Test
    public void oneCharacterPnrStartsNothingButIsKept() {
        PnrStatus form = form("7");
        // getNextStartedActivity gives null when the click started no activity.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("7", form.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE)
                .getString("pnr", null));
    }
}

/*
 * Tests the seat availability screens against the local server started by TestSupport. setUp
 * writes a 1A/GN query for 12951, AHEAD days out, into the app's shared preferences under the keys
 * the form uses. Built without an intent, SeatQueryResult reads those keys, lists six consecutive
 * dates, and refetches on Next and on a class change. The form test clears them and fills the form
 * instead. The current-availability test goes from FindTrain through Trainresult and a class
 * dialog to CurrentSeatQueryResult. Date helpers offset journey and format in English so
 * expectations match the rows.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import digitalapp.livetranistatus.whereismytrain.R;

/**
 * Seat availability against the stand-in server. Its data gives train 12951 (daily,
 * BCT -> NDLS) 11 + 1 per day ahead seats in 1A/GN, 41 + 1 per day ahead in 2A/GN, and
 * -34 + 1 per day ahead in 3A/GN (beyond the 18 RAC berths of 3A: waiting list).
 */
@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilityTest {
    /**
     * Expected counts grow by one per day ahead, so in 1A row i shows 11 + AHEAD + i.
     */
    static final int AHEAD = 10;
    /**
     * Set in setUp to today plus AHEAD; every date helper offsets from it.
     */
    Calendar journey;

    @Before
    public void setUp() {
        TestSupport.startServer();
        journey = Calendar.getInstance();
        // Calendar.add rolls over the month and year when the day passes month end.
        journey.add(Calendar.DAY_OF_MONTH, AHEAD);
        // What SeatAvailablity leaves for the result screens: a 1A/GN query AHEAD days from now.
        prefs().edit().putString("traincode", "12951").putString("trainname", "MUMBAI RAJDHANI EXPRESS")
                .putString("srccode", "BCT").putString("dstcode", "NDLS").putString("classopt", "1A").putString("quata", "GN")
                .putString("day", String.valueOf(journey.get(Calendar.DAY_OF_MONTH)))
                .putString("month", String.valueOf(journey.get(Calendar.MONTH) + 1))
                .putString("year", String.valueOf(journey.get(Calendar.YEAR))).commit();
    }

    @Test
    public void formListsAvailabilityPerDate() {
        // Cleared so that only the form's own input reaches the result screen.
        prefs().edit().clear().commit();
        SeatAvailablity form = Robolectric.buildActivity(SeatAvailablity.class).setup().get();
        ((TextView) form.findViewById(R.id.train_no_name)).setText("MUMBAI RAJDHANI EXPRESS - 12951");
        ((TextView) form.findViewById(R.id.src)).setText("MUMBAI CENTRAL - BCT");
        ((TextView) form.findViewById(R.id.dst)).setText("NEW DELHI - NDLS");
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(position(R.array.class_arrayValues, "1A") + 1);
        ((Spinner) form.findViewById(R.id.spinnerquota)).setSelection(position(R.array.quota_seat_arrayValues, "GN") + 1);
        // The date field opens a DatePickerDialog; after setting it and clicking OK, idling lets
        // the chosen date reach the form.
        form.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(journey.get(Calendar.YEAR), journey.get(Calendar.MONTH), journey.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.submit).performClick();

        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(SeatQueryResult.class.getName(), started.getComponent().getClassName());
        SeatQueryResult result = Robolectric.buildActivity(SeatQueryResult.class, started).setup().get();
        ListView list = result.findViewById(R.id.list);
        // The six rows arrive asynchronously, so the count is polled.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("12951", text(result, R.id.trainname));
        assertEquals(dmy(0), text(result, R.id.traindate));
        assertEquals("BCT", text(result, R.id.from));
        assertEquals("NDLS", text(result, R.id.to));
        for (int i = 0; i < 6; i++) {
            // Row 0 is the journey date with 11 + 10 + 0 = 21, padded by %04d to AVAILABLE-0021.
            assertEquals(row(i, String.format("AVAILABLE-%04d", 11 + AHEAD + i)), row(list, i));
        }
    }

    @Test
    public void nextMovesToNextDateAndClassChangeRefetches() {
        // Built with no intent, so it runs the query stored in setUp.
        SeatQueryResult result = Robolectric.buildActivity(SeatQueryResult.class).setup().get();
        ListView list = result.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(row(0, String.format("AVAILABLE-%04d", 11 + AHEAD)), row(list, 0));
        // the spinners' first selections load the same date again: an answer to those must not come after Next's
        TestSupport.waitForRequests();

        // Next moves one day on, so row 0 becomes journey + 1 with 11 + 10 + 1 = 22.
        result.findViewById(R.id.next).performClick();
        TestSupport.waitFor(() -> dmy(1).equals(text(result, R.id.traindate)) && list.getAdapter().getCount() == 6);
        assertEquals(row(1, String.format("AVAILABLE-%04d", 11 + AHEAD + 1)), row(list, 0));

        ((Spinner) result.findViewById(R.id.spinner_class)).setSelection(
                Arrays.asList(result.getResources().getStringArray(R.array.class_arrays)).indexOf("SECOND AC"));
        // SECOND AC refetches the same date for 2A, giving 41 + 10 + 1 = 52 in row 0.
        TestSupport.waitFor(() -> row(list, 0).equals(row(1, String.format("AVAILABLE-%04d", 41 + AHEAD + 1))));
        // The class change is also written back to the preferences.
        assertEquals("2A", prefs().getString("classopt", null));
    }

    /** From a found train's Current button and the class dialog, as the app starts it: a journey today. */
    @Test
    public void currentAvailabilityShowsStatusAndPrediction() {
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        ((TextView) form.findViewById(R.id.src)).setText("MUMBAI CENTRAL - BCT");
        ((TextView) form.findViewById(R.id.dst)).setText("NEW DELHI - NDLS");
        form.findViewById(R.id.submit).performClick();
        Trainresult found = Robolectric.buildActivity(Trainresult.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = found.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        int at = 0;
        while (!found.adapter.rows.get(at).get("traincode").equals("12951")) at++;
        list.getAdapter().getView(at, null, list).findViewById(R.id.current_availablity).performClick();
        // Idling lets the class dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner classes = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerclass);
        // The spinner's entries follow the row's comma-separated class field, so the index of
        // THIRD AC there is its spinner position.
        classes.setSelection(Arrays.asList(found.adapter.rows.get(at).get("class").split(",")).indexOf("THIRD AC"));
        ShadowDialog.getLatestDialog().findViewById(R.id.seatget).performClick();

        CurrentSeatQueryResult current = Robolectric.buildActivity(CurrentSeatQueryResult.class,
                shadowOf(found).getNextStartedActivity()).setup().get();
        // currstatus stays empty until the reply is applied.
        TestSupport.waitFor(() -> !text(current, R.id.currstatus).isEmpty());
        // -34 seats today: place 35 in line, after the 18 RAC berths waiting list 17, a 41% chance
        assertEquals("GNWL17/WL17", text(current, R.id.currstatus));
        assertEquals("41%", text(current, R.id.prediction));
        assertEquals("No Chance", text(current, R.id.tktstatus));
        assertEquals("12951 - MUMBAI RAJDHANI EXPRESS", text(current, R.id.trainname));
        assertEquals("NEW DELHI - NDLS", text(current, R.id.to));
        assertEquals(View.GONE, current.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void destinationNotInStationListSendsNothing() {
        prefs().edit().putString("dstcode", "XYZ").commit();
        CurrentSeatQueryResult current = Robolectric.buildActivity(CurrentSeatQueryResult.class).setup().get();
        // No request is sent, so there is no event to await; this polls the clock for a fixed 1.5
        // seconds instead.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // A request would have come back (an answer or the stand-in's input error) by now.
        assertEquals("", text(current, R.id.currstatus));
        assertEquals(current.getString(R.string.msg_server_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, current.findViewById(R.id.progressBar1).getVisibility());
    }

    /**
     * The same preference file the app uses; static so setUp, the tests and row helpers share it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0);
    }

    /**
     * Index of value in a resource array; callers add 1, so the form's spinners hold one entry
     * ahead of these values.
     */
    int position(int array, String value) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(array)).indexOf(value);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The dd-MM-yyyy form of traindate, offset from journey; dmy(1) is the day after.
     */
    String dmy(int days) {
        return format("dd-MM-yyyy", days);
    }

    /**
     * Builds the expected row text, e.g. row(0, "AVAILABLE-0021") is the journey date as dd MMM
     * yyyy, a space, then the status.
     */
    String row(int days, String status) {
        return format("dd MMM yyyy", days) + " " + status;
    }

    String format(String pattern, int days) {
        // Cloned so that adding days never shifts journey itself.
        Calendar at = (Calendar) journey.clone();
        at.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ENGLISH keeps month abbreviations in English whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(at.getTime());
    }

    /**
     * Joins a row's date and status1 texts with a space, the same shape that row(int, String)
     * builds.
     */
    static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.date)).getText() + " " + ((TextView) row.findViewById(R.id.status1)).getText();
    }
}

/*
 * Robolectric tests for the timetable, platform enquiry and coach position screens, all for train
 * 12433 and all against the local railway server. Each test takes the train's suggestion from the
 * screen's autocomplete field, submits it and runs the main looper until the server's answer fills
 * a list or spinner. A further test stores an unknown train directly in the preferences and
 * expects a server-error dialog.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Time table, platform enquiry and coach position of 12433 (stubs/server/railway-data.txt). */
@RunWith(RobolectricTestRunner.class)
public class TrainScheduleTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** The trains database's suggestion of the field for this train number. */
    static String pick(AutoCompleteTextView field, String number) {
        ListAdapter trains = field.getAdapter();
        for (int i = 0; i < trains.getCount(); i++) {
            // Matching on "- 12433" keeps an entry ending in "- 112433" from matching, because the
            // character before 12433 there is 1, not a space.
            if (trains.getItem(i).toString().endsWith("- " + number)) {
                return trains.getItem(i).toString();
            }
        }
        throw new AssertionError(number + " is not suggested");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timeTableListsStopsWithTimesAndDaysRunning() {
        TimeTable_Activity search = Robolectric.buildActivity(TimeTable_Activity.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.trainname);
        field.setText(pick(field, "12433"));
        search.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class, next).setup().get();
        RecyclerView list = timeTable.findViewById(R.id.list);
        // The rows are only laid out after the answer arrives and the RecyclerView has been laid
        // out.
        TestSupport.waitFor(() -> list.getChildCount() > 0);

        // MAS -- 06:10 1 0 10;VJA 12:25 12:35 1 434 2; ... ;NZM 11:20 -- 2 2114 3
        assertEquals(9, list.getChildCount());
        View vja = list.getChildAt(1), nzm = list.getChildAt(8);
        assertEquals("VIJAYAWADA JN (VJA)", text(vja, R.id.station));
        // The data "VJA 12:25 12:35 1 434 2" lists arrival, departure, day, km and platform, while
        // the screen text is read here as arrival, departure, km, platform, day.
        assertEquals("12:25 12:35 434 2 1", text(vja, R.id.arr) + " " + text(vja, R.id.dep) + " "
                + text(vja, R.id.dist) + " " + text(vja, R.id.platform) + " " + text(vja, R.id.day));
        // NZM has no departure; it arrives at 11:20 on day 2 of the run.
        assertEquals("11:20 2", text(nzm, R.id.arr) + " " + text(nzm, R.id.day));
        // days 1000010: Sunday and Friday
        assertEquals(R.drawable.ovel_green, shadowOf(timeTable.findViewById(R.id.sun).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ovel_green, shadowOf(timeTable.findViewById(R.id.fri).getBackground()).getCreatedFromResId());
        assertNull(timeTable.findViewById(R.id.mon).getBackground());
        // The header shows the name without the " - 12433" suffix.
        assertEquals("CHENNAI RAJDHANI EXPRESS", text(timeTable.getWindow().getDecorView(), R.id.trainname));
    }

    @Test
    public void platformEnquiryShowsEachStopsPlatform() {
        PlatformEnquiry enquiry = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
        AutoCompleteTextView field = enquiry.findViewById(R.id.pe_train_no);
        field.setText(pick(field, "12433"));
        enquiry.findViewById(R.id.pe_submit).performClick();
        Spinner stations = enquiry.findViewById(R.id.pe_train_stations);
        // The spinner adapter is set only once the station list has arrived.
        TestSupport.waitFor(() -> stations.getAdapter() != null);

        String[] platforms = {"10", "2", "4", "8", "6", "3", "3", "1", "3"};
        // Entry 0 is an extra one without a stop, so the loop starts at 1 and reads platforms[i -
        // 1].
        assertEquals(platforms.length + 1, stations.getCount());
        for (int i = 1; i <= platforms.length; i++) {
            stations.setSelection(i);
            // Runs the selection callback, which the spinner delivers through the looper, before
            // the text is read.
            shadowOf(Looper.getMainLooper()).idle();
            // For i = 1 this expects "Train No. 12433 is expected on Platform No. 10 at CHENNAI
            // CENTRAL (MAS)".
            assertEquals("Train No. 12433 is expected on Platform No. " + platforms[i - 1] + " at "
                    + stations.getItemAtPosition(i), text(enquiry.getWindow().getDecorView(), R.id.platform_details_trainname));
        }
        assertEquals("CHENNAI CENTRAL (MAS)", stations.getItemAtPosition(1));
    }

    @Test
    public void coachLocatorListsCoachesInOrder() {
        CoachLocator locator = Robolectric.buildActivity(CoachLocator.class).setup().get();
        AutoCompleteTextView field = locator.findViewById(R.id.coach_no);
        field.setText(pick(field, "12433"));
        locator.findViewById(R.id.coach_submit).performClick();
        Intent next = shadowOf(locator).getNextStartedActivity();
        CoachLocatorDetails details = Robolectric.buildActivity(CoachLocatorDetails.class, next).setup().get();
        ListView list = details.findViewById(R.id.coach_list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        // 19 entries; EOG appears at both ends of the train.
        String[] coaches = "L EOG H1 A1 A2 A3 A4 PC B1 B2 B3 B4 B5 B6 B7 B8 B9 B10 EOG".split(" ");
        assertEquals(coaches.length, list.getAdapter().getCount());
        for (int i = 0; i < coaches.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Positions count from zero, so row 0 must read "0 L" and the last row "18 EOG".
            assertEquals(i + " " + coaches[i], text(row, R.id.coach_list_position) + " " + text(row, R.id.coach_list_name));
        }
    }

    @Test
    public void unknownTrainShowsServerError() {
        // TimeTable is built without an intent, so the train it asks for is taken from this
        // preference; commit() writes it synchronously, before setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0)
                .edit().putString("traincode", "NO SUCH TRAIN - 99999").commit();
        // The activity is not kept; the test only needs the dialog it shows.
        Robolectric.buildActivity(TimeTable.class).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}

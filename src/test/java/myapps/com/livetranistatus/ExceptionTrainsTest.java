/*
 * Checks the fully cancelled, partially cancelled, rescheduled and diverted train screens against
 * a RailwayServer started on a temporary copy of the default data whose exception lines are
 * replaced by a fixed set. serve() writes that data and starts the server on it, and the @After
 * method restarts the default server so later tests see the usual data. Each test builds its
 * screen, waits for the list to be filled asynchronously, compares the row texts field by field,
 * and taps a row to check that it opens RouteResult with the train stored in preferences. One test
 * has the server fail first, to check the retry dialog.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import digitalapp.livetranistatus.whereismytrain.R;

/**
 * Cancelled, rescheduled and diverted trains, on a day whose data (the default stand-in data with its
 * exception lines replaced) holds two fully cancelled, one partially cancelled, one diverted and one rescheduled train.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionTrainsTest {
    /**
     * Day formatter with US month names; TODAY and TOMORROW are computed once, when the class
     * loads, and used in the expected row texts.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    static final String TODAY = DAY.format(LocalDate.now()), TOMORROW = DAY.format(LocalDate.now().plusDays(1));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Drops every "exception|" line of the default data, adds five fixed exception lines and any
     * extra lines, writes them to a file in the temporary folder and starts the server on that
     * file; a second call starts it again with fresh data.
     */
    void serve(String... more) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/railway-data.txt"))) {
            if (!line.startsWith("exception|")) lines.add(line);
        }
        // The tests expect 12417 and 12229 as fully cancelled, 12859 as partially cancelled
        // between TATA and HWH, 12302 as diverted between DDU and DHN, and 12622 as rescheduled.
        lines.addAll(Arrays.asList("exception|*|EC|12417|||", "exception|*|EC|12229|||", "exception|*|EPC|12859|TATA|HWH|",
                "exception|*|ED|12302|DDU|DHN|", "exception|*|ER|12622|||180"));
        lines.addAll(Arrays.asList(more));
        Path file = folder.newFile().toPath();
        Files.write(file, lines);
        standin.RailwayServer.start(file);
    }

    @After
    public void defaultData() {
        TestSupport.startServer();
    }

    /**
     * A null convertView makes the adapter inflate a fresh row.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins the texts of the given views with "|" between them and none before the first: ids
     * showing "A" and "B" give "A|B".
     */
    static String text(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        return b.toString();
    }

    /** Taps the row's route area: RouteResult starts with the train in the prefs. */
    static void assertOpensRoute(Activity activity, View row, String train) {
        row.findViewById(R.id.route).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteResult.class.getName(), next.getComponent().getClassName());
        // The stored train is "NAME - NUMBER", the form the tests below pass in.
        assertEquals(train, activity.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE)
                .getString("traincode", null));
    }

    @Test
    public void cancelledTabsListTheFullyAndPartiallyCancelledTrainsWithHindiChosen() throws Exception {
        serve();
        // The first_time flag and the Hindi language are stored before MainActivity is set up, and
        // the pager is built only after that.
        RuntimeEnvironment.getApplication().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE)
                .edit().putBoolean("first_time", true).putString("lang", "hi").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Traincancelled_pager activity = Robolectric.buildActivity(Traincancelled_pager.class).setup().get();
        TabPagerAdapter pages = (TabPagerAdapter) activity.pager.getAdapter();
        final CancelledTrainsFragment fully = (CancelledTrainsFragment) pages.getItem(0);
        final CancelledTrainsFragment2 partially = (CancelledTrainsFragment2) pages.getItem(1);
        // The fragments fill their lists asynchronously; waiting until both have adapters keeps
        // the count checks from running before the load ends.
        TestSupport.waitFor(() -> fully.listView != null && fully.listView.getAdapter() != null
                && partially.listView != null && partially.listView.getAdapter() != null);

        assertEquals(2, fully.listView.getAdapter().getCount());
        int[] ids = {R.id.trainNumber, R.id.Source, R.id.Destination, R.id.starttime};
        // Each joined row gives number and name, source, destination, and start date with time.
        assertEquals("12417 (PRAYAGRAJ EXPRESS)|PRYJ|NDLS|" + TODAY + " 22:00", text(row(fully.listView, 0), ids));
        assertEquals("12229 (LUCKNOW MAIL)|LKO|NDLS|" + TODAY + " 22:00", text(row(fully.listView, 1), ids));
        assertEquals(1, partially.listView.getAdapter().getCount());
        View gitanjali = row(partially.listView, 0);
        // The partially cancelled row also shows the two end stations of the cancelled stretch, as
        // full names with codes.
        assertEquals("12859 (GITANJALI EXPRESS)|CSMT|HWH|" + TODAY + " 06:00|TATANAGAR JN [TATA]|HOWRAH JN [HWH]",
                text(gitanjali, R.id.trainNumber, R.id.Source, R.id.Destination, R.id.starttime, R.id.from, R.id.to));

        assertOpensRoute(activity, row(fully.listView, 1), "LUCKNOW MAIL - 12229");
        assertOpensRoute(activity, gitanjali, "GITANJALI EXPRESS - 12859");
    }

    @Test
    public void rescheduledAndDivertedListsShowTheNewDateAndRoute() throws Exception {
        serve();
        final TrainRescheduled rescheduled = Robolectric.buildActivity(TrainRescheduled.class).setup().get();
        TestSupport.waitFor(() -> rescheduled.listView.getAdapter() != null);
        assertEquals(1, rescheduled.listView.getAdapter().getCount());
        View tamilNadu = row(rescheduled.listView, 0);
        // The new start is 01:30 tomorrow, three hours after the 22:30 start today, and the delay
        // column shows those three hours as 03:00.
        assertEquals("12622 (TAMIL NADU EXPRESS)|NDLS|MAS|" + TODAY + " 22:30|" + TOMORROW + " 01:30|03:00",
                text(tamilNadu, R.id.trainNumber, R.id.Source, R.id.Destination, R.id.startdate, R.id.reschdate, R.id.delay));
        assertOpensRoute(rescheduled, tamilNadu, "TAMIL NADU EXPRESS - 12622");

        final TrainDiverted diverted = Robolectric.buildActivity(TrainDiverted.class).setup().get();
        TestSupport.waitFor(() -> diverted.divertedList.getAdapter() != null);
        assertEquals(1, diverted.divertedList.getAdapter().getCount());
        View rajdhani = row(diverted.divertedList, 0);
        assertEquals("12302 [NEW DELHI HOWRAH RAJDHANI EXPRESS]|NDLS|HWH|" + TODAY + " 16:55|PT DEEN DAYAL UPADHYAYA JN [DDU ]|DHANBAD JN [DHN ]",
                text(rajdhani, R.id.trainNumber, R.id.Source, R.id.Destination, R.id.starttime, R.id.divertedfrom, R.id.divertedto));
        assertOpensRoute(diverted, rajdhani, "NEW DELHI HOWRAH RAJDHANI EXPRESS - 12302");
    }

    @Test
    public void serverErrorShowsRetryDialogAndRetryAsksAgain() throws Exception {
        // The extra "fail|ER" line makes the rescheduled list request fail, so a dialog titled
        // with server_error must appear.
        serve("fail|ER");
        final TrainRescheduled activity = Robolectric.buildActivity(TrainRescheduled.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.server_error), shadowOf(dialog).getTitle().toString());

        // The server is started again with good data before retry is pressed, so the repeated
        // request succeeds and fills the list.
        serve();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.listView.getAdapter() != null);
        assertEquals(1, activity.listView.getAdapter().getCount());
    }
}

/*
 * Exercises the find-trains search against a RailwayServer that serves the default data plus two
 * test trains, and compares what the app lists with dates worked out independently from the same
 * data lines. startServer returns those lines and nextDates computes each matching train's next
 * departure from FROM, so the tests compare maps keyed by train number regardless of row order.
 * Other tests follow a row to the seat query screen, check that a next run on 1 January is asked
 * for in the following year, check the page search that shows no fares, and check sorting by
 * distance.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import digitalapp.livetranistatus.whereismytrain.R;

/** Job: find trains between stations (FindTrain -> Trainresult -> ClassSelectDialog -> SeatQueryResult). */
@RunWith(RobolectricTestRunner.class)
public class FindTrainTest {
    /**
     * Station codes searched between, and the default data file the served data builds on.
     */
    static final String FROM = "BRC", TO = "NZM", DATA = "stubs/server/railway-data.txt";
    static final String PREFS = "digitalapp.livetranistatus.whereismytrain";

    /**
     * Serves the stand-in's data plus two trains FROM -> TO that leave only on the weekday after
     * today and only on the one after that, and the lines given; returns all the data lines.
     */
    private static List<String> startServer(String... more) throws Exception {
        // Adds trains 99901 and 99902, which run only on the weekday one or two days ahead; days
        // index 0 is Sunday, since getValue() gives Monday 1 to Sunday 7 and % 7 turns 7 into 0,
        // so a Sunday gives "1000000".
        List<String> extra = new ArrayList<>(Arrays.asList(more));
        for (int ahead = 1; ahead <= 2; ahead++) {
            char[] days = "0000000".toCharArray();
            days[LocalDate.now().plusDays(ahead).getDayOfWeek().getValue() % 7] = '1';
            // Both stops have 1 in the field nextDates reads as the day, so the train is checked
            // against the weekday it leaves FROM.
            extra.add("train|9990" + ahead + "|TEST EXPRESS|" + new String(days) + "|EXP|SL|0|0|0|L S1 SLR|"
                    + FROM + " -- 10:00 1 0 1;" + TO + " 20:00 -- 1 94" + ahead + " 1");
        }
        Path file = Files.createTempFile("findtrain", ".txt");
        // The server file pulls in the default data by absolute path and adds the extras, while
        // the returned list reads the default lines directly, so nextDates sees the same trains
        // the server serves.
        List<String> lines = new ArrayList<>(Arrays.asList("include|" + Paths.get(DATA).toAbsolutePath()));
        lines.addAll(extra);
        Files.write(file, lines);
        standin.RailwayServer.start(file);
        lines = new ArrayList<>(Files.readAllLines(Paths.get(DATA)));
        lines.addAll(extra);
        return lines;
    }

    /** Trains of the data that pass FROM and then TO: number -> "day-month" of the next date they leave FROM. */
    private static Map<String, String> nextDates(List<String> data, LocalDate today) {
        // A TreeMap sorts by train number, so comparing it with shownDates ignores the app's row
        // order.
        Map<String, String> trains = new TreeMap<>();
        for (String line : data) {
            if (!line.startsWith("train|")) continue;
            String[] f = line.split("\\|");
            int at = 0, day = 0;
            // Walks the stops in order: at becomes 1 on FROM, keeping its day field s[3], and 2 on
            // TO only if FROM came first, so trains running the other way are skipped.
            for (String stop : f[10].split(";")) {
                String[] s = stop.split(" ");
                if (s[0].equals(FROM)) { at = 1; day = Integer.parseInt(s[3]); }
                else if (s[0].equals(TO) && at == 1) at = 2;
            }
            if (at != 2) continue;
            LocalDate date = today;
            while (f[3].charAt(date.minusDays(day - 1).getDayOfWeek().getValue() % 7) != '1') date = date.plusDays(1);
            // Day and month are stored without zero padding, so 1 January is "1-1".
            trains.put(f[1], date.getDayOfMonth() + "-" + date.getMonthValue());
        }
        return trains;
    }

    private static Trainresult waitForList(Trainresult result) {
        // The adapter is set only when the asynchronous load ends, so its presence means the rows
        // are ready.
        TestSupport.waitFor(() -> ((ListView) result.findViewById(R.id.list)).getAdapter() != null);
        return result;
    }

    private static Map<String, String> shownDates(Trainresult result) {
        Map<String, String> shown = new TreeMap<>();
        // Builds the same number to day-month map from the adapter's rows.
        for (HashMap<String, String> row : result.adapter.rows) shown.put(row.get("traincode"), row.get("date") + "-" + row.get("month"));
        return shown;
    }

    /** Searches VADODARA JN -> HAZRAT NIZAMUDDIN with no date from the form. */
    private static Trainresult search() {
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        ((AutoCompleteTextView) form.findViewById(R.id.src)).setText("VADODARA JN - " + FROM);
        ((AutoCompleteTextView) form.findViewById(R.id.dst)).setText("HAZRAT NIZAMUDDIN - " + TO);
        // With no date picked, the form must send "ZZ" as the day.
        form.findViewById(R.id.submit).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals("ZZ", intent.getStringExtra("day"));
        return waitForList(Robolectric.buildActivity(Trainresult.class, intent).setup().get());
    }

    @Test
    public void listsTrainsWithNextRunningDateAndSeatButtonOpensSeatQuery() throws Exception {
        List<String> data = startServer();
        Trainresult result = search();
        assertEquals(nextDates(data, LocalDate.now()), shownDates(result));

        ListView list = (ListView) result.findViewById(R.id.list);
        // Clicking the header of row 1 expands it so its seat button can be used.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.header_ll).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable_ll).getVisibility());
        row.findViewById(R.id.seat_availablity).performClick();
        // Idling lets the class dialog show before its seatget button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.seatget).performClick();

        HashMap<String, String> train = result.adapter.rows.get(1);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(SeatQueryResult.class.getName(), next.getComponent().getClassName());
        // The class list passed on must be the row's comma-separated class field split into
        // entries; train code, date and the "seat" tag travel through preferences.
        assertEquals(Arrays.asList(train.get("class").split(",")), next.getStringArrayListExtra("class_array"));
        SharedPreferences prefs = result.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        assertEquals(train.get("traincode"), prefs.getString("traincode", ""));
        assertEquals(train.get("date"), prefs.getString("day", ""));
        assertEquals("seat", prefs.getString("tag", ""));
    }

    /**
     * A next run past December: the row shows it as 1-1 and its Current button asks for that date in the new
     * year. "Today" is a 31 December on today's weekday, for the app (its stored date) and the stand-in alike.
     */
    @Test
    public void nextRunInJanuaryIsQueriedInTheNewYear() throws Exception {
        // 31 December of the first year, from the current one on, whose 31 December falls on
        // today's weekday, found by moving one year at a time; the match keeps 99901 running on
        // the day after that date.
        LocalDate today = LocalDate.of(LocalDate.now().getYear(), 12, 31);
        while (today.getDayOfWeek() != LocalDate.now().getDayOfWeek()) today = today.plusYears(1);
        // The today line fixes the server's date to that 31 December, and the seats line gives the
        // server an SL answer for 99901.
        List<String> data = startServer("today|" + today.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "seats|99901|SL|GN|*|100|0");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The app reads its current date from these preferences, so both sides work from the same
        // 31 December.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("day", "31")
                .putString("month", "12").putString("year", "" + today.getYear()).commit();
        // The activity is started straight from the Intent the form would send, with ZZ as day and
        // month as when no date is picked.
        Intent intent = new Intent(app, Trainresult.class).putExtra("src", "VADODARA JN - " + FROM)
                .putExtra("dst", "HAZRAT NIZAMUDDIN - " + TO).putExtra("day", "ZZ").putExtra("month", "ZZ");
        Trainresult result = waitForList(Robolectric.buildActivity(Trainresult.class, intent).setup().get());
        Map<String, String> shown = shownDates(result);
        assertEquals(nextDates(data, today), shown);
        // 99901 runs on the weekday after today, so its next run from 31 December is 1-1.
        assertEquals("1-1", shown.get("99901"));

        ListView list = (ListView) result.findViewById(R.id.list);
        int at = 0;
        while (!result.adapter.rows.get(at).get("traincode").equals("99901")) at++;
        list.getAdapter().getView(at, null, list).findViewById(R.id.current_availablity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.seatget).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(CurrentSeatQueryResult.class.getName(), next.getComponent().getClassName());
        CurrentSeatQueryResult current = Robolectric.buildActivity(CurrentSeatQueryResult.class, next).setup().get();
        // Waits until the status text is filled, which happens once the server answers.
        TestSupport.waitFor(() -> !((TextView) current.findViewById(R.id.currstatus)).getText().toString().isEmpty());
        // The travel date must move into the next year instead of staying in the stored year.
        assertEquals("01-01-" + (today.getYear() + 1), ((TextView) current.findViewById(R.id.traveldate)).getText().toString());
        assertEquals("AVAILABLE-0100", ((TextView) current.findViewById(R.id.currstatus)).getText().toString());
    }

    /** With the JSON API off, the timetable page's trains (no classes, no fares) are listed with their next dates. */
    @Test
    public void pageSearchListsTrainsWithoutFares() throws Exception {
        List<String> data = startServer();
        LocalDate today = LocalDate.now();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The data_fetching flag is set to false, and the stored date is today's.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("data_fetching", false).putString("day", "" + today.getDayOfMonth())
                .putString("month", "" + today.getMonthValue()).putString("year", "" + today.getYear()).commit();
        Intent intent = new Intent(app, FindTrainresult.class).putExtra("src", "VADODARA JN - " + FROM)
                .putExtra("dst", "HAZRAT NIZAMUDDIN - " + TO).putExtra("day", "ZZ").putExtra("month", "ZZ");
        FindTrainresult result = Robolectric.buildActivity(FindTrainresult.class, intent).setup().get();
        ListView list = (ListView) result.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        Map<String, String> shown = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row must hide its fare section.
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.fare_ll).getVisibility());
            // Dates come from the activity's results list, in the day-month form nextDates builds.
            shown.put(result.results.get(i).get("traincode"), result.results.get(i).get("date") + "-" + result.results.get(i).get("month"));
        }
        assertEquals(nextDates(data, today), shown);
    }

    @Test
    public void sortByDistanceOrdersNumerically() throws Exception {
        startServer();
        Trainresult result = search();
        result.findViewById(R.id.filter_ll).performClick();
        // The menu's click listener is called directly with the sort_d item instead of a tap on
        // the menu.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.sort_d));
        List<Integer> distances = new ArrayList<>();
        // Distances are parsed as integers so the order check is numeric: 950 comes before 1200,
        // while as text "1200" would come first.
        for (HashMap<String, String> row : result.adapter.rows) distances.add(Integer.parseInt(row.get("distance")));
        List<Integer> sorted = new ArrayList<>(distances);
        sorted.sort(null);
        // Sorting a copy and comparing it with the rows checks that the adapter is already in
        // ascending order.
        assertEquals(sorted, distances);
        // trains under and over 1000 km here, which a text sort would put the other way round
        assertTrue(sorted.get(0) < 1000 && sorted.get(sorted.size() - 1) >= 1000);
    }
}

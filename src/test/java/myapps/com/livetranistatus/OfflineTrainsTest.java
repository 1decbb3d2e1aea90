/*
 * Exercises the offline pages that read the bundled stations and trains assets, with no server
 * involved. A between-stations search lists only trains that reach the destination after the
 * source, and a listed train opens its route. The station list filters on typed text, and a chosen
 * station opens the trains calling there. The rows helper flattens each list row into one string,
 * so a whole list is compared with a single assertEquals.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import digitalapp.livetranistatus.whereismytrain.R;
import myapps.com.livetranistatus.Offline.Pages.TrainRoute;
import myapps.com.livetranistatus.Offline.Pages.TrainsAtStation;
import myapps.com.livetranistatus.Offline.Pages.TrainsBetweenStations;
import myapps.com.livetranistatus.Offline.Pages.TrainsList;
import myapps.com.livetranistatus.Offline.Pages.TrainsListAtStation;

/** The offline database built from the assets stations.txt and trains.txt. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTrainsTest {

    /**
     * Builds each row through getView with no recycled view and joins the texts of the given ids
     * with "|" in id order. For example, ids for number, name and days give "12951|MUMBAI RAJDHANI
     * EXPRESS|SUN MON TUE WED THU FRI SAT". If an id is absent from a row, findViewById returns
     * null and getText fails.
     */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = "";
            // The separator is skipped while the joined text is still empty, so no leading "|"
            // appears; an empty first field also means the second gets none.
            for (int id : ids) text += (text.isEmpty() ? "" : "|") + ((TextView) row.findViewById(id)).getText();
            rows.add(text);
        }
        return rows;
    }

    @Test
    public void trainsBetweenStationsRunFromTheFirstToTheSecondAndOpenTheirRoute() {
        TrainsBetweenStations form = Robolectric.buildActivity(TrainsBetweenStations.class).setup().get();
        ((TextView) form.findViewById(R.id.source_station)).setText("BRC - VADODARA JN");
        ((TextView) form.findViewById(R.id.dest_station)).setText("KOTA - KOTA JN");
        form.findViewById(R.id.find_trains).performClick();
        TrainsList list = Robolectric.buildActivity(TrainsList.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView trains = (ListView) list.findViewById(R.id.listView_justTrains);
        // 12952 calls at KOTA before BRC, so it is not listed
        assertEquals(Arrays.asList("12951|MUMBAI RAJDHANI EXPRESS|SUN MON TUE WED THU FRI SAT",
                "12953|AUGUST KRANTI RAJDHANI EXPRESS|SUN MON TUE WED THU FRI SAT",
                "12431|TRIVANDRUM RAJDHANI EXPRESS|TUE THU FRI",
                "12903|GOLDEN TEMPLE MAIL|SUN MON TUE WED THU FRI SAT"),
                rows(trains, R.id.listitem_train_no, R.id.listitem_train_name, R.id.listitem_train_days));

        // Position 2 is the third listed train, 12431, whose route is checked next; the id
        // argument is passed equal to the position.
        trains.performItemClick(null, 2, 2);
        // The item click starts TrainRoute from the list activity, so the intent is taken from
        // list and not from form.
        TrainRoute route = Robolectric.buildActivity(TrainRoute.class, shadowOf(list).getNextStartedActivity()).setup().get();
        List<String> stops = rows((ListView) route.findViewById(R.id.listView_route), R.id.listitem_route_station,
                R.id.listitem_route_time, R.id.listitem_route_day);
        // Day numbers rise when a stop passes midnight: ERS at 23:00 is Day 1 and TCR at 00:10 is
        // Day 2.
        assertEquals(Arrays.asList("TVC - THIRUVANANTHAPURAM CENTRAL|--|Day 1", "ERS - ERNAKULAM JN|23:00|Day 1",
                "TCR - THRISSUR|00:10|Day 2", "MAQ - MANGALURU CENTRAL|07:10|Day 2", "MAO - MADGAON|12:45|Day 2",
                "RN - RATNAGIRI|16:25|Day 2", "PNVL - PANVEL|21:40|Day 2", "BRC - VADODARA JN|03:05|Day 3",
                "KOTA - KOTA JN|09:50|Day 3", "NZM - HAZRAT NIZAMUDDIN|15:50|Day 3"), stops);
    }

    @Test
    public void searchFiltersTheStationsAndAStationListsTheTrainsCallingThere() {
        TrainsAtStation stations = Robolectric.buildActivity(TrainsAtStation.class).setup().get();
        final ListView list = (ListView) stations.findViewById(R.id.listView_stations);
        // Unfiltered, the list holds every station read from stations.txt.
        assertEquals(105, list.getAdapter().getCount());
        ((EditText) stations.findViewById(R.id.search_station)).setText("kota");
        // Filtering completes asynchronously, so the count is polled; lowercase "kota" still finds
        // the uppercase entry.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("KOTA - KOTA JN", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        TrainsListAtStation at = Robolectric.buildActivity(TrainsListAtStation.class,
                shadowOf(stations).getNextStartedActivity()).setup().get();
        // Here 12952 is listed because calling at KOTA is enough, whatever the direction; each
        // time shown is the one at KOTA.
        assertEquals(Arrays.asList("12951|MUMBAI RAJDHANI EXPRESS|03:15", "12952|NEW DELHI MUMBAI RAJDHANI EXPRESS|21:40",
                "12953|AUGUST KRANTI RAJDHANI EXPRESS|05:00", "12431|TRIVANDRUM RAJDHANI EXPRESS|09:50",
                "12903|GOLDEN TEMPLE MAIL|10:50"),
                rows((ListView) at.findViewById(R.id.listView_trains_at_station), R.id.listitem_train_no,
                        R.id.listitem_train_name, R.id.listitem_train_time));
    }
}

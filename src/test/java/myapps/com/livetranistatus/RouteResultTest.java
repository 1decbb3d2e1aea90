/*
 * Tests the route screen for train 12431. Before each test, the RouteSchedule search, whose
 * suggestions must contain TRAIN, submits it, and RouteResult is built from the resulting intent
 * and kept in route. One test checks stop rows, running-day markers and the Live Status button.
 * The other waits for the map and checks one marker per stop at the coordinates from the station
 * location assets, plus one two-point line per consecutive pair. CODES gives the expected order of
 * both list rows and markers.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import digitalapp.livetranistatus.whereismytrain.R;

/** The route of a train (12431 in stubs/server/railway-data.txt: runs Tue, Thu, Fri; 10 stops). */
@RunWith(RobolectricTestRunner.class)
public class RouteResultTest {
    /**
     * The "NAME - NUMBER" form that the search field's adapter offers.
     */
    static final String TRAIN = "TRIVANDRUM RAJDHANI EXPRESS - 12431";
    /**
     * The ten stop codes in route order; their count is the expected row, marker and segment
     * basis.
     */
    static final String[] CODES = {"TVC", "ERS", "TCR", "MAQ", "MAO", "RN", "PNVL", "BRC", "KOTA", "NZM"};

    RouteResult route;

    @Before
    public void openRouteFromTheSearch() {
        TestSupport.startServer();
        RouteSchedule search = Robolectric.buildActivity(RouteSchedule.class).setup().get();
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.trainname);
        // getPosition returns -1 when the string is not among the suggestions, so setup fails here
        // before submitting.
        assertTrue(((ArrayAdapter<String>) field.getAdapter()).getPosition(TRAIN) >= 0);
        field.setText(TRAIN);
        search.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(RouteResult.class.getName(), next.getComponent().getClassName());
        route = Robolectric.buildActivity(RouteResult.class, next).setup().get();
    }

    @Test
    public void listShowsStopsTimesAndRunningDays() {
        final ListView list = (ListView) route.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(CODES.length, list.getAdapter().getCount());
        assertRow(list, 0, "THIRUVANANTHAPURAM CENTRAL (TVC)", "--", "19:15");
        assertRow(list, 4, "MADGAON (MAO)", "12:45", "12:47");
        assertRow(list, 9, "HAZRAT NIZAMUDDIN (NZM)", "15:50", "--");
        assertEquals(TRAIN, ((TextView) route.findViewById(R.id.trainname)).getText().toString());

        int[] days = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
        // One character per day from Sunday to Saturday, aligned with days: "0010110" marks Tue,
        // Thu and Fri.
        String runs = "0010110";
        for (int i = 0; i < 7; i++) {
            // Running days carry the ovel_green drawable, and other days have no background at
            // all.
            if (runs.charAt(i) == '1') {
                assertEquals(R.drawable.ovel_green, shadowOf(route.findViewById(days[i]).getBackground()).getCreatedFromResId());
            } else {
                assertNull(route.findViewById(days[i]).getBackground());
            }
        }

        route.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(route).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        // The live status screen receives the bare train number, not the name.
        assertEquals("12431", live.getStringExtra("src"));
    }

    @Test
    public void mapHoldsAMarkerPerStationAndOneLineThroughThem() throws Exception {
        // The two assets are parallel arrays: key k is a station code and value k is its "lat,lng"
        // string.
        JSONArray keys = new JSONArray(asset("array_station_location_keys.json"));
        JSONArray values = new JSONArray(asset("array_station_location_values.json"));
        SupportMapFragment mapFragment = (SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, and the one-element array lets the lambda store it.
        mapFragment.getMapAsync(m -> map[0] = m);
        // Markers are added after the map is ready, so the test waits until all ten exist.
        TestSupport.waitFor(() -> map[0] != null && map[0].getMarkers().size() == CODES.length);

        for (int i = 0; i < CODES.length; i++) {
            String coords = null;
            // A linear scan with no break, so a repeated key would take its last value.
            for (int k = 0; k < keys.length(); k++) {
                if (keys.getString(k).equals(CODES[i])) coords = values.getString(k);
            }
            assertNotNull(CODES[i], coords);
            // Splitting "lat,lng" on the comma gives latitude first, then longitude.
            assertPoint(new LatLng(Double.parseDouble(coords.split(",")[0]), Double.parseDouble(coords.split(",")[1])),
                    map[0].getMarkers().get(i).getPosition());
        }
        // The line runs from each station to the next, in route order.
        assertEquals(CODES.length - 1, map[0].getPolylines().size());
        // Segment i runs from marker i to marker i+1, so ten stops give nine segments.
        for (int i = 0; i < CODES.length - 1; i++) {
            PolylineOptions segment = map[0].getPolylines().get(i);
            assertPoint(map[0].getMarkers().get(i).getPosition(), segment.getPoints().get(0));
            assertPoint(map[0].getMarkers().get(i + 1).getPosition(), segment.getPoints().get(1));
        }
        // Non-null bounds show the camera was fitted to an area.
        assertNotNull(map[0].getCamera().bounds);
    }

    private static void assertPoint(LatLng expected, LatLng actual) {
        // The tight tolerance allows only for double rounding between parsed and stored positions.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    private void assertRow(ListView list, int position, String station, String arrival, String departure) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals(station, ((TextView) row.findViewById(R.id.station)).getText().toString());
        assertEquals(arrival, ((TextView) row.findViewById(R.id.arr)).getText().toString());
        assertEquals(departure, ((TextView) row.findViewById(R.id.dep)).getText().toString());
    }

    private String asset(String name) throws Exception {
        try (InputStream in = route.getAssets().open(name)) {
            // The "\\A" delimiter makes next() return the whole stream, and an empty asset would
            // throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}

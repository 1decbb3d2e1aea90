/*
 * Robolectric tests for AlarmActivity's station alarms. Helpers type a station and tap set_alarm,
 * open the history page, place a simulated GPS fix near the first station, deliver a geofence
 * enter transition, run the service it starts, and read the notification's text. The tests check
 * the listed alarms, the rows stored through AlarmDatabaseHelper, and the registered geofences
 * after firing or deleting. They also check the wait for a fix when none is known, and the dialog
 * shown when location providers are off. Each test starts from a freshly built activity with GPS
 * enabled.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

import digitalapp.livetranistatus.whereismytrain.R;

/** Station alarms (stations from src/main/assets/stations.txt). */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    /**
     * The trailing comments give each station's latitude and longitude; arriveNearFirst uses
     * FIRST's pair.
     */
    static final String FIRST = "SURAT";           // 21.2050, 72.8407
    static final String SECOND = "VADODARA JN";    // 22.3106, 73.1810

    AlarmActivity alarm;
    ShadowLocationManager locations;

    @Before
    public void open() {
        // setup takes the activity through create, start and resume, so its views exist.
        alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        locations = shadowOf((LocationManager) alarm.getSystemService(Context.LOCATION_SERVICE));
        // GPS is on by default; the dialog test turns it off again.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void setAlarm(String station) {
        ((AutoCompleteTextView) alarm.findViewById(R.id.station_name)).setText(station);
        alarm.findViewById(R.id.set_alarm).performClick();
        // Idling the main looper runs work posted by the click before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView history() {
        ((ViewPager) alarm.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) alarm.findViewById(R.id.alarm_history_lv);
    }

    private static String rowStation(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so it works
        // whether or not the list has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lv_station_name)).getText().toString();
    }

    /** Sends the user to 0.03 degrees north of FIRST; returns the distance in km as the alarm shows it. */
    private String arriveNearFirst() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.03 degrees of latitude is about 3.3 km here, so with '.' as the decimal sign the
        // expected text is "3.3".
        here.setLatitude(21.2050 + 0.03);
        here.setLongitude(72.8407);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
        float[] metres = new float[1];
        // The expected figure comes from the platform's distanceBetween in metres, divided by 1000
        // and formatted to one decimal.
        Location.distanceBetween(21.2050, 72.8407, here.getLatitude(), here.getLongitude(), metres);
        return String.format("%.1f", metres[0] / 1000);
    }

    private void fire(String uuid) throws Exception {
        LocationServices.GeofencingApi.sendTransition(alarm, uuid, Geofence.GEOFENCE_TRANSITION_ENTER);
        // The service started by the transition is taken from the application shadow and run by
        // hand, because Robolectric does not run started services by itself.
        Intent sent = shadowOf(alarm.getApplication()).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(GeofenceTransitionsService.class, sent).create().startCommand(0, 1);
    }

    private String posted() {
        NotificationManager notifications = (NotificationManager) alarm.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification's big text is compared.
        TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void twoAlarmsAreListedAndTheFirstGeofenceNamesTheFirstStation() throws Exception {
        setAlarm(FIRST);
        setAlarm(SECOND);
        ListView list = history();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(FIRST, rowStation(list, 0));
        assertEquals(SECOND, rowStation(list, 1));

        String distance = arriveNearFirst();
        // Each stored alarm row starts with its uuid, which is also its geofence key. Row 0 is the
        // first alarm set.
        String firstUuid = new AlarmDatabaseHelper(alarm).getAllAlarms().get(0).get(0);
        fire(firstUuid);
        assertEquals("You are " + distance + " KMS away from " + FIRST + " station.", posted());
        // fired once: its geofence is gone, the second alarm's stays
        assertFalse(LocationServices.GeofencingApi.getRegisteredGeofences().containsKey(firstUuid));
        // With the fired alarm's row gone, row 0 is now the second alarm, so this checks that its
        // geofence is still registered.
        assertTrue(LocationServices.GeofencingApi.getRegisteredGeofences().containsKey(new AlarmDatabaseHelper(alarm).getAllAlarms().get(0).get(0)));
    }

    @Test
    public void deletingAnAlarmRemovesItsGeofenceAndRow() {
        setAlarm(FIRST);
        setAlarm(SECOND);
        ArrayList<ArrayList<String>> saved = new AlarmDatabaseHelper(alarm).getAllAlarms();
        assertTrue(LocationServices.GeofencingApi.getRegisteredGeofences().containsKey(saved.get(0).get(0)));

        ListView list = history();
        View row = list.getAdapter().getView(0, null, list);
        // Deleting through the row's button must drop the geofence, the stored row and the list
        // row together.
        row.findViewById(R.id.lv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LocationServices.GeofencingApi.getRegisteredGeofences().containsKey(saved.get(0).get(0)));
        assertTrue(LocationServices.GeofencingApi.getRegisteredGeofences().containsKey(saved.get(1).get(0)));
        assertEquals(1, new AlarmDatabaseHelper(alarm).getAllAlarms().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SECOND, rowStation(list, 0));
    }

    @Test
    public void withoutAFixTheAlarmWaitsForOneAndThenStopsListening() throws Exception {
        setAlarm(FIRST);
        // No location updates are requested while the alarm only waits for its geofence.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        fire(new AlarmDatabaseHelper(alarm).getAllAlarms().get(0).get(0));
        // Firing with no known fix makes the service request location updates instead of
        // notifying.
        TestSupport.waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
        NotificationManager notifications = (NotificationManager) alarm.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The alarm stays stored while the service waits for a fix.
        assertEquals(1, new AlarmDatabaseHelper(alarm).getAllAlarms().size());

        String distance = arriveNearFirst();
        // The next fix completes the alarm: the notification is posted, the row is removed and the
        // update listener is unregistered.
        assertEquals("You are " + distance + " KMS away from " + FIRST + " station.", posted());
        assertTrue(new AlarmDatabaseHelper(alarm).getAllAlarms().isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationServicesOffShowsTheDialog() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, no location source is available.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        setAlarm(FIRST);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(alarm.getString(R.string.location_service_disabled), shadowOf(dialog).getTitle().toString());
        assertEquals(alarm.getString(R.string.msg_alarm_location_service), shadowOf(dialog).getMessage().toString());
        // No alarm is stored when location services are off.
        assertTrue(new AlarmDatabaseHelper(alarm).getAllAlarms().isEmpty());
    }
}

/*
 * Handles geofence events for a destination alarm. On entering or dwelling in the station's fence,
 * it measures how far the user is from the station, shows a high-priority notification with that
 * distance, then removes the geofence and deletes the stored alarm. onHandleIntent copies the
 * station coordinates, name and uuid from the intent into fields and connects a GoogleApiClient.
 * onConnected then uses the last known location, or requests updates whose first fix calls
 * onConnected again. An exit or any other transition only shows a notification.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.Collections;

public class GeofenceTransitionsService extends IntentService implements LocationListener {
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    /**
     * One callback object is used by the client and is also called directly from
     * onLocationChanged.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks();
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ConnectionFailedListener();
    /**
     * Zero until a fix arrives; without a last known location the distance waits for the first update.
     */
    double currentLatitude = 0;
    double currentLongitude = 0;
    /**
     * Station coordinates are filled from the "stationLat" and "stationLong" extras in
     * onHandleIntent before the client connects.
     */
    double stationLatitude = 0;
    double stationLongitude = 0;
    String stationName=null;
    /**
     * Identifies both the geofence to remove and the alarm row to delete, and is set to null once
     * handled.
     */
    String uuid = null;


    public GeofenceTransitionsService() {
        // Names the worker thread that IntentService runs onHandleIntent on.
        super("GeofenceTransitionsIntentService");
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLatitude  = location.getLatitude();
        currentLongitude = location.getLongitude();
        // Updates are stopped after one fix, so this listener handles a single location.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        // Calls onConnected again, which reads getLastLocation once more and overwrites these
        // fields. If that is still null, it requests updates again.
        connectionCallbacks.onConnected(null);
    }

    class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnectionSuspended(int i) {
            System.out.println("GFTIS:- onConnectionSuspended");
        }

        @SuppressLint("MissingPermission") @Override
        public void onConnected( Bundle bundle) {
            System.out.println("GFTIS:- onConnected");
            // Find Current Location
            Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // With no cached fix it waits for an update instead of measuring from the zeroed
            // coordinates. The request uses the one-second intervals set in onHandleIntent.
            if (loc == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, GeofenceTransitionsService.this);
                return;
            } else {
                currentLatitude  = loc.getLatitude();
                currentLongitude = loc.getLongitude();
            }

            // Now find difference between current and geofence location.
            try {
                Location geofenceLoc = new Location("");
                geofenceLoc.setLatitude(stationLatitude);
                geofenceLoc.setLongitude(stationLongitude);

                Location userLoc = new Location("");
                userLoc.setLatitude(currentLatitude);
                userLoc.setLongitude(currentLongitude);

                // distanceTo returns metres, so dividing by 1000 gives kilometres. For example,
                // 2340 m becomes 2.34 and is shown as "2.3" by the one-decimal format.
                float distance = geofenceLoc.distanceTo(userLoc)/1000;   // in KMs
                String distanceText = String.format("%.1f",distance);
                showNotification("You're about to reach your Destination","You are "+ distanceText +" KMS away from "+stationName+" station.");
                // delete the alarm now
                AlarmDatabaseHelper db = new AlarmDatabaseHelper(GeofenceTransitionsService.this);
                // The alarm and its geofence are removed after the first notification so it does
                // not fire again; uuid is cleared to mark it handled.
                LocationServices.GeofencingApi.removeGeofences(apiClient, Collections.singletonList(uuid));
                db.deleteAlarm(uuid); uuid = null;

            }catch (Exception ex){
                System.out.println("GFTIS:- Error catched in finding distance between the locations.");
            }
            // Runs only after a location was found, because the null branch returns earlier and
            // keeps the client connected for the update.
            apiClient.disconnect();
        }
    }

    class ConnectionFailedListener  implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed( ConnectionResult connectionResult) {
            System.out.println("GFTIS:- onConnectionFailed");
        }
    }

    public void showNotification(String title, String msgBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, AlarmActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an AlarmActivity already on top of the task instead of
        // stacking a new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        PendingIntent resultPendingIntent =PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android reads the pattern as alternating wait and vibrate times. Ten entries of 1000 ms
        // give a one-second pause, then five one-second vibrations with one-second gaps.
        long[] pattern = new long[10];
        for (int i = 0; i < 10; i++) {
            pattern[i] = 1000;
        }

        Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Indian Railway")
                        .setContentText(title)
                        .setContentIntent(resultPendingIntent)
                        .setStyle(new Notification.BigTextStyle().bigText(msgBody))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(pattern)
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm))
                        .setAutoCancel(true);

        // A fixed id of 0 means each new notification replaces the previous one instead of adding
        // another.
        int id = 0;
        notificationManager.notify(id, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("GFTIS:- onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an event error the method returns before reading any extras, so no notification is
        // shown.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            System.out.println("GFTIS:- Goefencing Error " + errorCode);
            return;
        }
        // Double.parseDouble throws on a missing or non-numeric extra, and this method has no
        // catch around it.
        stationLatitude  = Double.parseDouble(intent.getStringExtra("stationLat"));
        stationLongitude = Double.parseDouble(intent.getStringExtra("stationLong"));
        stationName = intent.getStringExtra("station");
        uuid = intent.getStringExtra("uuid");
        // Built before connecting because onConnected needs it when there is no last known
        // location.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000L).setFastestInterval(1000L);

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        System.out.println("GFTIS:- geofenceTransition = " + geofenceTransition+" Enter : 1Exit : 2");
        // A dwell transition is handled the same way as an enter transition.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            // Try to Find Distance Between The Two Locations
            apiClient = new GoogleApiClient.Builder(this)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(connectionCallbacks)
                            .addOnConnectionFailedListener(connectionFailedListener)
                            .build();
            // connect returns at once, and the distance check and notification happen later in
            // onConnected.
            apiClient.connect();
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            System.out.println("GFTIS:- Showing Notification...");
            showNotification("Exited","Exited from Station Range");
        } else {
            showNotification("Error","Error");
            System.out.println("GFTIS:- Error");
        }
    }
}

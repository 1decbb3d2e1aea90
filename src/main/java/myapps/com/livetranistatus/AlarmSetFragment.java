/*
 * Lets the user pick a station and a distance, registers a circular geofence around that station,
 * then records the alarm. Station names and coordinates are loaded from StationDatabase into three
 * lists that share indexes. A valid tap on the set button creates a uuid and the geofence, then
 * connects a GoogleApiClient. onConnected registers the geofence with a PendingIntent to
 * GeofenceTransitionsService carrying the alarm details; only on success is the alarm saved
 * through AlarmDatabaseHelper and the form reset. The uuid, radius and station coordinates are
 * fields shared between the click handler and these callbacks, so they must stay set until the
 * result arrives.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import digitalapp.livetranistatus.whereismytrain.R;
import myapps.com.livetranistatus.customfonts.MyTextView_Bold;
import myapps.com.livetranistatus.data.db.StationDatabase;

public class AlarmSetFragment extends Fragment implements LocationListener {
    SharedPreferences preferences;
    AutoCompleteTextView stationNameInput;
    /**
     * Parallel to stationNames: the entry at index i is the latitude of stationNames.get(i), kept
     * as text and parsed when an alarm is set.
     */
    List<String> latitudes = new ArrayList<String>();
    List<String> longitudes = new ArrayList<String>();

    MyTextView_Bold distanceText;
    SeekBar distanceSeekBar;
    ButtonRectangle setAlarmButton;

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new AlarmSetConnectionCallbacks();
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new AlarmSetConnectionFailedListener();
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    /**
     * Filled from the last known location or from location updates; the click handler also
     * overwrites them with the station's coordinates.
     */
    double userLatitude = 0;
    double userLongitude = 0;
    PendingIntent pendingIntent;
    private List<Geofence> geofences = new ArrayList<>();
    List<String> stationNames = new ArrayList<String>();
    double stationLatitude = 0;
    double stationLongitude = 0;
    /**
     * Alarm distance in kilometres, copied from the seek bar progress when the button is tapped.
     */
    int radiusKm = 1;
    /**
     * Request id of the geofence being registered and key of the saved row; it is null when no
     * registration is pending.
     */
    String uuid = null;

    /**
     * INITIAL_TRIGGER_ENTER makes the service report an enter transition at once if the device is
     * already inside the region when it is added.
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    class AlarmSetConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnectionSuspended(int i) {
            System.out.println("onConnectionSuspended");
        }

        @SuppressLint({"MissingPermission", "WrongConstant"})
        @Override
        public void onConnected(Bundle bundle) {

            System.out.println("onConnected");
            // getLastLocation returns null when no fix is cached. Location updates are then
            // requested, and the result callback removes them later.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, AlarmSetFragment.this);
            } else {
                userLatitude = lastLocation.getLatitude();
                userLongitude = lastLocation.getLongitude();
            }

            try {
                Intent intent = new Intent(getActivity(), GeofenceTransitionsService.class);
                // All extras are strings: a radius of 5 is sent as "5", and coordinates go through
                // String.valueOf, so 12.5 becomes "12.5".
                intent.putExtra("station", stationNameInput.getText().toString().trim());
                intent.putExtra("kms", String.valueOf(radiusKm));
                intent.putExtra("uuid", uuid);
                intent.putExtra("stationLat", String.valueOf(stationLatitude));
                intent.putExtra("stationLong", String.valueOf(stationLongitude));
                // The uuid's hash is used as the request code so that distinct alarms normally get
                // distinct PendingIntents. With a shared code, FLAG_UPDATE_CURRENT would replace
                // the extras of an earlier alarm's intent.
                pendingIntent = PendingIntent.getService(getActivity(), uuid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        buildGeofencingRequest(),
                        pendingIntent
                ).setResultCallback(new RegisterGeofenceCallback());
            } catch (SecurityException securityException) {
                System.out.println("---------------Error");
            }
        }

        class RegisterGeofenceCallback implements ResultCallback<Status> {
            @Override
            public void onResult(Status status) {
                // The alarm is saved only after the geofence registers, so a failed registration
                // leaves no row behind.
                if (status.isSuccess()) {
                    System.out.println("Saving Geofence");
                    AlarmDatabaseHelper alarmDatabaseHelper = new AlarmDatabaseHelper(getActivity());
                    alarmDatabaseHelper.saveAlarm(
                            uuid, stationNameInput.getText().toString().trim(), String.valueOf(radiusKm),
                            String.valueOf(stationLatitude), String.valueOf(stationLongitude));
                    // Resets the form for the next alarm: the seek bar returns to its 5 km default
                    // and uuid returns to null.
                    stationNameInput.getText().clear();
                    distanceSeekBar.setProgress(5);
                    stationLatitude = 0;
                    stationLongitude = 0;
                    uuid = null;
                } else {
                    System.out.println("Registering Geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                }
                // Runs on both success and failure, stopping any updates started in onConnected
                // and releasing the client.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, AlarmSetFragment.this);
                googleApiClient.disconnect();
            }
        }
    }

    class AlarmSetConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            System.out.println("onConnectionFailed");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.error));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.msg_error_location))
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new FinishActivityClickListener());
            alertDialogBuilder.show();
        }

        class FinishActivityClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        }
    }

    /**
     * Replaces any previous geofence with a single new one under a fresh uuid, so each
     * registration carries exactly one region.
     */
    public void addGeofence(double latitude, double longitude, int radius) {
        uuid = UUID.randomUUID().toString();
        geofences.clear();
        geofences.add(new Geofence.Builder()
                .setRequestId(uuid)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(latitude, longitude, radius * 1000)
                .setExpirationDuration(-1L)
                .build());
    }

    @Override
    public void onLocationChanged(Location location) {
        userLatitude = location.getLatitude();
        userLongitude = location.getLongitude();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alarmset_fragment_tab1, container, false);
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Without Google Play services none of the inputs are set up, and a dialog offers only to
        // close the activity.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            preferences = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
            stationNameInput = (AutoCompleteTextView) rootView.findViewById(R.id.station_name);
            stationNameInput.setOnTouchListener(new ClearTextTouchListener());
            try {
                StationDatabase myDb = new StationDatabase(getActivity());
                // Station names become suggestions after one typed character. A failure while
                // reading the database is logged and may leave the lists empty or partly filled,
                // and a missing name cannot pass the set-button check.
                myDb.createDatabase();
                myDb.openDatabase();
                final ArrayList<ArrayList<String>> stations = myDb.getStations();
                for (int i = 0; i < stations.size(); ++i) {
                    stationNames.add(String.valueOf(stations.get(i).get(0)));
                    latitudes.add(String.valueOf(stations.get(i).get(1)));
                    longitudes.add(String.valueOf(stations.get(i).get(2)));
                }
                myDb.close();
                ArrayAdapter myAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, stationNames);
                stationNameInput.setThreshold(1);
                stationNameInput.setAdapter(myAdapter);
            } catch (Exception e) {
                System.out.println("SIZE --- Catch::" + e.getMessage());
            }

            distanceText = (MyTextView_Bold) rootView.findViewById(R.id.distance);
            distanceSeekBar = (SeekBar) rootView.findViewById(R.id.distance_seekbar);
            // Progress is set before the listener is attached, so the label is written here by
            // hand. A progress above 1 uses the plural unit string.
            distanceSeekBar.setProgress(5);
            if (distanceSeekBar.getProgress() > 1) {
                distanceText.setText(getResources().getString(R.string.alert_before) + " " + distanceSeekBar.getProgress() + " " + getResources().getString(R.string.kms));
            } else {
                distanceText.setText(getResources().getString(R.string.alert_before) + " " + distanceSeekBar.getProgress() + " " + getResources().getString(R.string.km));
            }

            distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekBarListener());

            // One-second, high-accuracy updates, used only when no last location is available at
            // connect time.
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000L)
                    .setFastestInterval(1000L);

            setAlarmButton = (ButtonRectangle) rootView.findViewById(R.id.set_alarm);
            setAlarmButton.setOnClickListener(new SetAlarmClickListener());
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.gps_not_found));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.msg_gps))
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new GoBackClickListener());
            alertDialogBuilder.show();
        }
        return rootView;
    }

    class GoBackClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getActivity().finish();
        }
    }

    class SetAlarmClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The trimmed name must be at least three characters long and must match a station
            // name exactly, including case, before anything else runs.
            if (!stationNameInput.getText().toString().trim().isEmpty() && stationNameInput.getText().toString().trim().length() >= 3 && stationNames.indexOf(stationNameInput.getText().toString().trim()) >= 0) {
                LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                // isProviderEnabled failures are swallowed and count as disabled; the alarm
                // proceeds if either provider is on.
                try {
                    gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }

                try {
                    network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }


                if (!gps_enabled && !network_enabled) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getResources().getString(R.string.location_service_disabled));
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.msg_alarm_location_service))
                            .setCancelable(true)
                            .setPositiveButton("Open Location Settings", new OpenLocationSettingsListener());
                    alertDialogBuilder.show();
                } else {
                    radiusKm = distanceSeekBar.getProgress();
                    // A progress of 0 does nothing: no geofence, client or row is created.
                    if (radiusKm != 0) {
                        // Both the user and the station coordinates come from the chosen station's
                        // index, so the geofence is centred on the station.
                        userLatitude = Double.parseDouble(latitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        userLongitude = Double.parseDouble(longitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));

                        stationLatitude = Double.parseDouble(latitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        stationLongitude = Double.parseDouble(longitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        addGeofence(userLatitude, userLongitude, radiusKm);
                        // A new client is built for each tap, and the registration result callback
                        // disconnects it.
                        googleApiClient = new GoogleApiClient.Builder(getActivity())
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(connectionCallbacks)
                                .addOnConnectionFailedListener(connectionFailedListener)
                                .build();
                        googleApiClient.connect();
                    }
                }
            }
        }

        class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; after enabling a provider, the user must tap
                // the set button again.
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    class DistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A progress of 0 or 1 uses the singular unit string; 2 and up use the plural.
            if (progress > 1) {
                distanceText.setText(getResources().getString(R.string.alert_before) + " " + progress + " " + getResources().getString(R.string.kms));
            } else
                distanceText.setText(getResources().getString(R.string.alert_before) + " " + progress + " " + getResources().getString(R.string.km));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class ClearTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // touch on the right-hand drawable clears the input
                if (event.getX() >= (stationNameInput.getWidth() - stationNameInput.getCompoundDrawables()[2].getBounds().width())) {
                    stationNameInput.getText().clear();
                    return true;
                }
            }

            return false;
        }
    }
}

/*
 * Lists saved alarms and lets the user delete one, which also removes its geofence from the
 * location service. A delete tap records the row's uuid in pendingUuid and connects a fresh
 * GoogleApiClient. Once connected, the geofence with that id is removed, and only when removal
 * succeeds is the database row deleted and the list reloaded from the database. pendingUuid is
 * shared by the click handler and all callbacks, and it is reset to empty after a result, a
 * suspension or a connection failure. An empty list still shows one placeholder row.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import digitalapp.livetranistatus.whereismytrain.R;
import myapps.com.livetranistatus.customfonts.MyTextView_Bold;
import myapps.com.livetranistatus.customfonts.MyTextView_Medium;

public class AlarmHistoryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Rows from AlarmDatabaseHelper.getAllAlarms. This list object is changed in place by
     * updateAlarms and by the delete callback, never replaced, so it stays the same instance the
     * caller passed in.
     */
    private ArrayList<ArrayList<String>> alarms;
    private static LayoutInflater inflater = null;
    GoogleApiClient googleApiClient;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiConnectionFailedListener();
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiConnectionCallbacks();
    /**
     * Uuid of the alarm whose delete is in progress; a second tap before the first finishes
     * overwrites it.
     */
    String pendingUuid = "";

    public AlarmHistoryAdapter(Activity activity, ArrayList<ArrayList<String>> alarms) {
        this.activity = activity;
        this.alarms = alarms;
    }

    /**
     * Builds a new client on each call and connects asynchronously. Results arrive in
     * GoogleApiConnectionCallbacks or GoogleApiConnectionFailedListener, and the removal result
     * callback disconnects the client.
     */
    public void connectGoogleApi(Activity activity) {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        googleApiClient.connect();
    }

    public void updateAlarms(ArrayList<ArrayList<String>> alarms_new) {
        // Removing the list from itself empties it while keeping the same instance.
        alarms.removeAll(alarms);
        alarms.addAll(alarms_new);
        notifyDataSetChanged();
    }

    public int getCount() {
        // Reports one row when there are no alarms so that getView can draw the "no alarm"
        // placeholder.
        return (alarms.size() > 0) ? alarms.size() : 1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("WrongConstant")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        AlarmViewHolder viewHolder;
        // On first use, inflates the row's views and caches them in a holder stored as the tag;
        // recycled rows get the holder back through the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_alarm_history, null);
            viewHolder = new AlarmViewHolder();
            viewHolder.positionView = (MyTextView_Bold) vi.findViewById(R.id.lv_pos);
            viewHolder.stationNameView = (MyTextView_Bold) vi.findViewById(R.id.lv_station_name);
            viewHolder.latitudeView = (MyTextView_Medium) vi.findViewById(R.id.lv_latitude);
            viewHolder.longitudeView = (MyTextView_Medium) vi.findViewById(R.id.lv_longitude);
            viewHolder.radiusView = (MyTextView_Medium) vi.findViewById(R.id.lv_radius);
            viewHolder.deleteButton = (ImageView) vi.findViewById(R.id.lv_delete);
            vi.setTag(viewHolder);
        } else
            viewHolder = (AlarmViewHolder) convertView.getTag();

        // Placeholder row: dashes stand in for the values, and the delete button is hidden so it
        // can't be tapped.
        if (alarms.size() <= 0) {
            viewHolder.positionView.setText("0.");
            viewHolder.stationNameView.setText(activity.getResources().getString(R.string.text_no_alarm_set));
            viewHolder.latitudeView.setText(" - ");
            viewHolder.longitudeView.setText(" - ");
            viewHolder.radiusView.setText(" - ");
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);

        } else {
            // Position is shown one-based, so the first alarm reads "1.".
            viewHolder.positionView.setText((position + 1) + ".");
            viewHolder.stationNameView.setText(alarms.get(position).get(1));
            viewHolder.latitudeView.setText(alarms.get(position).get(3));
            viewHolder.longitudeView.setText(alarms.get(position).get(4));
            // Radius is stored as a whole number of kilometres; for example "5" shows as "5 Kms".
            viewHolder.radiusView.setText(alarms.get(position).get(2) + " Kms");
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            // The listener is set again on each bind, so a recycled row deletes the alarm it now
            // shows, read from the list at tap time.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pendingUuid = alarms.get(position).get(0);
                    connectGoogleApi(activity);
                }
            });
        }
        return vi;
    }

    public static class AlarmViewHolder {
        public MyTextView_Bold positionView;
        public MyTextView_Bold stationNameView;
        public MyTextView_Medium latitudeView;
        public MyTextView_Medium longitudeView;
        public MyTextView_Medium radiusView;
        public ImageView deleteButton;
    }

    class GoogleApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnectionSuspended(int i) {
            System.out.println("ADAPTER-- Connecting to GoogleApiClient suspended.");
            pendingUuid = "";
        }

        @Override
        public void onConnected(Bundle bundle) {
            List<String> removeGeofenceList = new ArrayList<>();
            removeGeofenceList.add(pendingUuid);
            if(removeGeofenceList.size()>0) {
                LocationServices.GeofencingApi.removeGeofences(
                        googleApiClient,
                        removeGeofenceList
                ).setResultCallback(new RemoveGeofenceCallback());
            }
        }

        class RemoveGeofenceCallback implements ResultCallback<Status> {
            @Override
            public void onResult(Status status) {
                // The database row is deleted only after the geofence is gone, so a failed removal
                // leaves both in place.
                if (status.isSuccess()) {
                    AlarmDatabaseHelper alarmDatabaseHelper = new AlarmDatabaseHelper(activity);
                    alarmDatabaseHelper.deleteAlarm(pendingUuid);
                    alarms.removeAll(alarms);
                    // Reloads from the database instead of removing one element, so the list
                    // matches what is stored.
                    alarms.addAll(alarmDatabaseHelper.getAllAlarms());
                    notifyDataSetChanged();
                    System.out.println("ADAPTER-- GeoFence Removed - UUID: " + pendingUuid);
                } else
                    System.out.println("ADAPTER-- Removing geofence failed: " + status.getStatusMessage());

                // Cleared and disconnected whether or not removal succeeded, which ends this
                // delete cycle.
                pendingUuid = "";
                googleApiClient.disconnect();
            }

        }
    }

    class GoogleApiConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            System.out.println("ADAPTER-- onConnectionFailed");
            // Clearing pendingUuid abandons the delete; no row or geofence is touched.
            pendingUuid = "";
        }
    }

}

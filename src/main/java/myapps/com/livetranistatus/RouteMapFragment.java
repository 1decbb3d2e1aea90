/*
 * Draws a train's route on a Google Map. onCreateView loads preferences and asks the map fragment
 * at R.id.map for its map; onMapReady stores the map and calls loadData, which checks connectivity
 * before requestSchedule queues a Volley GET for the stored train number. MapResponseListener
 * takes the station names from the answer and looks each station's code up in two bundled asset
 * arrays to get coordinates. It then places a marker for each located station, joins consecutive
 * ones with red lines and fits the camera to them. MapErrorListener offers retry or exit. map must
 * be set before any response arrives, and the order onMapReady then loadData ensures this.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMapFragment extends android.support.v4.app.Fragment implements
        OnMapReadyCallback {
    private SupportMapFragment mapFragment;
    /**
     * Station names in schedule order from the last answer; each is expected to carry its code in
     * parentheses.
     */
    ArrayList<String> stationNames = new ArrayList<String>();
    /**
     * One entry per station whose code was found: latitude text, longitude text and the name
     * before '('. Stations that are not found are absent, so indexes here do not line up with
     * stationNames.
     */
    ArrayList<ArrayList<String>> stationCoords = new ArrayList<ArrayList<String>>();
    GoogleMap map;
    final String tag = "RouteMapFragment";
    SharedPreferences preferences;
    String trainCode, trainName;

    /**
     * Same check as in RouteListFragment: true only for a connected mobile or Wi-Fi network; a
     * null context or a missing ConnectivityManager gives false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileConnected = false;
        if (mobileNetworkInfo != null) {
            isMobileConnected = mobileNetworkInfo.isConnected();
        }

        boolean isWifiConnected = false;
        if (wifiNetworkInfo != null) {
            isWifiConnected = wifiNetworkInfo.isConnected();
        }

        return isMobileConnected || isWifiConnected;
    }

    /* Runs as fragment is initiated*/
    public RouteMapFragment() {

    }

    /**
     * Reads the chosen train from preferences, keeps only the number and requests its schedule
     * from one fixed endpoint, with the number as trainNum. Any exception on the way goes straight
     * to the error dialog.
     */
    private void requestSchedule() {
        try {
            trainCode = preferences.getString("traincode", "12963");
            // Same "name - number" split as in RouteListFragment; a value without '-', such as the
            // "12963" default, is the number alone.
            trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
            // Example: "Sample Mail - 12345" leaves "12345" in trainCode; the name is split off
            // but not used further in this class.
            trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1, trainCode.length()).trim();
            // Tag used to cancel the request
            String tag_string_req = "cancelled_obj_req";
            // create the request object
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    "http://newsatrainschedule.appspot.com/api/newtrainschedule?trainNum="
                            + trainCode, new MapResponseListener(), new MapErrorListener());

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            new MapErrorListener().onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * Entry point for the first load and for every retry. Exceptions, such as a null activity
     * after the fragment is detached, end in the empty catch.
     */
    public void loadData() {
        try {
            if (isNetworkAvailable(getActivity().getApplicationContext())) {
                requestSchedule();
            } else {
                // Offline: a non-cancelable dialog; Yes calls loadData again and No finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(getResources().getString(R.string.msg_connect_internet))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new MapRetryClickListener())
                        .setNegativeButton("No", new MapExitClickListener());
                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Exception e) {

        }

    }

    class MapRetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadData();
        }

    }

    class MapExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    }

    /* Runs as Map is Initialized*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets a fixed starting view with zoom controls on; the camera moves to fit the route
        // later, if any station is located.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.792585,80.626257), 4.1f));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Stored before loadData, because MapResponseListener draws on this field.
        map = googleMap;
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_route_map, container, false);
        // Has to be set here, before the map is ready, since requestSchedule reads it by way of
        // onMapReady.
        preferences = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
        // The map fragment is looked up by id through getFragmentManager(). If it is not there,
        // getMapAsync throws here, outside any catch.
        mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id
                .map);
        mapFragment.getMapAsync(RouteMapFragment.this);
        return v;
    }

    class MapResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // A missing scheduleData array throws and ends in the error dialog, with no
                // station drawn.
                JSONArray scheduleArray = jsonObject.getJSONArray("scheduleData");
                // Both lists are fields, so they start empty again for each answer.
                stationNames.clear();
                stationCoords.clear();
                for (int i = 0; i < scheduleArray.length(); i++) {
                    JSONObject scheduleObj = (scheduleArray.getJSONObject(i));
                    stationNames.add(scheduleObj.getString("stationName"));
                }
                /*this is for get all station related keys from json file*/
                InputStream is = getActivity().getAssets().open(
                        "array_station_location_keys.json");
                // Each asset is read into a buffer sized by available(), filled by one read() call
                // and decoded as UTF-8 into a JSON array of strings.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String jsonStr = new String(buffer, "UTF-8");
                JSONArray stationKeyJSon = new JSONArray(jsonStr);
                ArrayList<String> stationKey = new ArrayList<String>();

                // stationKey holds station codes, and stationVal, read next, holds "lat,lng"
                // strings at the same indexes, so the two assets must stay aligned entry for
                // entry.
                for (int i = 0; i < stationKeyJSon.length(); i++) {
                    stationKey.add(stationKeyJSon.getString(i));
                }

				/*this is for get all station related values from json file*/

                is = getActivity().getAssets().open(
                        "array_station_location_values.json");
                size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();

                jsonStr = new String(buffer, "UTF-8");
                JSONArray stationValJSon = new JSONArray(jsonStr);
                ArrayList<String> stationVal = new ArrayList<String>();

                for (int i = 0; i < stationValJSon.length(); i++) {
                    stationVal.add(stationValJSon.getString(i));
                }

				/* now getting the coordinates for all stations*/
                for (int i = 0; i < stationNames.size(); i++) {
                    try {
                        int index = 0;
                        // Takes the text between '(' and ')': in "Sample Junction (SJN)" '(' is at
                        // 16 and ')' at 20, which gives "SJN". A name with neither parenthesis
                        // throws, and the inner catch skips only that station.
                        String stationCode = stationNames.get(i).substring(
                                (stationNames.get(i).indexOf("(") + 1),
                                stationNames.get(i).indexOf(")"));
                        stationCode = stationCode.trim();

                        // Codes that are not in the key array are logged and skipped.
                        if (stationKey.indexOf(stationCode) == -1) {
                            System.out.println(i + ":.... DATA :: NOT FOUND -- " + stationCode);
                        } else {
                            index = stationKey.indexOf(stationCode);
                            // The value is split on commas and its first two parts become latitude
                            // and longitude; a value with no comma throws, and that station is
                            // skipped.
                            String[] latLng = stationVal.get(index).split(",");
                            ArrayList<String> coords = new ArrayList<String>();
                            coords.add(latLng[0]);
                            coords.add(latLng[1]);
                            // Marker title: the name up to '(', for example "Sample Junction "
                            // with its trailing space.
                            coords.add(stationNames.get(i).substring(0, stationNames.get(i).indexOf("(")));
                            stationCoords.add(coords);
                        }
                    } catch (Exception e) {
                        // Per-station failures are only logged, so one bad station does not stop
                        // the others.
                        System.out.println(i + ". DATA :: Data Adapter - Error Catched:: " + e.getMessage());
                    }

                }

                System.out.println("DATA :: Data :: " + stationNames.size());
                System.out.println("DATA :: LatLong :: " + stationCoords.size());

                // Drawing runs only when at least one station was located. This also keeps
                // LatLngBounds.Builder.build() from being called with no points, where it throws.
                if (stationCoords.size() != 0 && stationNames.size() != 0) {
                    for (int i = 0; i < stationCoords.size(); i++) {
                        LatLng latLng = new LatLng(Double.parseDouble(stationCoords.get(i).get(0)),
                                Double.parseDouble(stationCoords.get(i).get(1)));

                        map.addMarker(new MarkerOptions().position(latLng).title(stationCoords.get(i).get(2))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                        // Each line joins a located station to the previous located one, so a
                        // skipped station is bridged by a straight line between its neighbours in
                        // the list.
                        if (i != 0) {
                            map.addPolyline(new PolylineOptions()
                                    .add(
                                            new LatLng(Double.parseDouble(stationCoords.get(i - 1).get(0)),
                                                    Double.parseDouble(stationCoords.get(i - 1).get(1))),
                                            new LatLng(Double.parseDouble(stationCoords.get(i).get(0)),
                                                    Double.parseDouble(stationCoords.get(i).get(1))))
                                    .width(8.0f).color(Color.RED));
                        }

                    }

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ArrayList<String> ll : stationCoords)
                        builder.include(new LatLng(Double.parseDouble(ll.get(0)), Double.parseDouble(ll.get(1))));

                    LatLngBounds bounds = builder.build();
                    // 50 is the padding in pixels around the bounds that hold every marker.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }

            } catch (Exception e) {
                // Covers asset read failures, bad JSON and coordinates that fail to parse as
                // doubles while drawing.
                new MapErrorListener().onErrorResponse(new VolleyError(e));
            }
        }
    }

    /**
     * Shows a server-error dialog. Cancel finishes the activity if it still exists, and Retry
     * calls loadData, which repeats the connectivity check. Failures while showing the dialog,
     * such as a detached fragment, are swallowed.
     */
    class MapErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                new AlertDialog.Builder(getActivity())
                        .setTitle(
                                getResources().getString(
                                        R.string.server_error))
                        .setMessage(
                                getResources().getString(
                                        R.string.msg_server_error))
                        .setIcon(R.drawable.alert_logo)
                        .setNegativeButton("Cancel",
                                new MapExitDialogListener())
                        .setPositiveButton("Retry",
                                new MapRetryDialogListener()).create().show();
                System.out.println("DATA :: :: catch2:::::::::::::" + error.getMessage());

            } catch (Exception e) {

            }
        }
        class MapExitDialogListener implements
                DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getActivity()!=null)
                    getActivity().finish();
            }
        }

        class MapRetryDialogListener implements
                DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadData();
            }

        }
    }
}

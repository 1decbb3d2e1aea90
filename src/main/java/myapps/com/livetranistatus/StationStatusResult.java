/*
 * Shows the live status of one station. It takes the station text from extra "src", checks
 * connectivity and sends a Volley GET for the code found after the dash. The JSON reply has a
 * "titleString" and a "scheduleData" array of train rows. The reply fills scheduleData and a
 * ScheduleAdapter, and network or parse failures open a dialog whose Retry runs loadSchedule again
 * and whose Cancel finishes the screen. Tapping a row's route area stores "traincode" as
 * name-number and opens RouteResult.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationStatusResult extends BaseActivity{

    ListView resultList;
    AVLoadingIndicatorView progressBar;
    LinearLayout routeLayout;
    TextView titleView;
    String titleText;
    String sourceStation;
    /**
     * Created once in onCreate and refilled by each successful response; every ScheduleAdapter
     * holds this same list.
     */
    List<HashMap<String, String>> scheduleData;

    SharedPreferences prefs;

    /**
     * Returns true only if the mobile or Wi-Fi network reports connected; other network types are
     * not checked. A null context or a missing connectivity service gives false.
     */
    public static final boolean isNetworkAvailable(Context context)
    {
            if (context == null)
                return false;

            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivity)
                return false;
            else {
                NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isMobile = false;
                boolean isWifi = false;

                if (mobileInfo != null)
                    isMobile = mobileInfo.isConnected();

                if (wifiInfo != null)
                    isWifi = wifiInfo.isConnected();


                if (isMobile || isWifi)
                    return true;
            }

        return false;
    }

    private StringRequest request;

    /**
     * Handles Volley errors with the same Retry and Cancel dialog the parse-failure path uses.
     */
    class VolleyErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            try {
                new AlertDialog.Builder(StationStatusResult.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setIcon(R.drawable.alert_logo)
                        .setNegativeButton("Cancel",new ExitDialogListener())
                        .setPositiveButton("Retry", new RetryDialogListener())
                        .create().show();
                // The spinner is hidden after the dialog is shown, so it stops even when the user
                // then chooses Retry.
                progressBar.setVisibility(View.GONE);
            }catch(Exception e){}
        }

        class ExitDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                StationStatusResult.this.finish();
            }
        }

        class RetryDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Retry goes through loadSchedule, so connectivity is checked again before the new
                // request.
                loadSchedule();
            }
        }

    }
    class ScheduleResponseListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String response)
        {
            try {
                System.out.println("HAHAHA: response:::::::::::::::::::::::::::"+response);
                JSONObject jsonObj = new JSONObject(response);
               // getString throws if a key is missing, which sends the whole reply to the error
               // dialog below.
               titleText = jsonObj.getString("titleString");
                titleView.setText(titleText);
                JSONArray jsonArray = jsonObj.getJSONArray("scheduleData");
                // Cleared first so a retried request replaces the earlier rows instead of
                // appending to them.
                scheduleData.clear();
                for(int i= 0; i<jsonArray.length();i++)
                {
                    HashMap<String, String> item = new HashMap<>();
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    // All five fields are required; one missing field in any entry aborts the
                    // whole list.
                    item.put("trainNumber", jsonData.getString("trainNumber"));
                    item.put("scheduledTime", jsonData.getString("scheduledTime"));
                    item.put("delay", jsonData.getString("delay"));
                    item.put("estimatedTime", jsonData.getString("estimatedTime"));
                    item.put("platformNo", jsonData.getString("platformNo"));
                    scheduleData.add(item);
                }
                // A new adapter is made for each reply, but it wraps the shared scheduleData list
                // rather than a copy.
                ScheduleAdapter scheduleAdapter = new  ScheduleAdapter(StationStatusResult.this, scheduleData);
                resultList.setAdapter(scheduleAdapter);
                scheduleAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());
                try{
                new AlertDialog.Builder(StationStatusResult.this)
                    .setTitle(getResources().getString(R.string.server_error))
                    .setMessage(getResources().getString(R.string.msg_server_error))
                    .setIcon(R.drawable.alert_logo)
                    .setNegativeButton("Cancel",new ExitDialogListener())
                    .setPositiveButton("Retry", new RetryDialogListener())
                    .create().show();
                     progressBar.setVisibility(View.GONE);
                }catch(Exception e1){}

            }
        }

        class ExitDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                StationStatusResult.this.finish();
            }
        }

        class RetryDialogListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                loadSchedule();
            }
        }




    }

    private void fetchSchedule()
    {
        // The station code is the text two characters after the first dash. For "NEW DELHI - NDLS"
        // the dash is at index 10, so the substring starts at 12 and gives "NDLS", which is
        // trimmed and URL-encoded.
        String url = "http://api.indianrails.in/livestation?station="+encodeQueryValue(sourceStation.substring(sourceStation.indexOf("-")+2,sourceStation.length()).trim());
        System.out.println("HAHAHA: url:::::::::::::::::::::::::::"+url);
        progressBar.setVisibility(View.VISIBLE);
        request=new StringRequest(Request.Method.GET,url, new ScheduleResponseListener(),new
                VolleyErrorListener());
        // The request is queued through AppController under the tag "cancelled_obj_req".
        AppController.getInstance().addToRequestQueue(request, "cancelled_obj_req");
    }

    private static String encodeQueryValue(String value)
    {
        try {
            // Form-encodes the value, so a space becomes "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this exception cannot occur in practice.
            throw new IllegalStateException(e);
        }
    }
    /**
     * Retry button of the no-network dialog; it runs the full check again.
     */
    class RetryOnClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            loadSchedule();
        }
    }

    @SuppressLint("NewApi")
    public void loadSchedule()
    {
        // Only when a connection is reported does the request go out; otherwise the user must
        // choose Retry or leave.
        if(isNetworkAvailable(StationStatusResult.this))
        {
            fetchSchedule();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed, so the user has to answer Yes or No.
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",new RetryOnClickListener())
                    .setNegativeButton("No",new ExitOnClickListener());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    class ExitOnClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            StationStatusResult.this.finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.title);
        resultList = (ListView) findViewById(R.id.list);
        try {
            sourceStation = getIntent().getStringExtra("src");
            System.out.println("src_name::: "+sourceStation);
             prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
            // Created before loadSchedule because the response listener clears and refills this
            // list.
            scheduleData = new ArrayList<>();
            loadSchedule();
        }catch(Exception e){}

    }

    /**
     * Binds each schedule map to a row. The route area of each row opens RouteResult for that
     * row's train.
     */
    public class ScheduleAdapter extends BaseAdapter
    {

        Context context;
        List<HashMap<String, String>> items;
        SharedPreferences prefs;
        LayoutInflater inflater;

        public ScheduleAdapter(Context context, List<HashMap<String, String>> items)
        {
            try {
                // A reference to the caller's list is kept, so the adapter sees any later changes
                // to it.
                this.items = items;
                this.context = context;
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.prefs = this.context.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount()
        {
            return items.size();
        }
        @Override
        public Object getItem(int i)
        {
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {

            if (view == null) {
                try {
                    view = inflater.inflate(R.layout.stationstatus_row, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            TextView trainNumber = (TextView) view.findViewById(R.id.trainNumber);
            TextView scheduledTime = (TextView) view.findViewById(R.id.scheduledTime);
            TextView delay = (TextView) view.findViewById(R.id.delay);
            TextView estimatedTime = (TextView) view.findViewById(R.id.estimatedTime);
            TextView platformNo = (TextView) view.findViewById(R.id.platformNo);

            // The field is overwritten on each bind, so afterwards it holds only the layout of the
            // last row bound.
            routeLayout = (LinearLayout) view.findViewById(R.id.route);
            routeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(context,RouteResult.class);
                    String name =items.get(position).get("trainNumber");
                    // "trainNumber" holds the number, a space, then the train name
                    String trainno=name.substring(0,items.get(position).get("trainNumber").indexOf(" ")).trim();
                    // The name runs from the first space to the end. For "12345 SOME EXPRESS",
                    // trainno is "12345" and trainname is "SOME EXPRESS", and traincode becomes
                    // "SOME EXPRESS-12345".
                    String trainname=name.substring(name.indexOf(" "),name.length()).trim();
                     // commit writes synchronously, so the value is stored before RouteResult
                     // starts.
                     prefs.edit().putString("traincode", trainname + "-" + trainno).commit();
                     System.out.println("train;;;;;;;;;;;;;;"+trainname+"-"+trainno);
                    context.startActivity(intent);
                }
            });

            trainNumber.setText(items.get(position).get("trainNumber"));
            scheduledTime.setText(items.get(position).get("scheduledTime"));
            delay.setText(items.get(position).get("delay"));
            estimatedTime.setText(items.get(position).get("estimatedTime"));
            platformNo.setText(items.get(position).get("platformNo"));

            return view;
        }
    }

    /**
     * This override and the other lifecycle overrides below only call the superclass.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }



}

/*
 * Fetches the running status of one train over Volley and shows it. onCreate reads the number from
 * the "src" extra and calls loadStatus, which either asks the user to connect or queues a GET
 * request. StatusResponseListener parses the JSON reply into the title text and one map per stop
 * for StationListAdapter. A parse failure and a network error both end in showServerError: its
 * Retry runs loadStatus again and its Cancel finishes the activity. The progress indicator is
 * shown when a request starts and hidden on success or error.
 */
package myapps.com.livetranistatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Running status of the train whose number comes in the "src" extra: its position, then every
 * stop with scheduled and actual times through StationListAdapter.
 */
public class LiveStatusResult extends BaseActivity {

    ListView resultList;
    AVLoadingIndicatorView progressBar;
    TextView titleView;
    String trainNo;
    /**
     * Stop rows, one map per station; they are refilled on each successful reply.
     */
    List<HashMap<String, String>> stations = new ArrayList<>();

    class StatusResponseListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String response)
        {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // The title shows the train name above its current position. A missing key throws
                // JSONException, which is caught below.
                titleView.setText(jsonObj.getString("trainName") + "\n" + jsonObj.getString("position"));
                JSONArray jsonArray = jsonObj.getJSONArray("stations");
                // Clearing first keeps a retried load from appending a second copy of the stops.
                stations.clear();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("station", jsonData.getString("station"));
                    item.put("sch_arr", jsonData.getString("schArr"));
                    item.put("sch_dep", jsonData.getString("schDep"));
                    item.put("act_arr", jsonData.getString("actArr"));
                    item.put("act_dep", jsonData.getString("actDep"));
                    int delay = jsonData.getInt("delay");
                    // A delay of 0 reads "On time", and 15 reads "15 min late".
                    item.put("train_status", delay == 0 ? "On time" : delay + " min late");
                    item.put("platform", "Platform " + jsonData.getString("platform"));
                    item.put("avg_spped", jsonData.getString("avgSpeed"));
                    stations.add(item);
                }
                // A new adapter is set on every reply instead of notifying the old one.
                resultList.setAdapter(new StationListAdapter(LiveStatusResult.this, stations));
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                // Any parse failure, including one missing field, shows the same dialog as a
                // network error.
                showServerError();
            }
        }
    }

    class StatusErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            showServerError();
        }
    }

    class ExitListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            finish();
        }
    }

    class RetryListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            // Retry reruns the whole load, including the network check.
            loadStatus();
        }
    }

    void showServerError()
    {
        try {
            progressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.server_error))
                    .setMessage(getResources().getString(R.string.msg_server_error))
                    .setIcon(R.drawable.alert_logo)
                    .setNegativeButton("Cancel", new ExitListener())
                    .setPositiveButton("Retry", new RetryListener())
                    .create().show();
        } catch (Exception e) {}
    }

    public void loadStatus()
    {
        // Without a network no request is made. The dialog cannot be cancelled and offers only
        // Yes, which checks again through RetryListener, or No, which finishes.
        if (!TimeTable.isNetworkAvailable(this))
        {
            new AlertDialog.Builder(this)
                    .setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new RetryListener())
                    .setNegativeButton("No", new ExitListener())
                    .create().show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode escapes the train number, so spaces or symbols in the extra cannot break the
        // query string.
        String url = "http://api.indianrails.in/livestatus?trainNo=" + Uri.encode(trainNo);
        // The request goes on the queue of AppController's shared instance under the tag
        // "cancelled_obj_req". Volley delivers the listeners on the main thread, so they may touch
        // views.
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new StatusResponseListener(), new StatusErrorListener()), "cancelled_obj_req");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_status1));
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.title);
        resultList = (ListView) findViewById(R.id.list);
        // trainNo must be read before loadStatus, which builds the URL from it.
        trainNo = getIntent().getStringExtra("src");
        loadStatus();
    }
}

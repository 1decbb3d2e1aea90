/*
 * Adapter that shows one row per train with its number, name and running days. The seven day flags
 * sit at row indices 3 to 9, Sunday first, and runningDays turns them into a short label.
 */
package myapps.com.livetranistatus.Offline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

/**
 * Trains between two stations: one row per train [row_id, train_no, train_name, sunday..saturday].
 */
public class StationAdapter extends BaseAdapter {
    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private Context context;
    ArrayList<ArrayList<String>> trains;

    public StationAdapter(Context context, ArrayList<ArrayList<String>> trains) {
        this.context = context;
        this.trains = trains;
    }

    /** The days a train runs, "0" being a day it does not. */
    private static String runningDays(ArrayList<String> train) {
        String days = "";
        for (int i = 0; i < DAYS.length; i++) {
            // Index 3+i matches DAYS[i] to its column. Flags "1","0","0","0","0","0","1" give "SUN
            // SAT", and all "0" gives an empty string. Any value other than "0" counts as running.
            if (!train.get(3 + i).equals("0")) {
                days += (days.length() > 0 ? " " : "") + DAYS[i];
            }
        }
        return days;
    }

    public int getCount() {
        return trains.size();
    }

    public Object getItem(int position) {
        return trains.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when no recycled view is passed in. Every field is set again
        // below, so stale text never remains.
        if (vi == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.listitem_train, parent, false);
        }
        ArrayList<String> train = trains.get(position);
        ((TextView) vi.findViewById(R.id.listitem_train_no)).setText(train.get(1));
        ((TextView) vi.findViewById(R.id.listitem_train_name)).setText(train.get(2));
        ((TextView) vi.findViewById(R.id.listitem_train_days)).setText(runningDays(train));
        return vi;
    }
}

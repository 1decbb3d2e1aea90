/*
 * Adapter for a train's route list. The constructor looks up each stop's station row once through
 * TrainDataAdapter. getView combines that station's code and name with the stop's arrival time and
 * day, and tints rows whose code equals the chosen source or destination.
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

import myapps.com.livetranistatus.Offline.database.TrainDataAdapter;

/**
 * Route of a train: rows [train_station_id, train_arrival_time, train_day] in travel order; the
 * source and destination the user chose are marked.
 */
public class RouteAdapter extends BaseAdapter {
    private Context context;
    ArrayList<ArrayList<String>> route;
    /**
     * Runs parallel to route: index i holds the station row for stop i, with its code at 0 and its
     * name at 1.
     */
    ArrayList<ArrayList<String>> stations = new ArrayList<ArrayList<String>>();
    String source, dest;

    public RouteAdapter(Context context, ArrayList<ArrayList<String>> route, String source, String dest) {
        this.context = context;
        this.route = route;
        this.source = source;
        this.dest = dest;
        TrainDataAdapter tda = new TrainDataAdapter(context);
        tda.createDatabase();
        tda.openDatabase();
        // All lookups happen here, on the constructing thread, so getView needs no database.
        for (ArrayList<String> stop : route) {
            stations.add(tda.getStationById(stop.get(0)));
        }
        tda.close();
    }

    public int getCount() {
        return route.size();
    }

    public Object getItem(int position) {
        return route.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.listitem_route, parent, false);
        }
        String code = stations.get(position).get(0);
        ((TextView) vi.findViewById(R.id.listitem_route_station)).setText(code + " - " + stations.get(position).get(1));
        ((TextView) vi.findViewById(R.id.listitem_route_time)).setText(route.get(position).get(1));
        ((TextView) vi.findViewById(R.id.listitem_route_day)).setText("Day " + route.get(position).get(2));
        // Resource 0 clears the background. This matters because a recycled row may still carry
        // the mark of an earlier stop.
        vi.setBackgroundResource(code.equals(source) || code.equals(dest) ? R.color.offline_route_marked : 0);
        return vi;
    }
}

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
 * Trains at a station: trainDetails rows [row_id, train_no, train_name, sunday..saturday] beside
 * trainList rows [train_id, train_arrival_time]. filterTrains narrows both lists in place, so the
 * page's positions keep pointing at the rows shown.
 */
public class TrainAdapter extends BaseAdapter {
    private Context context;
    ArrayList<ArrayList<String>> trainDetails, trainList;
    private final ArrayList<ArrayList<String>> allDetails, allTrains;

    public TrainAdapter(Context context, ArrayList<ArrayList<String>> trainDetails, ArrayList<ArrayList<String>> trainList) {
        this.context = context;
        this.trainDetails = trainDetails;
        this.trainList = trainList;
        allDetails = new ArrayList<ArrayList<String>>(trainDetails);
        allTrains = new ArrayList<ArrayList<String>>(trainList);
    }

    /** Keeps the trains whose number or name contains the text. */
    public void filterTrains(String text) {
        String query = text.trim().toUpperCase();
        trainDetails.clear();
        trainList.clear();
        for (int i = 0; i < allDetails.size(); i++) {
            ArrayList<String> train = allDetails.get(i);
            if ((train.get(1) + " " + train.get(2)).toUpperCase().contains(query)) {
                trainDetails.add(train);
                trainList.add(allTrains.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return trainDetails.size();
    }

    public Object getItem(int position) {
        return trainDetails.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.listitem_train, parent, false);
        }
        ArrayList<String> train = trainDetails.get(position);
        ((TextView) vi.findViewById(R.id.listitem_train_no)).setText(train.get(1));
        ((TextView) vi.findViewById(R.id.listitem_train_name)).setText(train.get(2));
        ((TextView) vi.findViewById(R.id.listitem_train_days)).setText(StationAdapter.runningDays(train));
        ((TextView) vi.findViewById(R.id.listitem_train_time)).setText(trainList.get(position).get(1));
        return vi;
    }
}

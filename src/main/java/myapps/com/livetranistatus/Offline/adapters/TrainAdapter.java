package myapps.com.livetranistatus.Offline.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

/**
 * Trains at a station: the rows of StationAdapter, each with its arrival time from trainList rows
 * [train_id, train_arrival_time]. filterTrains narrows both lists in place, so the page's
 * positions keep pointing at the rows shown.
 */
public class TrainAdapter extends StationAdapter {
    ArrayList<ArrayList<String>> trainList;
    private final ArrayList<ArrayList<String>> allDetails, allTrains;

    public TrainAdapter(Context context, ArrayList<ArrayList<String>> trainDetails, ArrayList<ArrayList<String>> trainList) {
        super(context, trainDetails);
        this.trainList = trainList;
        // These copies are taken before any filtering, because filterTrains clears the lists
        // passed in. allDetails[i] pairs with allTrains[i].
        allDetails = new ArrayList<ArrayList<String>>(trainDetails);
        allTrains = new ArrayList<ArrayList<String>>(trainList);
    }

    /** Keeps the trains whose number or name contains the text. */
    public void filterTrains(String text) {
        // The match ignores case. Blank text matches every train, since contains("") is true.
        String query = text.trim().toUpperCase();
        trains.clear();
        trainList.clear();
        for (int i = 0; i < allDetails.size(); i++) {
            ArrayList<String> train = allDetails.get(i);
            // Matches against "NUMBER NAME", e.g. "12345 ABC EXPRESS".
            if ((train.get(1) + " " + train.get(2)).toUpperCase().contains(query)) {
                trains.add(train);
                trainList.add(allTrains.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = super.getView(position, convertView, parent);
        ((TextView) vi.findViewById(R.id.listitem_train_time)).setText(trainList.get(position).get(1));
        return vi;
    }
}

/*
 * Shows a list of strings as numbered rows. Row views are cached in a holder stored as the view's
 * tag, and an empty list still produces one row reading "0" with the no-data text.
 */
package myapps.com.livetranistatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

public class CoachLocationAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    ArrayList<String> items = new ArrayList<String>();
    private static LayoutInflater inflater = null;

    public CoachLocationAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // Returns 1 for an empty list so getView can draw the placeholder row.
        return (items.size() > 0) ? items.size() : 1;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        CoachViewHolder viewHolder;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.coach_location_list, null);
            viewHolder = new CoachViewHolder();
            viewHolder.positionView = (TextView) vi.findViewById(R.id.coach_list_position);
            viewHolder.nameView = (TextView) vi.findViewById(R.id.coach_list_name);
            vi.setTag(viewHolder);
        } else
            viewHolder = (CoachViewHolder) convertView.getTag();
        if (items.size() <= 0) {
            viewHolder.positionView.setText("0");
            viewHolder.nameView.setText(context.getResources().getString(R.string.text_no_data));
        } else {
            // Numbering here is zero-based: the first item shows "0", the same label the empty
            // placeholder uses.
            viewHolder.positionView.setText(String.valueOf(position));
            viewHolder.nameView.setText(String.valueOf(items.get(position)));
        }
        return vi;
    }

    public static class CoachViewHolder {
        public TextView positionView;
        public TextView nameView;
    }
}

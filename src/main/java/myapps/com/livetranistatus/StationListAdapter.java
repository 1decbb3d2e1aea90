/*
 * Feeds a list with one expandable row per station, each built from a map of string fields such as
 * "station", "sch_arr" and "platform". An empty list still gives one placeholder row showing the
 * no-data string with a dash in every field. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag. It also attaches a click listener to each row that shows or hides the
 * row's details and flips its arrow icon.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.HashMap;
import java.util.List;

import myapps.com.livetranistatus.customfonts.MyTextView_Bold;

public class StationListAdapter extends BaseAdapter {
    List<HashMap<String, String>> items = null;
    Activity activity;
    /**
     * Static, and reassigned each time a row is inflated.
     */
    private static LayoutInflater inflater=null;
    public StationListAdapter(Activity a,List<HashMap<String, String>> items) {
        this.activity = a;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Never returns less than 1, so an empty list reports one row for the placeholder. For
        // example, 0 items give 1 and 5 items give 5.
        int size = items.size();
        if(size <= 0){
            size = 1;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Rows read items directly by position instead of through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        final ViewHolder viewHolder ;
        // A null view means a new row, so the layout is inflated and its child views are cached in
        // a holder. Otherwise the holder stored in the tag is reused.
        if(vi == null){
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout's XML layout parameters are not
            // applied.
            vi = inflater.inflate(R.layout.livestatus_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.headerLayout = (LinearLayout) vi.findViewById(R.id.item_header);
            viewHolder.detailsLayout = (LinearLayout) vi.findViewById(R.id.item_expandable);
            viewHolder.stationNameText = (MyTextView_Bold) vi.findViewById(R.id.lslv_station_name);
            viewHolder.scheduledArrivalText = (MyTextView_Bold) vi.findViewById(R.id.lslv_sch_arrival);
            viewHolder.scheduledDepartureText = (MyTextView_Bold) vi.findViewById(R.id.lslv_sch_dep);
            viewHolder.actualArrivalText = (MyTextView_Bold)vi.findViewById(R.id.lslv_act_arrival);
            viewHolder.actualDepartureText = (MyTextView_Bold)vi.findViewById(R.id.lslv_act_dep);
            viewHolder.trainStatusText = (MyTextView_Bold)vi.findViewById(R.id.lslv_train_status);
            viewHolder.avgSpeedText = (MyTextView_Bold)vi.findViewById(R.id.lslv_avg_speed);
            viewHolder.platformText = (MyTextView_Bold)vi.findViewById(R.id.lslv_platform);
            viewHolder.arrowView = (ImageView)vi.findViewById(R.id.lslv_arrow);
            vi.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) vi.getTag();
        }
        // With no items only position 0 exists and the placeholder is drawn without calling
        // items.get.
        if(items.size() <= 0){
            viewHolder.detailsLayout.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.INVISIBLE);
            viewHolder.stationNameText.setText(this.activity.getResources().getString(R.string.text_no_data));
            viewHolder.scheduledArrivalText.setText("-");viewHolder.scheduledDepartureText.setText("-");
            viewHolder.actualArrivalText.setText("-");
            viewHolder.actualDepartureText.setText("-");
            viewHolder.trainStatusText.setText("-");
            viewHolder.avgSpeedText.setText("-");viewHolder.platformText.setText("-");
        }else {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            // Every bind collapses the details and resets the arrow, because a recycled view may
            // still be expanded from another position.
            viewHolder.detailsLayout.setVisibility(View.GONE);      // For the First time
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setImageResource(R.drawable.down);
            // For example, "station" = "Pune" shows "Pune Station".
            viewHolder.stationNameText.setText(items.get(position).get("station") + " Station");
            viewHolder.scheduledArrivalText.setText(items.get(position).get("sch_arr"));
            viewHolder.scheduledDepartureText.setText(items.get(position).get("sch_dep"));
            viewHolder.actualArrivalText.setText(items.get(position).get("act_arr"));
            viewHolder.actualDepartureText.setText(items.get(position).get("act_dep"));
            // A null or blank status, such as "  ", shows "-" instead.
            if (items.get(position).get("train_status") == null || items.get(position).get("train_status").trim().equalsIgnoreCase("")) {
                viewHolder.trainStatusText.setText("-");
            } else {
                viewHolder.trainStatusText.setText(items.get(position).get("train_status"));
            }
            // LiveStatusResult fills "avg_spped"; it is blank at the source.
            if (items.get(position).get("avg_spped") == null || items.get(position).get("avg_spped").trim().equalsIgnoreCase("")) {
                viewHolder.avgSpeedText.setText("-");
            } else {
                viewHolder.avgSpeedText.setText(items.get(position).get("avg_spped"));
            }
            // The platform is shown as given, with no dash fallback.
            viewHolder.platformText.setText(items.get(position).get("platform"));

            // The listener captures this row's holder and replaces any listener a recycled row
            // already had.
            viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only GONE and VISIBLE are toggled, so an INVISIBLE details layout is left
                    // unchanged.
                    if(viewHolder.detailsLayout.getVisibility() == View.GONE){
                        viewHolder.arrowView.setImageResource(R.drawable.up);
                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);
                    }else if(viewHolder.detailsLayout.getVisibility() == View.VISIBLE){
                        viewHolder.arrowView.setImageResource(R.drawable.down);
                        viewHolder.detailsLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        return vi;
    }
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public MyTextView_Bold stationNameText, scheduledArrivalText, scheduledDepartureText, actualArrivalText,
                actualDepartureText, trainStatusText, avgSpeedText, platformText;
        public LinearLayout headerLayout,detailsLayout;
        public ImageView arrowView;
    }
}

/*
 * Adapter that turns each schedule row map into one routeresult_row view, copying the station,
 * arrival, departure, halt, distance, platform and day entries into their TextViews. It keeps the
 * list it was given rather than a copy, so when RouteListFragment clears and refills that list,
 * the row count changes with it.
 */
package myapps.com.livetranistatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.HashMap;
import java.util.List;

public class RouteResultAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<HashMap<String,String>> rows;
	Activity context;
	SharedPreferences preferences;
	public RouteResultAdapter(Activity context, List<HashMap<String,String>> rows) {
		try {
			this.rows = rows;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			preferences = this.context.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused; only new ones are inflated.
		if (convertView == null) {
			try {
				convertView = inflater.inflate(R.layout.routeresult_row, null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		TextView arr = (TextView) convertView.findViewById(R.id.arr);
		TextView dep = (TextView) convertView.findViewById(R.id.dep);
		TextView halt=(TextView) convertView.findViewById(R.id.halt);
		TextView dist=(TextView) convertView.findViewById(R.id.dist);
		TextView platform=(TextView) convertView.findViewById(R.id.platform);
		TextView days=(TextView) convertView.findViewById(R.id.days);
		TextView station=(TextView) convertView.findViewById(R.id.station);
		// Each non-ASCII character becomes a space, so "Café" shows as "Caf ". A row without a
		// "station" entry throws here.
		station.setText(rows.get(position).get("station").replaceAll("[^\\p{ASCII}]", " "));
		arr.setText(rows.get(position).get("arrival"));
		dep.setText(rows.get(position).get("departure"));
		halt.setText(rows.get(position).get("halt"));
		dist.setText(rows.get(position).get("distance"));
		platform.setText(rows.get(position).get("platform"));
		days.setText(rows.get(position).get("day"));
		 
		  
		return convertView;
	}
}

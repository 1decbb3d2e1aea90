/*
 * Adapter for a list of trains: each row shows the from, to and train-label entries of its map in
 * the trainschedulelistdata layout. Tapping a row stores that train in the shared preferences as
 * "traincode" and opens either TimeTable or RouteResult. The choice depends on the "flag" extra of
 * the hosting activity's intent.
 */
package myapps.com.livetranistatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.HashMap;
import java.util.List;

public class TrainListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<HashMap<String, String>> rows;
	Activity context;
	SharedPreferences preferences;

	public TrainListAdapter(Activity context,
			List<HashMap<String, String>> rows) {
		try {
			this.rows = rows;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			preferences = this.context.getSharedPreferences("digitalapp.livetranistatus.whereismytrain",
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			try {
				convertView = inflater.inflate(R.layout.trainschedulelistdata,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TextView trainname;
		trainname = (TextView) convertView.findViewById(R.id.trainname);
		TextView to = (TextView) convertView.findViewById(R.id.to);
		TextView from = (TextView) convertView.findViewById(R.id.from);
		from.setText(rows.get(position).get("from"));
		to.setText(rows.get(position).get("to"));
		// The "stationname" entry holds the train label "NUMBER NAME"; it is stored as "traincode"
		// in the "NAME - NUMBER" form the next screens read.
		trainname.setText(rows.get(position).get("stationname"));
		// The listener is set again on every bind and captures this call's position, so a recycled
		// row opens the train it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			Intent nextIntent;

			@Override
			public void onClick(View v) {
				// A missing "flag" extra counts as true and opens TimeTable; only an explicit
				// false opens RouteResult.
				if (context.getIntent().getBooleanExtra("flag", true)) {
					nextIntent = new Intent(context, TimeTable.class);
					// commit() writes synchronously before the next screen starts, so that screen
					// reads the new code.
					preferences
							.edit()
							.putString(
									"traincode",
									rows.get(position).get("stationname")
											.replaceFirst("^(\\S+) (.*)$", "$2 - $1")).commit();
					context.startActivity(nextIntent);
				} else {
					nextIntent = new Intent(context, RouteResult.class);
					// Same write as in the TimeTable branch. The regex moves the first word to the
					// end: "12345 Sample Mail" becomes "Sample Mail - 12345". A label with no
					// space does not match and is stored unchanged, and the readers then take it
					// as a bare number.
					preferences
							.edit()
							.putString(
									"traincode",
									rows.get(position).get("stationname")
											.replaceFirst("^(\\S+) (.*)$", "$2 - $1")).commit();
					context.startActivity(nextIntent);
				}

			}
		});
		return convertView;
	}
}

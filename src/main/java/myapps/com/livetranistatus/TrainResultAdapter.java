/*
 * Adapts a list of train search results, each a map of strings, to expandable list rows that show
 * run days, class availability, fares, speed, distance, journey time and pantry state. The rows
 * shown come from rows: setData replaces it, and filter narrows it to entries whose title text
 * contains a query, always searching a snapshot taken on its first call. getView binds each row
 * from rows and attaches four click listeners. Each listener copies the adapter's position field
 * when it is constructed, so getView sets that field just before creating each one. The two
 * availability listeners write the row's details into shared preferences and open a class choice
 * dialog; the route and live status listeners start other activities.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * getCount and getView read only rows, and the listeners index into the same list when clicked, so
 * the order of rows defines what each position means.
 */
public class TrainResultAdapter extends BaseAdapter {

	/**
	 * Stored in each inflated row view's tag, so a recycled view reaches its header, expandable
	 * section, arrow and pantry icon without looking them up again; fares is replaced with the
	 * current row's parsed list on every bind.
	 */
	public static class RowHolder {
		public ImageView  arrow;
		public ImageView  pantryIcon;
		public LinearLayout headerLayout;
		public LinearLayout expandableLayout;
		public ArrayList<String> fares = new ArrayList<>();
	}

	/**
	 * Stays true until the first filter call, which is the moment allRows takes its snapshot of
	 * rows.
	 */
	boolean firstFilter = true;
	/**
	 * Entries currently displayed, possibly narrowed by filter; every position passed to getView
	 * or held by a listener indexes into this list.
	 */
	List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch list reused by filter to collect matching rows before they replace rows.
	 */
	List<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
	/**
	 * Full set of rows captured by the first filter call; every later filter searches this list,
	 * and setData does not change it.
	 */
	List<HashMap<String, String>> allRows = new ArrayList<HashMap<String, String>>();
	Activity activity;
	/**
	 * Handoff slot between getView and the listener classes: getView writes a row index here right
	 * before constructing each listener, and the listener copies it into its own final field, so
	 * later reads of this field only give whichever row was bound last.
	 */
	private int position;
	/**
	 * Static, so it is shared by every adapter instance and reassigned by each constructor call
	 * from that call's activity.
	 */
	private static LayoutInflater inflater = null;
	FragmentManager fragmentManager;
	SharedPreferences prefs;

	/**
	 * Copies the given results into rows instead of keeping the caller's list, so later additions
	 * to or removals from results do not affect the adapter, though the row maps themselves are
	 * shared.
	 */
	public TrainResultAdapter(Activity activity, List<HashMap<String, String>> results, FragmentManager fragmentManager)
	{
		try
		{

			this.activity = activity;
			this.rows.addAll(results);
			this.fragmentManager=fragmentManager;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This is the preferences file the seat and current availability listeners write the
			// clicked train's details into.
			prefs = activity.getSharedPreferences("digitalapp.livetranistatus.whereismytrain",
					Context.MODE_PRIVATE);
		}catch(Exception ex)
		{
			// A failure here is only logged; the adapter is still built, with any field not yet
			// assigned left null.
			ex.printStackTrace();
		}
	}

	/**
	 * Matches with a case-sensitive contains test against the lowercased title, so letters in the
	 * query only match if it is lower case. Example: stationname 'Rajdhani' and traincode '12301'
	 * give 'rajdhani - 12301', which matches '1230' or 'dhani' but not 'Dhani'. An empty query
	 * matches every row; a null query throws at length().
	 */
	public void filter(String text) {
		if(firstFilter)
		{
			// The snapshot is taken only once, so the rows present at the first call are the set
			// every later search runs over.
			allRows.addAll(rows);
			firstFilter=false;
		}
		else
		{
			rows.addAll(allRows);
		}
		int textlength = text.length();
		// Empties the reused match list before this search collects into it.
		matches.removeAll(matches);
		for (int i = 0; i < allRows.size(); i ++)
		{
			// Built the same way as the title getView shows, then trimmed and lowercased; a
			// missing key contributes the text 'null' through string concatenation.
			String rowText = (allRows.get(i).get("stationname")+" - "+allRows.get(i).get("traincode")).trim().toLowerCase();
			// The length test only rejects queries longer than the title, which contains would
			// reject anyway; matches keep their order from allRows.
			if (textlength <= rowText.length() && rowText.contains(text))
			{
				matches.add(allRows.get(i));
			}
		}

		// Replaces the displayed rows with the matches and asks the list to redraw, which rebinds
		// visible rows and recreates their listeners with the new positions.
		rows.removeAll(rows);
		rows.addAll(matches);
		notifyDataSetChanged();

	}

	/**
	 * Replaces the displayed rows wholesale and redraws; allRows is left as it was, so a later
	 * filter still searches the first snapshot.
	 */
	public void setData(List<HashMap<String, String>> result) {
		rows.removeAll(rows);
		rows.addAll(result);
		// Debug output of the new row count next to the input size.
		System.out.println("DATA:=- :: "+rows.size()+" = "+result.size());
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the displayed rows, so it shrinks after a narrowing filter.
		return rows.size();
	}

	/**
	 * Returns the boxed position rather than the row's map; row data is only reachable through
	 * rows.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Ids are positions, so they do not stay stable across filter or setData.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fresh views are inflated and given a holder, then fall through to the shared binding after
	 * the creation block; recycled views come straight to that binding. The binding resets every
	 * piece of per-row state, from the expanded section and arrow to visibilities, colors, texts
	 * and listeners, because a recycled view still carries whatever the previous row set.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		RowHolder holder = null;

		// When the lookups succeed, the inner block only stores the holder in the tag, and control
		// continues to the binding that recycled views also use.
		if (convertView == null)
		{
			try 
			{
				// Inflated without a parent, so the root's layout parameters are not resolved
				// against the list at this point.
				vi = inflater.inflate(R.layout.trainresult_row_new, null);
				holder=new RowHolder();

				try
				{
					holder.pantryIcon = (ImageView) vi.findViewById(R.id.pantry);
					holder.headerLayout = (LinearLayout) vi.findViewById(R.id.header_ll);
					holder.expandableLayout = (LinearLayout) vi.findViewById(R.id.expandable_ll);
					holder.arrow = (ImageView) vi.findViewById(R.id.arrow);
					// The tag is the only link from the view back to its holder; the binding reads
					// it back immediately after this block.
					vi.setTag(holder);

				} catch (Exception exception) 
				{
					exception.printStackTrace();

					final RowHolder clickHolder = holder;
					holder.expandableLayout.setVisibility(View.GONE);
					holder.arrow.setImageResource(R.drawable.down);
					holder.headerLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(clickHolder.expandableLayout.getVisibility() == View.GONE)
							{
								clickHolder.expandableLayout.setVisibility(View.VISIBLE);
								clickHolder.arrow.setImageResource(R.drawable.up);
							} else if(clickHolder.expandableLayout.getVisibility() == View.VISIBLE)
							{
								clickHolder.expandableLayout.setVisibility(View.GONE);
								clickHolder.arrow.setImageResource(R.drawable.down);
							}
						}
					});
					LinearLayout dts_ll =(LinearLayout) vi.findViewById(R.id.dts_ll);
					LinearLayout fare_ll =(LinearLayout) vi.findViewById(R.id.fare_ll);
					TextView trainname =(TextView) vi.findViewById(R.id.trainname);
					TextView mon =(TextView) vi.findViewById(R.id.mon);
					TextView tue =(TextView) vi.findViewById(R.id.tue);
					TextView wed =(TextView) vi.findViewById(R.id.wed);
					TextView thu =(TextView) vi.findViewById(R.id.thu);
					TextView fri =(TextView) vi.findViewById(R.id.fri);
					TextView sat =(TextView) vi.findViewById(R.id.sat);
					TextView sun =(TextView) vi.findViewById(R.id.sun);
					TextView dep =(TextView) vi.findViewById(R.id.dep);
					TextView arr =(TextView) vi.findViewById(R.id.arr);
					TextView arr_code =(TextView) vi.findViewById(R.id.arr_code);
					TextView dep_code =(TextView) vi.findViewById(R.id.dep_code);
					TextView a1 =(TextView) vi.findViewById(R.id.a1);
					TextView a2 =(TextView) vi.findViewById(R.id.a2);
					TextView a3 =(TextView) vi.findViewById(R.id.a3);
					TextView e3 =(TextView) vi.findViewById(R.id.e3);
					TextView cc =(TextView) vi.findViewById(R.id.cc);
					TextView fc =(TextView) vi.findViewById(R.id.fc);
					TextView sl =(TextView) vi.findViewById(R.id.sl);
					TextView s2 =(TextView) vi.findViewById(R.id.s2);

					TextView Live_Status =(TextView) vi.findViewById(R.id.Live_Status);
					TextView route =(TextView) vi.findViewById(R.id.route);
					TextView seat_availablity =(TextView) vi.findViewById(R.id.seat_availablity);
					TextView current_availablity =(TextView) vi.findViewById(R.id.current_availablity);
					TextView fare_1A =(TextView) vi.findViewById(R.id.fare_1A);
					TextView fare_2A =(TextView) vi.findViewById(R.id.fare_2A);
					TextView fare_3a =(TextView) vi.findViewById(R.id.fare_3a);
					TextView fare_3e =(TextView) vi.findViewById(R.id.fare_3e);
					TextView fare_cc =(TextView) vi.findViewById(R.id.fare_cc);
					TextView fare_fc =(TextView) vi.findViewById(R.id.fare_fc);
					TextView fare_sl =(TextView) vi.findViewById(R.id.fare_sl);
					TextView fare_2s =(TextView) vi.findViewById(R.id.fare_2s);
					TextView speed =(TextView) vi.findViewById(R.id.speed);
					TextView distence =(TextView) vi.findViewById(R.id.distance);
					TextView time =(TextView) vi.findViewById(R.id.time);
					LinearLayout fare_1A_ll =(LinearLayout) vi.findViewById(R.id.fare_1A_ll);
					LinearLayout fare_2A_ll =(LinearLayout) vi.findViewById(R.id.fare_2A_ll);
					LinearLayout fare_3A_ll =(LinearLayout) vi.findViewById(R.id.fare_3A_ll);
					LinearLayout fare_3e_ll =(LinearLayout) vi.findViewById(R.id.fare_3e_ll);
					LinearLayout fare_cc_ll =(LinearLayout) vi.findViewById(R.id.fare_cc_ll);
					LinearLayout fare_fc_ll =(LinearLayout) vi.findViewById(R.id.fare_fc_ll);
					LinearLayout fare_sl_ll =(LinearLayout) vi.findViewById(R.id.fare_sl_ll);
					LinearLayout fare_2s_ll =(LinearLayout) vi.findViewById(R.id.fare_2s_ll);

					fare_1A_ll.setVisibility(View.GONE);
					fare_2A_ll.setVisibility(View.GONE);
					fare_3A_ll.setVisibility(View.GONE);
					fare_3e_ll.setVisibility(View.GONE);
					fare_cc_ll.setVisibility(View.GONE);
					fare_fc_ll.setVisibility(View.GONE);
					fare_sl_ll.setVisibility(View.GONE);
					fare_2s_ll.setVisibility(View.GONE);

					this.position = position;
					Live_Status.setOnClickListener(new LiveStatusClickListener());
					this.position = position;
					route.setOnClickListener(new RouteClickListener());
					if(rows.get(position).get("class").trim().length() == 0)
					{
						seat_availablity.setVisibility(View.GONE);
						current_availablity.setVisibility(View.GONE);
					}
					this.position = position;
					seat_availablity.setOnClickListener(new SeatAvailabilityListener());

					this.position = position;
					current_availablity.setOnClickListener(new CurrentAvailabilityListener());

					trainname.setText(rows.get(position).get("stationname") + " - " + rows.get(position).get("traincode"));
					if (rows.get(position).get("Mon").equals("green")) {
						mon.setBackgroundResource(R.drawable.ovel_red);
					} else {
						mon.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Tue").equals("green")) {
						tue.setBackgroundResource(R.drawable.ovel_red);

					} else {
						tue.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Wed").equals("green")) {
						wed.setBackgroundResource(R.drawable.ovel_red);
					} else {
						wed.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Thu").equals("green")) {
						thu.setBackgroundResource(R.drawable.ovel_red);
					} else {
						thu.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Fri").equals("green")) {
						fri.setBackgroundResource(R.drawable.ovel_red);
					} else {
						fri.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Sat").equals("green")) {
						sat.setBackgroundResource(R.drawable.ovel_red);
					} else {
						sat.setBackgroundResource(R.drawable.ovel_green);
					}
					if (rows.get(position).get("Sun").equals("green")) {
						sun.setBackgroundResource(R.drawable.ovel_red);
					} else {
						sun.setBackgroundResource(R.drawable.ovel_green);
					}
					dep.setText(rows.get(position).get("departure"));
					arr.setText(rows.get(position).get("arrivel"));
					dep_code.setText(rows.get(position).get("dstcode"));
					arr_code.setText(rows.get(position).get("srccode"));
					if (rows.get(position).get("color_1a").equals("green")) {
						a1.setBackgroundResource(R.drawable.ovel_red);

					}
					else {
						a1.setBackgroundResource(R.drawable.ovel_green);
						fare_1A_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_2a").equals("green")) {
						a2.setBackgroundResource(R.drawable.ovel_red);
					} else {
						a2.setBackgroundResource(R.drawable.ovel_green);
						fare_2A_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_3a").equals("green")) {
						a3.setBackgroundResource(R.drawable.ovel_red);
					} else {
						a3.setBackgroundResource(R.drawable.ovel_green);
						fare_3A_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_3e").equals("green")) {
						e3.setBackgroundResource(R.drawable.ovel_red);
					} else {
						e3.setBackgroundResource(R.drawable.ovel_green);
						fare_3e_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_cc").equals("green")) {
						cc.setBackgroundResource(R.drawable.ovel_red);
					} else {
						cc.setBackgroundResource(R.drawable.ovel_green);
						fare_cc_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_fc").equals("green")) {
						fc.setBackgroundResource(R.drawable.ovel_red);
					} else {
						fc.setBackgroundResource(R.drawable.ovel_green);
						fare_fc_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_sl").equals("green")) {
						sl.setBackgroundResource(R.drawable.ovel_red);
					} else {
						sl.setBackgroundResource(R.drawable.ovel_green);
						fare_sl_ll.setVisibility(View.VISIBLE);
					}
					if (rows.get(position).get("color_2s").equals("green")) {
						s2.setBackgroundResource(R.drawable.ovel_red);
					} else {
						s2.setBackgroundResource(R.drawable.ovel_green);
						fare_2s_ll.setVisibility(View.VISIBLE);
					}

					holder.fares = new ArrayList<String>(Arrays.asList(rows.get(position).get("fares").split("\\s*,\\s*")));
					fare_ll.setVisibility(View.GONE);
					dts_ll.setVisibility(View.GONE);


					// Index order in "fares": 0=1A, 1=2A, 2=3A, 3=CC, 4=FC, 5=SL, 6=2S, 7=3E.
					String fare_2tier = holder.fares.get(1);
					String fare_3tier = holder.fares.get(2);
					String fare_3economy = holder.fares.get(7);
					String fare_ccc = holder.fares.get(3);
					String fare_fclass = holder.fares.get(4);
					String fare_sleeper = holder.fares.get(5);
					String fare_2second = holder.fares.get(6);
					fare_1A.setText(holder.fares.get(0));
					fare_2A.setText(fare_2tier);
					fare_3a.setText(fare_3tier);
					fare_3e.setText(fare_3economy);
					fare_cc.setText(fare_ccc);
					fare_fc.setText(fare_fclass);
					fare_sl.setText(fare_sleeper);
					fare_2s.setText(fare_2second);
					speed.setText(rows.get(position).get("speed").concat(" Km/hr").trim());
					distence.setText(rows.get(position).get("distance").concat(" Km").trim());
					time.setText(rows.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

					if (rows.get(position).get("pantry").equals("1")) {
						holder.pantryIcon.setImageResource(R.drawable.no_pantry);
					} else {
						holder.pantryIcon.setImageResource(R.drawable.pantry);
					}

					return vi;
				}
			} catch (Exception exception1) 
			{
				exception1.printStackTrace();

				holder.expandableLayout.setVisibility(View.GONE);
				holder.arrow.setImageResource(R.drawable.down);
				holder.headerLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				});

				LinearLayout dts_ll =(LinearLayout) vi.findViewById(R.id.dts_ll);
				LinearLayout fare_ll =(LinearLayout) vi.findViewById(R.id.fare_ll);
				TextView trainname =(TextView) vi.findViewById(R.id.trainname);
				TextView mon =(TextView) vi.findViewById(R.id.mon);
				TextView tue =(TextView) vi.findViewById(R.id.tue);
				TextView wed =(TextView) vi.findViewById(R.id.wed);
				TextView thu =(TextView) vi.findViewById(R.id.thu);
				TextView fri =(TextView) vi.findViewById(R.id.fri);
				TextView sat =(TextView) vi.findViewById(R.id.sat);
				TextView sun =(TextView) vi.findViewById(R.id.sun);
				TextView dep =(TextView) vi.findViewById(R.id.dep);
				TextView arr =(TextView) vi.findViewById(R.id.arr);
				TextView arr_code =(TextView) vi.findViewById(R.id.arr_code);
				TextView dep_code =(TextView) vi.findViewById(R.id.dep_code);
				TextView a1 =(TextView) vi.findViewById(R.id.a1);
				TextView a2 =(TextView) vi.findViewById(R.id.a2);
				TextView a3 =(TextView) vi.findViewById(R.id.a3);
				TextView e3 =(TextView) vi.findViewById(R.id.e3);
				TextView cc =(TextView) vi.findViewById(R.id.cc);
				TextView fc =(TextView) vi.findViewById(R.id.fc);
				TextView sl =(TextView) vi.findViewById(R.id.sl);
				TextView s2 =(TextView) vi.findViewById(R.id.s2);

				TextView Live_Status =(TextView) vi.findViewById(R.id.Live_Status);
				TextView route =(TextView) vi.findViewById(R.id.route);
				TextView seat_availablity =(TextView) vi.findViewById(R.id.seat_availablity);
				TextView current_availablity =(TextView) vi.findViewById(R.id.current_availablity);
				TextView fare_1A =(TextView) vi.findViewById(R.id.fare_1A);
				TextView fare_2A =(TextView) vi.findViewById(R.id.fare_2A);
				TextView fare_3a =(TextView) vi.findViewById(R.id.fare_3a);
				TextView fare_3e =(TextView) vi.findViewById(R.id.fare_3e);
				TextView fare_cc =(TextView) vi.findViewById(R.id.fare_cc);
				TextView fare_fc =(TextView) vi.findViewById(R.id.fare_fc);
				TextView fare_sl =(TextView) vi.findViewById(R.id.fare_sl);
				TextView fare_2s =(TextView) vi.findViewById(R.id.fare_2s);
				TextView speed =(TextView) vi.findViewById(R.id.speed);
				TextView distence =(TextView) vi.findViewById(R.id.distance);
				TextView time =(TextView) vi.findViewById(R.id.time);
				LinearLayout fare_1A_ll =(LinearLayout) vi.findViewById(R.id.fare_1A_ll);
				LinearLayout fare_2A_ll =(LinearLayout) vi.findViewById(R.id.fare_2A_ll);
				LinearLayout fare_3A_ll =(LinearLayout) vi.findViewById(R.id.fare_3A_ll);
				LinearLayout fare_3e_ll =(LinearLayout) vi.findViewById(R.id.fare_3e_ll);
				LinearLayout fare_cc_ll =(LinearLayout) vi.findViewById(R.id.fare_cc_ll);
				LinearLayout fare_fc_ll =(LinearLayout) vi.findViewById(R.id.fare_fc_ll);
				LinearLayout fare_sl_ll =(LinearLayout) vi.findViewById(R.id.fare_sl_ll);
				LinearLayout fare_2s_ll =(LinearLayout) vi.findViewById(R.id.fare_2s_ll);

				fare_1A_ll.setVisibility(View.GONE);
				fare_2A_ll.setVisibility(View.GONE);
				fare_3A_ll.setVisibility(View.GONE);
				fare_3e_ll.setVisibility(View.GONE);
				fare_cc_ll.setVisibility(View.GONE);
				fare_fc_ll.setVisibility(View.GONE);
				fare_sl_ll.setVisibility(View.GONE);
				fare_2s_ll.setVisibility(View.GONE);

				this.position = position;
				Live_Status.setOnClickListener(new LiveStatusClickListener());
				this.position = position;
				route.setOnClickListener(new RouteClickListener());
				if(rows.get(position).get("class").trim().length() == 0)
				{
					seat_availablity.setVisibility(View.GONE);
					current_availablity.setVisibility(View.GONE);
				}
				this.position = position;
				seat_availablity.setOnClickListener(new SeatAvailabilityListener());

				this.position = position;
				current_availablity.setOnClickListener(new CurrentAvailabilityListener());

				trainname.setText(rows.get(position).get("stationname") + " - " + rows.get(position).get("traincode"));
				if (rows.get(position).get("Mon").equals("green")) {
					mon.setBackgroundResource(R.drawable.ovel_green);
				} else {
					mon.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Tue").equals("green")) {
					tue.setBackgroundResource(R.drawable.ovel_green);
				} else {
					tue.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Wed").equals("green")) {
					wed.setBackgroundResource(R.drawable.ovel_green);
				} else {
					wed.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Thu").equals("green")) {
					thu.setBackgroundResource(R.drawable.ovel_green);
				} else {
					thu.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Fri").equals("green")) {
					fri.setBackgroundResource(R.drawable.ovel_green);
				} else {
					fri.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Sat").equals("green")) {
					sat.setBackgroundResource(R.drawable.ovel_green);
				} else {
					sat.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("Sun").equals("green")) {
					sun.setBackgroundResource(R.drawable.ovel_green);
				} else {
					sun.setBackgroundResource(R.drawable.ovel_red);
				}
				dep.setText(rows.get(position).get("departure"));
				arr.setText(rows.get(position).get("arrivel"));
				dep_code.setText(rows.get(position).get("dstcode"));
				arr_code.setText(rows.get(position).get("srccode"));
				if (rows.get(position).get("color_1a").equals("green")) {
					a1.setBackgroundResource(R.drawable.ovel_green);
					fare_1A_ll.setVisibility(View.VISIBLE);
				} else {
					a1.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_2a").equals("green")) {
					a2.setBackgroundResource(R.drawable.ovel_green);
					fare_2A_ll.setVisibility(View.VISIBLE);
				} else {
					a2.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_3a").equals("green")) {
					a3.setBackgroundResource(R.drawable.ovel_green);
					fare_3A_ll.setVisibility(View.VISIBLE);
				} else {
					a3.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_3e").equals("green")) {
					e3.setBackgroundResource(R.drawable.ovel_green);
					fare_3e_ll.setVisibility(View.VISIBLE);
				} else {
					e3.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_cc").equals("green")) {
					cc.setBackgroundResource(R.drawable.ovel_green);
					fare_cc_ll.setVisibility(View.VISIBLE);
				} else {
					cc.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_fc").equals("green")) {
					fc.setBackgroundResource(R.drawable.ovel_green);
					fare_fc_ll.setVisibility(View.VISIBLE);
				} else {
					fc.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_sl").equals("green")) {
					sl.setBackgroundResource(R.drawable.ovel_green);
					fare_sl_ll.setVisibility(View.VISIBLE);
				} else {
					sl.setBackgroundResource(R.drawable.ovel_red);
				}
				if (rows.get(position).get("color_2s").equals("green")) {
					s2.setBackgroundResource(R.drawable.ovel_green);
					fare_2s_ll.setVisibility(View.VISIBLE);
				} else {
					s2.setBackgroundResource(R.drawable.ovel_red);
				}

				holder.fares = new ArrayList<String>(Arrays.asList(rows.get(position).get("fares").split("\\s*,\\s*")));
				fare_ll.setVisibility(View.GONE);
				dts_ll.setVisibility(View.GONE);

				String fare_2tier = holder.fares.get(1);
				String fare_3tier = holder.fares.get(2);
				String fare_3economy = holder.fares.get(7);
				String fare_ccc = holder.fares.get(3);
				String fare_fclass = holder.fares.get(4);
				String fare_sleeper = holder.fares.get(5);
				String fare_2second = holder.fares.get(6);
				fare_1A.setText(holder.fares.get(0));
				fare_2A.setText(fare_2tier);
				fare_3a.setText(fare_3tier);
				fare_3e.setText(fare_3economy);
				fare_cc.setText(fare_ccc);
				fare_fc.setText(fare_fclass);
				fare_sl.setText(fare_sleeper);
				fare_2s.setText(fare_2second);
				speed.setText(rows.get(position).get("speed").concat(" Km/hr").trim());
				distence.setText(rows.get(position).get("distance").concat(" Km").trim());
				time.setText(rows.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

				if (rows.get(position).get("pantry").equals("1")) {
					holder.pantryIcon.setImageResource(R.drawable.pantry);
				} else {
					holder.pantryIcon.setImageResource(R.drawable.no_pantry);
				}

				return vi;
			}
		}

		// Reached by fresh and recycled views alike; from here the view is rebound entirely from
		// the map at this position.
		holder = (RowHolder) vi.getTag();

		// Every bind starts collapsed with the down arrow, so a section expanded on one row does
		// not appear expanded on the row a recycled view moves to.
		holder.expandableLayout.setVisibility(View.GONE);
		holder.arrow.setImageResource(R.drawable.down);
		// Final copy for capture by the click handler; it refers to this view's own holder, not to
		// the row, so it stays valid when the view is reused.
		final RowHolder clickHolder = holder;
		// Replaces any header listener from a previous bind, so only one toggle handler is
		// attached to a view at a time.
		holder.headerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between collapsed and expanded and swaps the arrow to match; any other
				// visibility, such as INVISIBLE, is left unchanged.
				if(clickHolder.expandableLayout.getVisibility() == View.GONE)
				{
					clickHolder.expandableLayout.setVisibility(View.VISIBLE);
					clickHolder.arrow.setImageResource(R.drawable.up);
				} else if(clickHolder.expandableLayout.getVisibility() == View.VISIBLE)
				{
					clickHolder.expandableLayout.setVisibility(View.GONE);
					clickHolder.arrow.setImageResource(R.drawable.down);
				}
			}
		});
			
		// These views are found by id on every bind instead of being cached in the holder.
		LinearLayout dts_ll =(LinearLayout) vi.findViewById(R.id.dts_ll);
		LinearLayout fare_ll =(LinearLayout) vi.findViewById(R.id.fare_ll);
		TextView trainname =(TextView) vi.findViewById(R.id.trainname);
		TextView mon =(TextView) vi.findViewById(R.id.mon);
		TextView tue =(TextView) vi.findViewById(R.id.tue);
		TextView wed =(TextView) vi.findViewById(R.id.wed);
		TextView thu =(TextView) vi.findViewById(R.id.thu);
		TextView fri =(TextView) vi.findViewById(R.id.fri);
		TextView sat =(TextView) vi.findViewById(R.id.sat);
		TextView sun =(TextView) vi.findViewById(R.id.sun);
		TextView dep =(TextView) vi.findViewById(R.id.dep);
		TextView arr =(TextView) vi.findViewById(R.id.arr);
		TextView arr_code =(TextView) vi.findViewById(R.id.arr_code);
		TextView dep_code =(TextView) vi.findViewById(R.id.dep_code);
		TextView a1 =(TextView) vi.findViewById(R.id.a1);
		TextView a2 =(TextView) vi.findViewById(R.id.a2);
		TextView a3 =(TextView) vi.findViewById(R.id.a3);
		TextView e3 =(TextView) vi.findViewById(R.id.e3);
		TextView cc =(TextView) vi.findViewById(R.id.cc);
		TextView fc =(TextView) vi.findViewById(R.id.fc);
		TextView sl =(TextView) vi.findViewById(R.id.sl);
		TextView s2 =(TextView) vi.findViewById(R.id.s2);

		TextView Live_Status =(TextView) vi.findViewById(R.id.Live_Status);
		TextView route =(TextView) vi.findViewById(R.id.route);
		TextView seat_availablity =(TextView) vi.findViewById(R.id.seat_availablity);
		TextView current_availablity =(TextView) vi.findViewById(R.id.current_availablity);
		TextView fare_1A =(TextView) vi.findViewById(R.id.fare_1A);
		TextView fare_2A =(TextView) vi.findViewById(R.id.fare_2A);
		TextView fare_3a =(TextView) vi.findViewById(R.id.fare_3a);
		TextView fare_3e =(TextView) vi.findViewById(R.id.fare_3e);
		TextView fare_cc =(TextView) vi.findViewById(R.id.fare_cc);
		TextView fare_fc =(TextView) vi.findViewById(R.id.fare_fc);
		TextView fare_sl =(TextView) vi.findViewById(R.id.fare_sl);
		TextView fare_2s =(TextView) vi.findViewById(R.id.fare_2s);
		TextView speed =(TextView) vi.findViewById(R.id.speed);
		TextView distence =(TextView) vi.findViewById(R.id.distance);
		TextView time =(TextView) vi.findViewById(R.id.time);
		LinearLayout fare_1A_ll =(LinearLayout) vi.findViewById(R.id.fare_1A_ll);
		LinearLayout fare_2A_ll =(LinearLayout) vi.findViewById(R.id.fare_2A_ll);
		LinearLayout fare_3A_ll =(LinearLayout) vi.findViewById(R.id.fare_3A_ll);
		LinearLayout fare_3e_ll =(LinearLayout) vi.findViewById(R.id.fare_3e_ll);
		LinearLayout fare_cc_ll =(LinearLayout) vi.findViewById(R.id.fare_cc_ll);
		LinearLayout fare_fc_ll =(LinearLayout) vi.findViewById(R.id.fare_fc_ll);
		LinearLayout fare_sl_ll =(LinearLayout) vi.findViewById(R.id.fare_sl_ll);
		LinearLayout fare_2s_ll =(LinearLayout) vi.findViewById(R.id.fare_2s_ll);

		// Every fare row starts hidden and is shown again only for classes the color checks below
		// mark green, so a recycled view never keeps a fare row from its previous train.
		fare_1A_ll.setVisibility(View.GONE);
		fare_2A_ll.setVisibility(View.GONE);
		fare_3A_ll.setVisibility(View.GONE);
		fare_3e_ll.setVisibility(View.GONE);
		fare_cc_ll.setVisibility(View.GONE);
		fare_fc_ll.setVisibility(View.GONE);
		fare_sl_ll.setVisibility(View.GONE);
		fare_2s_ll.setVisibility(View.GONE);

		// Each listener copies the position field in its field initializer, so the assignment has
		// to precede each constructor call for that listener to act on this row.
		this.position = position;
		Live_Status.setOnClickListener(new LiveStatusClickListener());
		this.position = position;
		route.setOnClickListener(new RouteClickListener());
		// Hidden for a row without classes, shown again for a recycled view's later row that has
		// them.
		if(rows.get(position).get("class").trim().length() == 0)
		{
			seat_availablity.setVisibility(View.GONE);
			current_availablity.setVisibility(View.GONE);
		} else {
			seat_availablity.setVisibility(View.VISIBLE);
			current_availablity.setVisibility(View.VISIBLE);
		}
		this.position = position;
		seat_availablity.setOnClickListener(new SeatAvailabilityListener());

		this.position = position;
		current_availablity.setOnClickListener(new CurrentAvailabilityListener());

		// Same 'stationname - traincode' text that filter searches.
		trainname.setText(rows.get(position).get("stationname") + " - " + rows.get(position).get("traincode"));
		// Each day badge is green only when the row's value is exactly 'green' and red for any
		// other value; a missing day key throws, because equals is called on null.
		if (rows.get(position).get("Mon").equals("green")) {
			mon.setBackgroundResource(R.drawable.ovel_green);
		} else {
			mon.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Tue").equals("green")) {
			tue.setBackgroundResource(R.drawable.ovel_green);

		} else {
			tue.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Wed").equals("green")) {
			wed.setBackgroundResource(R.drawable.ovel_green);
		} else {
			wed.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Thu").equals("green")) {
			thu.setBackgroundResource(R.drawable.ovel_green);
		} else {
			thu.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Fri").equals("green")) {
			fri.setBackgroundResource(R.drawable.ovel_green);
		} else {
			fri.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Sat").equals("green")) {
			sat.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sat.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("Sun").equals("green")) {
			sun.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sun.setBackgroundResource(R.drawable.ovel_red);
		}
		dep.setText(rows.get(position).get("departure"));
		arr.setText(rows.get(position).get("arrivel"));
		dep_code.setText(rows.get(position).get("dstcode"));
		arr_code.setText(rows.get(position).get("srccode"));
		// Same rule per travel class, for eight classes keyed color_1a through color_2s; a green
		// class also reveals its fare row, which was hidden above.
		if (rows.get(position).get("color_1a").equals("green")) {
			a1.setBackgroundResource(R.drawable.ovel_green);
			fare_1A_ll.setVisibility(View.VISIBLE);
		}
		else {
			a1.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_2a").equals("green")) {
			a2.setBackgroundResource(R.drawable.ovel_green);
			fare_2A_ll.setVisibility(View.VISIBLE);
		} else {
			a2.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_3a").equals("green")) {
			a3.setBackgroundResource(R.drawable.ovel_green);
			fare_3A_ll.setVisibility(View.VISIBLE);
		} else {
			a3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_3e").equals("green")) {
			e3.setBackgroundResource(R.drawable.ovel_green);
			fare_3e_ll.setVisibility(View.VISIBLE);
		} else {
			e3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_cc").equals("green")) {
			cc.setBackgroundResource(R.drawable.ovel_green);
			fare_cc_ll.setVisibility(View.VISIBLE);
		} else {
			cc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_fc").equals("green")) {
			fc.setBackgroundResource(R.drawable.ovel_green);
			fare_fc_ll.setVisibility(View.VISIBLE);
		} else {
			fc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_sl").equals("green")) {
			sl.setBackgroundResource(R.drawable.ovel_green);
			fare_sl_ll.setVisibility(View.VISIBLE);
		} else {
			sl.setBackgroundResource(R.drawable.ovel_red);
		}
		if (rows.get(position).get("color_2s").equals("green")) {
			s2.setBackgroundResource(R.drawable.ovel_green);
			fare_2s_ll.setVisibility(View.VISIBLE);
		} else {
			s2.setBackgroundResource(R.drawable.ovel_red);
		}

		// The split also removes spaces around each comma, so '100 , 200,300' becomes ['100',
		// '200', '300']; an empty fares string yields a one-element list holding an empty string.
		holder.fares = new ArrayList<String>(Arrays.asList(rows.get(position).get("fares").split("\\s*,\\s*")));
		if (holder.fares.size() == 0 || holder.fares == null || holder.fares.isEmpty()
				&& rows.get(position).get("speed").equals("") && rows.get(position).get("distance").equals("")
				&& rows.get(position).get("time").equals("") && rows.get(position).get("pantry").equals(""))
		{
			fare_ll.setVisibility(View.GONE);
			dts_ll.setVisibility(View.GONE);
		}
			
		// Indices follow the order given in the fresh-view block, with 3E read from the last slot,
		// index 7; a fares string with fewer than eight comma-separated parts makes get throw
		// IndexOutOfBoundsException.
		String fare_2tier = holder.fares.get(1);
		String fare_3tier = holder.fares.get(2);
		String fare_3economy = holder.fares.get(7);
		String fare_ccc = holder.fares.get(3);
		String fare_fclass = holder.fares.get(4);
		String fare_sleeper = holder.fares.get(5);
		String fare_2second = holder.fares.get(6);
		fare_1A.setText(holder.fares.get(0));
		fare_2A.setText(fare_2tier);
		fare_3a.setText(fare_3tier);
		fare_3e.setText(fare_3economy);
		fare_cc.setText(fare_ccc);
		fare_fc.setText(fare_fclass);
		fare_sl.setText(fare_sleeper);
		fare_2s.setText(fare_2second);
		// Units are appended and then the result is trimmed, so an empty speed shows just 'Km/hr';
		// for the time, every '.' becomes ':', turning '5.30' into '5:30 Hrs'.
		speed.setText(rows.get(position).get("speed").concat(" Km/hr").trim());
		distence.setText(rows.get(position).get("distance").concat(" Km").trim());
		time.setText(rows.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

		// Exactly '1' selects the pantry icon; any other value selects the no-pantry icon, and a
		// missing key throws.
		if (rows.get(position).get("pantry").equals("1")) {
			holder.pantryIcon.setImageResource(R.drawable.pantry);
		} else {
			holder.pantryIcon.setImageResource(R.drawable.no_pantry);
		}
		
		return vi;
	}

	/**
	 * Copies the clicked row's source and destination codes, train code, train name, date parts
	 * and class list into shared preferences, tags the request 'seat', then opens a class choice
	 * dialog. Each key goes through its own editor and synchronous commit, so each is on disk
	 * before the next write and before the dialog appears. Any exception, such as a missing key or
	 * a position beyond the current rows, is swallowed, leaving the keys already written.
	 */
	class SeatAvailabilityListener implements OnClickListener {

		// Row position at the time this listener was attached
		private final int position = TrainResultAdapter.this.position;

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			try {
				prefs.edit().putString("srccode",
						rows.get(position).get("srccode")).commit();
				prefs.edit().putString("dstcode",
						rows.get(position).get("dstcode")).commit();
				prefs.edit().putString("traincode",
						rows.get(position).get("traincode")).commit();
				// The train name is taken from the row's stationname entry, the first half of the
				// row title.
				prefs.edit().putString("trainname",
						rows.get(position).get("stationname")).commit();


				// The row's date entry is stored under the key day.
				prefs.edit()
				.putString(
						"day",
						rows.get(position).get("date"))
				.commit();
				prefs.edit()
				.putString(
						"month",
						rows.get(position).get("month"))
				.commit();  
				prefs.edit().putString("year", rows.get(position).get("year")).commit();

				// Flags that a class was chosen for this request; both availability listeners
				// write the same value.
				prefs.edit().putString("withclass",
						"yes").commit();

				prefs.edit()
				.putString(
						"cl",	rows.get(position).get("class"))
				.commit();

				// This tag value is the only difference between what this listener and the current
				// availability listener write.
				prefs.edit().putString("tag",
						"seat").commit();


				// The dialog receives the comma-split class list; getView hides this button for
				// rows whose class string is blank, which would otherwise yield a single empty
				// entry.
				ClassSelectDialog.newInstance(activity, new ArrayList<String>(Arrays.asList(rows.get(position).get("class").split("\\s*,\\s*"))))
						.show(fragmentManager, "Sample Fragment");

			} catch (Exception exception) {
			}
		}

	}

	/**
	 * Stores 'stationname-traincode', with no spaces around the hyphen unlike the row title, under
	 * the key traincode, then starts RouteResult; the intent carries no extras, so the train is
	 * passed only through that preference.
	 */
	class RouteClickListener implements OnClickListener {

		// Row position at the time this listener was attached
		private final int position = TrainResultAdapter.this.position;

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(activity,RouteResult.class);
			prefs.edit().putString("traincode",rows.get(position).get("stationname") + "-" + rows.get(position).get("traincode")).commit();
			// Debug output of the row's train code.
			System.out.println("tranin;;;;;;;;;;;;;;"+rows.get(position).get("traincode"));
			activity.startActivity(intent);

		}
	}
	
	/**
	 * Passes the row's train code to LiveStatusResult as the 'src' extra; unlike the other
	 * listeners it writes no preferences.
	 */
	class LiveStatusClickListener implements OnClickListener {

		// Row position at the time this listener was attached
		private final int position = TrainResultAdapter.this.position;

		@Override
		public void onClick(View v) {
			
			Intent intent =new Intent(activity,LiveStatusResult.class);
			intent.putExtra("src",rows.get(position).get("traincode"));
			activity.startActivity(intent);
		}
	}

	/**
	 * Writes the same preference keys as the seat listener, but with tag 'current', then shows the
	 * same class dialog; exceptions are likewise swallowed after whatever writes already
	 * succeeded.
	 */
	class CurrentAvailabilityListener implements OnClickListener {

		// Row position at the time this listener was attached
		private final int position = TrainResultAdapter.this.position;

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			try {
				prefs.edit().putString("srccode",rows.get(position).get("srccode")).commit();
				prefs.edit().putString("dstcode",rows.get(position).get("dstcode")).commit();
				prefs.edit().putString("traincode",rows.get(position).get("traincode")).commit();
				prefs.edit().putString("trainname",rows.get(position).get("stationname")).commit();
				prefs.edit().putString("day",rows.get(position).get("date")).commit();
				prefs.edit().putString("month",rows.get(position).get("month")).commit();
				prefs.edit().putString("year",rows.get(position).get("year")).commit();
				prefs.edit().putString("withclass","yes").commit();
				prefs.edit().putString("cl",rows.get(position).get("class")).commit();
				prefs.edit().putString("tag","current").commit();
				ClassSelectDialog.newInstance(activity, new ArrayList<String>(Arrays.asList(rows.get(position).get("class").split("\\s*,\\s*"))))
						.show(fragmentManager, "Sample Fragment");
			} catch (Exception exception) {
			}
		}

	}
}

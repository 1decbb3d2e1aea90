/*
 * Binds a list of trains to expandable rows: a title built from "stationname" and "traincode",
 * running days, the fare classes on offer with their fares, speed, distance, duration, a pantry
 * icon, and departure and arrival details. getView inflates a row when no recycled view is offered
 * and keeps a RowHolder in its tag, then fills the row from trains.get(position) and
 * fares.get(position); recycled rows skip inflation and are filled the same way. On the main path
 * the row's header toggles its expandable section, and four buttons each get a RowButtonListener
 * holding the row's position. That listener either opens a live status screen, or writes the
 * train's details into the preferences opened in the constructor and then opens a route screen or
 * a quota dialog through the stored FragmentManager. Two catch blocks in getView bind a fresh row
 * themselves, and return it, when part of its setup throws.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over two parallel lists: trains.get(i) and fares.get(i) describe the same row. Both
 * lists must hold at least getCount() entries, and every fares entry that is not empty must hold
 * eight strings, because getView indexes both by position without bounds checks.
 */
public class FlightListAdapter extends BaseAdapter {

    /**
     * Obtained from the context's system service in the constructor, and used only by getView to
     * create a row when the list offers no recycled view.
     */
    LayoutInflater inflater;
    /**
     * One map per row. getView reads "stationname", "traincode", the seven day keys "Mon" to
     * "Sun", eight "color_" keys, "speed", "distance", "time", "pantry", "departure", "arrivel",
     * "srccode" and "dstcode". The click listener also reads "date", "month" and "year".
     */
    List<HashMap<String, String>> trains;
    /**
     * Used to start activities from the row buttons and to create the quota dialog.
     */
    Context context;
    /**
     * Eight fare strings per row, by index 0 to 7 in the order 1A, 2A, 3A, CC, FC, SL, 2S, 3E. The
     * 3E fare comes last, not after 3A.
     */
    ArrayList<ArrayList<String>> fares;
    /**
     * Used only to show the quota dialog from the availability buttons.
     */
    android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Private preferences file. The row buttons write the chosen train's details here before they
     * start the next screen or dialog.
     */
    SharedPreferences prefs;

    /**
     * Stores the arguments and looks up the inflater and the preferences once, so getView and the
     * listeners need no lookups per row.
     */
    public FlightListAdapter(Context context, List<HashMap<String, String>> trains, ArrayList<ArrayList<String>> fares, android.support.v4.app.FragmentManager fragmentManager) {
        try {
            this.trains = trains;
            this.context = context;
            this.fares = fares;
            this.fragmentManager = fragmentManager;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.prefs = context.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);

        } catch (Exception ex) {
            // The exception is printed and swallowed, so the object is still built. Fields
            // assigned before the failing statement keep their values, and those after it stay
            // null.
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The row count comes from trains alone; fares is not consulted, which is why it must be
        // at least as long.
        return trains.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the row's map; a caller that wants
        // the data must index trains.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a train that moves to another index in trains gets a new id.
        return position;
    }

    /**
     * View cache kept in the row's tag, so a recycled row finds its header, expandable section,
     * arrow and pantry icon without new lookups. The other views are still looked up on every
     * bind.
     */
    public static class RowHolder {
        public LinearLayout headerLayout;
        public LinearLayout expandableLayout;
        public ImageView arrow;
        ImageView pantry;
    }

    /**
     * A null convertView leads to inflating a row and attaching a RowHolder; control then normally
     * leaves the if block and reaches the shared binding at the bottom, which also binds recycled
     * rows. Only when setup throws does one of the two catch blocks bind the row and return early.
     * Every bind resets the expanded state, the fare visibility and the listeners, because a
     * recycled row still carries the state of the train it last showed.
     */
    @Override
    @SuppressLint("WrongConstant")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        // Taken on the first bind of a row, or whenever the list has no view to recycle.
        if (convertView == null) {
            // Declared outside the try so that the outer catch can still reach the holder and the
            // inflated row.
            RowHolder holder = null;
            row = null;
            try {
                // With a null root, inflate returns the layout's own root view, not attached to
                // parent; the list adds it later.
                row = inflater.inflate(R.layout.flight_recycler_view, null);
                final RowHolder newHolder = new RowHolder();
                holder = newHolder;
                try {
                    // findViewById returns null for an id it cannot find rather than throwing, so
                    // the casts here do not fail on a missing view.
                    newHolder.pantry = (ImageView) row.findViewById(R.id.pantry);
                    newHolder.headerLayout = (LinearLayout) row.findViewById(R.id.header_ll);
                    newHolder.expandableLayout = (LinearLayout) row.findViewById(R.id.expandable_ll);
                    newHolder.arrow = (ImageView) row.findViewById(R.id.arrow);
                    // Storing the holder in the tag lets getTag below recover it now and again
                    // when the row is recycled. If nothing in this try throws, the inner catch is
                    // skipped, the outer try completes, and binding continues after the if block.
                    row.setTag(newHolder);
                } catch (Exception ex) {
                    // the holder could not be set up: bind this row here, with its click listeners
                    ex.printStackTrace();
                    // Starts collapsed with a down arrow, the same state the shared path sets.
                    newHolder.expandableLayout.setVisibility(View.GONE);
                    newHolder.arrow.setImageResource(R.drawable.down);

                    newHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A click while collapsed expands the section and turns the arrow up;
                            // a click while expanded collapses it again. Any other visibility,
                            // such as INVISIBLE, is left unchanged.
                            if (newHolder.expandableLayout.getVisibility() == View.GONE) {

                                newHolder.expandableLayout.setVisibility(View.VISIBLE);
                                newHolder.arrow.setImageResource(R.drawable.up);
                            } else if (newHolder.expandableLayout.getVisibility() == View.VISIBLE) {

                                newHolder.expandableLayout.setVisibility(View.GONE);
                                newHolder.arrow.setImageResource(R.drawable.down);
                            }
                        }
                    });

                    // These lookups repeat the shared path's because this branch returns before it
                    // reaches them.
                    final LinearLayout dts_ll = (LinearLayout) row.findViewById(R.id.dts_ll);
                    final LinearLayout fare_ll = (LinearLayout) row.findViewById(R.id.fare_ll);

                    final TextView trainname = (TextView) row.findViewById(R.id.trainname);
                    final TextView mon = (TextView) row.findViewById(R.id.mon);
                    final TextView tue = (TextView) row.findViewById(R.id.tue);
                    final TextView wed = (TextView) row.findViewById(R.id.wed);
                    final TextView thu = (TextView) row.findViewById(R.id.thu);
                    final TextView fri = (TextView) row.findViewById(R.id.fri);
                    final TextView sat = (TextView) row.findViewById(R.id.sat);
                    final TextView sun = (TextView) row.findViewById(R.id.sun);
                    final TextView dep = (TextView) row.findViewById(R.id.dep);
                    final TextView arr = (TextView) row.findViewById(R.id.arr);
                    final TextView arr_code = (TextView) row.findViewById(R.id.arr_code);
                    final TextView dep_code = (TextView) row.findViewById(R.id.dep_code);

                    final TextView Live_Status = (TextView) row.findViewById(R.id.Live_Status);
                    final TextView route = (TextView) row.findViewById(R.id.route);
                    final TextView seat_availability = (TextView) row.findViewById(R.id.seat_availablity);
                    final TextView current_availability = (TextView) row.findViewById(R.id.current_availablity);
                    final TextView fare_1A = (TextView) row.findViewById(R.id.fare_1A);
                    final TextView fare_2A = (TextView) row.findViewById(R.id.fare_2A);
                    final TextView fare_3A = (TextView) row.findViewById(R.id.fare_3a);
                    final TextView fare_3E = (TextView) row.findViewById(R.id.fare_3e);
                    final TextView fare_cc = (TextView) row.findViewById(R.id.fare_cc);
                    final TextView fare_fc = (TextView) row.findViewById(R.id.fare_fc);
                    final TextView fare_sl = (TextView) row.findViewById(R.id.fare_sl);
                    final TextView fare_2s = (TextView) row.findViewById(R.id.fare_2s);
                    final TextView speed = (TextView) row.findViewById(R.id.speed);
                    final TextView dis = (TextView) row.findViewById(R.id.distance);
                    final TextView time = (TextView) row.findViewById(R.id.time);

                    final LinearLayout fare_1A_ll = (LinearLayout) row.findViewById(R.id.fare_1A_ll);
                    final LinearLayout fare_2A_ll = (LinearLayout) row.findViewById(R.id.fare_2A_ll);
                    final LinearLayout fare_3A_ll = (LinearLayout) row.findViewById(R.id.fare_3A_ll);
                    final LinearLayout fare_3e_ll = (LinearLayout) row.findViewById(R.id.fare_3e_ll);
                    final LinearLayout fare_cc_ll = (LinearLayout) row.findViewById(R.id.fare_cc_ll);
                    final LinearLayout fare_fc_ll = (LinearLayout) row.findViewById(R.id.fare_fc_ll);
                    final LinearLayout fare_sl_ll = (LinearLayout) row.findViewById(R.id.fare_sl_ll);
                    final LinearLayout fare_2s_ll = (LinearLayout) row.findViewById(R.id.fare_2s_ll);

                    // All eight class containers are hidden first; each is shown below only when
                    // its "color_" value is "green".
                    fare_1A_ll.setVisibility(View.GONE);
                    fare_2A_ll.setVisibility(View.GONE);
                    fare_3A_ll.setVisibility(View.GONE);
                    fare_3e_ll.setVisibility(View.GONE);
                    fare_cc_ll.setVisibility(View.GONE);
                    fare_fc_ll.setVisibility(View.GONE);
                    fare_sl_ll.setVisibility(View.GONE);
                    fare_2s_ll.setVisibility(View.GONE);

                    // position is captured when the row is bound, so each button acts for the
                    // train of the position this row had at bind time.
                    Live_Status.setOnClickListener(new RowButtonListener(position));
                    route.setOnClickListener(new RowButtonListener(position));
                    seat_availability.setOnClickListener(new RowButtonListener(position));
                    current_availability.setOnClickListener(new RowButtonListener(position));

                    // The title joins the two values with " - "; for "stationname" Foo and
                    // "traincode" 12001 it reads "Foo - 12001".
                    trainname.setText(trains.get(position).get("stationname") + " - " + trains.get(position).get("traincode"));

                    if (trains.get(position).get("Mon").equals("green")) {
                        mon.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        mon.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Tue").equals("green")) {
                        tue.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        tue.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Wed").equals("green")) {
                        wed.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        wed.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Thu").equals("green")) {
                        thu.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        thu.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Fri").equals("green")) {
                        fri.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        fri.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Sat").equals("green")) {
                        sat.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        sat.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("Sun").equals("green")) {
                        sun.setBackgroundResource(R.drawable.ovel_red);

                    } else
                        sun.setBackgroundResource(R.drawable.ovel_green);

                    if (trains.get(position).get("color_1a").equals("green")) {
                        fare_1A_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_2a").equals("green")) {
                        fare_2A_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_3a").equals("green")) {
                        fare_3A_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_3e").equals("green")) {
                        fare_3e_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_cc").equals("green")) {
                        fare_cc_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_fc").equals("green")) {
                        fare_fc_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_sl").equals("green")) {
                        fare_sl_ll.setVisibility(View.VISIBLE);
                    }
                    if (trains.get(position).get("color_2s").equals("green")) {
                        fare_2s_ll.setVisibility(View.VISIBLE);
                    }


                    // Both panels are hidden and are not shown again in this branch, though the
                    // fare and detail texts below are still filled in.
                    fare_ll.setVisibility(View.GONE);
                    dts_ll.setVisibility(View.GONE);

                    // The eight fares are read here without checking the list's size. An entry
                    // with fewer than eight strings throws at this point, and since this catch
                    // block sits inside the outer try, the outer catch receives the exception.
                    final String or_f_1A = fares.get(position).get(0);
                    final String or_f_2A = fares.get(position).get(1);
                    final String or_f_3A = fares.get(position).get(2);
                    final String or_f_cc = fares.get(position).get(3);
                    final String or_f_fc = fares.get(position).get(4);
                    final String or_f_sl = fares.get(position).get(5);
                    final String or_f_2s = fares.get(position).get(6);
                    final String or_f_3e = fares.get(position).get(7);

                    fare_1A.setText(or_f_1A);
                    fare_2A.setText(or_f_2A);
                    fare_3A.setText(or_f_3A);
                    fare_3E.setText(or_f_3e);
                    fare_cc.setText(or_f_cc);
                    fare_fc.setText(or_f_fc);
                    fare_sl.setText(or_f_sl);
                    fare_2s.setText(or_f_2s);
                    speed.setText(trains.get(position).get("speed").concat(" Km/hr").trim());
                    dis.setText(trains.get(position).get("distance").concat(" Km").trim());
                    time.setText(trains.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

                    if (trains.get(position).get("pantry").equals("1")) {
                        newHolder.pantry.setImageResource(R.drawable.no_pantry);
                    } else
                        newHolder.pantry.setImageResource(R.drawable.pantry);


                    dep.setText(trains.get(position).get("departure"));
                    arr.setText(trains.get(position).get("arrivel"));
                    dep_code.setText(trains.get(position).get("dstcode"));
                    arr_code.setText(trains.get(position).get("srccode"));
                    // Returns the row early, so the shared binding at the bottom does not run for
                    // it.
                    return row;
                }
            } catch (Exception ex) {
                // binding failed: bind the row again, without click listeners
                ex.printStackTrace();
                // Reached when inflation or the creation of the holder throws, or when the inner
                // catch's own binding throws.
                holder.expandableLayout.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.down);

                // The header gets a listener whose onClick does nothing, so clicks on it neither
                // expand nor collapse this row.
                holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                final LinearLayout dts_ll = (LinearLayout) row.findViewById(R.id.dts_ll);
                final LinearLayout fare_ll = (LinearLayout) row.findViewById(R.id.fare_ll);


                final TextView trainname = (TextView) row.findViewById(R.id.trainname);
                final TextView mon = (TextView) row.findViewById(R.id.mon);
                final TextView tue = (TextView) row.findViewById(R.id.tue);
                final TextView wed = (TextView) row.findViewById(R.id.wed);
                final TextView thu = (TextView) row.findViewById(R.id.thu);
                final TextView fri = (TextView) row.findViewById(R.id.fri);
                final TextView sat = (TextView) row.findViewById(R.id.sat);
                final TextView sun = (TextView) row.findViewById(R.id.sun);
                final TextView dep = (TextView) row.findViewById(R.id.dep);
                final TextView arr = (TextView) row.findViewById(R.id.arr);
                final TextView arr_code = (TextView) row.findViewById(R.id.arr_code);
                final TextView dep_code = (TextView) row.findViewById(R.id.dep_code);

                final TextView Live_Status = (TextView) row.findViewById(R.id.Live_Status);
                final TextView route = (TextView) row.findViewById(R.id.route);
                final TextView seat_availability = (TextView) row.findViewById(R.id.seat_availablity);
                final TextView current_availability = (TextView) row.findViewById(R.id.current_availablity);
                final TextView fare_1A = (TextView) row.findViewById(R.id.fare_1A);
                final TextView fare_2A = (TextView) row.findViewById(R.id.fare_2A);
                final TextView fare_3A = (TextView) row.findViewById(R.id.fare_3a);
                final TextView fare_3E = (TextView) row.findViewById(R.id.fare_3e);
                final TextView fare_cc = (TextView) row.findViewById(R.id.fare_cc);
                final TextView fare_fc = (TextView) row.findViewById(R.id.fare_fc);
                final TextView fare_sl = (TextView) row.findViewById(R.id.fare_sl);
                final TextView fare_2s = (TextView) row.findViewById(R.id.fare_2s);
                final TextView speed = (TextView) row.findViewById(R.id.speed);
                final TextView dis = (TextView) row.findViewById(R.id.distance);
                final TextView time = (TextView) row.findViewById(R.id.time);

                final LinearLayout fare_1A_ll = (LinearLayout) row.findViewById(R.id.fare_1A_ll);
                final LinearLayout fare_2A_ll = (LinearLayout) row.findViewById(R.id.fare_2A_ll);
                final LinearLayout fare_3A_ll = (LinearLayout) row.findViewById(R.id.fare_3A_ll);
                final LinearLayout fare_3e_ll = (LinearLayout) row.findViewById(R.id.fare_3e_ll);
                final LinearLayout fare_cc_ll = (LinearLayout) row.findViewById(R.id.fare_cc_ll);
                final LinearLayout fare_fc_ll = (LinearLayout) row.findViewById(R.id.fare_fc_ll);
                final LinearLayout fare_sl_ll = (LinearLayout) row.findViewById(R.id.fare_sl_ll);
                final LinearLayout fare_2s_ll = (LinearLayout) row.findViewById(R.id.fare_2s_ll);


                // The same reset as on the other paths: every class container is hidden before the
                // "green" checks decide which ones to show.
                fare_1A_ll.setVisibility(View.GONE);
                fare_2A_ll.setVisibility(View.GONE);
                fare_3A_ll.setVisibility(View.GONE);
                fare_3e_ll.setVisibility(View.GONE);
                fare_cc_ll.setVisibility(View.GONE);
                fare_fc_ll.setVisibility(View.GONE);
                fare_sl_ll.setVisibility(View.GONE);
                fare_2s_ll.setVisibility(View.GONE);

                trainname.setText(trains.get(position).get("stationname") + " - " + trains.get(position).get("traincode"));

                // The day and "color_" values are compared by calling equals on the map's value,
                // so on this path each of those keys must be present.
                if (trains.get(position).get("Mon").equals("green")) {
                    mon.setBackgroundResource(R.drawable.ovel_green);

                } else
                    mon.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Tue").equals("green")) {
                    tue.setBackgroundResource(R.drawable.ovel_green);

                } else
                    tue.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Wed").equals("green")) {
                    wed.setBackgroundResource(R.drawable.ovel_green);

                } else
                    wed.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Thu").equals("green")) {
                    thu.setBackgroundResource(R.drawable.ovel_green);

                } else
                    thu.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Fri").equals("green")) {
                    fri.setBackgroundResource(R.drawable.ovel_green);

                } else
                    fri.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Sat").equals("green")) {
                    sat.setBackgroundResource(R.drawable.ovel_green);

                } else
                    sat.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("Sun").equals("green")) {
                    sun.setBackgroundResource(R.drawable.ovel_green);

                } else
                    sun.setBackgroundResource(R.drawable.ovel_red);

                if (trains.get(position).get("color_1a").equals("green")) {
                    fare_1A_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_2a").equals("green")) {
                    fare_2A_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_3a").equals("green")) {
                    fare_3A_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_3e").equals("green")) {
                    fare_3e_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_cc").equals("green")) {
                    fare_cc_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_fc").equals("green")) {
                    fare_fc_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_sl").equals("green")) {
                    fare_sl_ll.setVisibility(View.VISIBLE);
                }
                if (trains.get(position).get("color_2s").equals("green")) {
                    fare_2s_ll.setVisibility(View.VISIBLE);
                }

                // The fare and detail panels end hidden in this branch as well.
                fare_ll.setVisibility(View.GONE);
                dts_ll.setVisibility(View.GONE);

                final String or_f_1A = fares.get(position).get(0);
                final String or_f_2A = fares.get(position).get(1);
                final String or_f_3A = fares.get(position).get(2);
                final String or_f_cc = fares.get(position).get(3);
                final String or_f_fc = fares.get(position).get(4);
                final String or_f_sl = fares.get(position).get(5);
                final String or_f_2s = fares.get(position).get(6);
                final String or_f_3e = fares.get(position).get(7);

                fare_1A.setText(or_f_1A);
                fare_2A.setText(or_f_2A);
                fare_3A.setText(or_f_3A);
                fare_3E.setText(or_f_3e);
                fare_cc.setText(or_f_cc);
                fare_fc.setText(or_f_fc);
                fare_sl.setText(or_f_sl);
                fare_2s.setText(or_f_2s);
                speed.setText(trains.get(position).get("speed").concat(" Km/hr").trim());
                dis.setText(trains.get(position).get("distance").concat(" Km").trim());
                time.setText(trains.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

                // Shows the pantry drawable when "pantry" is "1" and no_pantry otherwise, the same
                // mapping as the shared path.
                if (trains.get(position).get("pantry").equals("1")) {
                    holder.pantry.setImageResource(R.drawable.pantry);
                } else
                    holder.pantry.setImageResource(R.drawable.no_pantry);


                dep.setText(trains.get(position).get("departure"));
                arr.setText(trains.get(position).get("arrivel"));
                dep_code.setText(trains.get(position).get("dstcode"));
                arr_code.setText(trains.get(position).get("srccode"));
                // This branch attaches no RowButtonListener to the four buttons.
                return row;
            }
        } else {
            // A recycled row is reused as it is; its tag already holds the RowHolder set when it
            // was inflated.
            row = convertView;
        }

        // bind a row whose holder is stored in its tag
        final RowHolder holder = (RowHolder) row.getTag();
        // A recycled row may have been left expanded while it showed another train, so each bind
        // collapses it and resets the arrow.
        holder.expandableLayout.setVisibility(View.GONE);
        holder.arrow.setImageResource(R.drawable.down);

        // A new listener is set on every bind and replaces the old one. It captures this holder,
        // so it toggles only this row's section.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.expandableLayout.getVisibility() == View.GONE) {
                    holder.expandableLayout.setVisibility(View.VISIBLE);
                    holder.arrow.setImageResource(R.drawable.up);
                } else if (holder.expandableLayout.getVisibility() == View.VISIBLE) {
                    holder.expandableLayout.setVisibility(View.GONE);
                    holder.arrow.setImageResource(R.drawable.down);
                }
            }
        });

        // Views outside the holder are looked up again on every bind.
        final LinearLayout dts_ll = (LinearLayout) row.findViewById(R.id.dts_ll);
        final LinearLayout fare_ll = (LinearLayout) row.findViewById(R.id.fare_ll);

        final TextView trainname = (TextView) row.findViewById(R.id.trainname);
        final TextView mon = (TextView) row.findViewById(R.id.mon);
        final TextView tue = (TextView) row.findViewById(R.id.tue);
        final TextView wed = (TextView) row.findViewById(R.id.wed);
        final TextView thu = (TextView) row.findViewById(R.id.thu);
        final TextView fri = (TextView) row.findViewById(R.id.fri);
        final TextView sat = (TextView) row.findViewById(R.id.sat);
        final TextView sun = (TextView) row.findViewById(R.id.sun);
        final TextView dep = (TextView) row.findViewById(R.id.dep);
        final TextView arr = (TextView) row.findViewById(R.id.arr);
        final TextView arr_code = (TextView) row.findViewById(R.id.arr_code);
        final TextView dep_code = (TextView) row.findViewById(R.id.dep_code);

        final TextView Live_Status = (TextView) row.findViewById(R.id.Live_Status);
        final TextView route = (TextView) row.findViewById(R.id.route);
        final TextView seat_availability = (TextView) row.findViewById(R.id.seat_availablity);
        final TextView current_availability = (TextView) row.findViewById(R.id.current_availablity);
        final TextView fare_1A = (TextView) row.findViewById(R.id.fare_1A);
        final TextView fare_2A = (TextView) row.findViewById(R.id.fare_2A);
        final TextView fare_3A = (TextView) row.findViewById(R.id.fare_3a);
        final TextView fare_3E = (TextView) row.findViewById(R.id.fare_3e);
        final TextView fare_cc = (TextView) row.findViewById(R.id.fare_cc);
        final TextView fare_fc = (TextView) row.findViewById(R.id.fare_fc);
        final TextView fare_sl = (TextView) row.findViewById(R.id.fare_sl);
        final TextView fare_2s = (TextView) row.findViewById(R.id.fare_2s);
        final TextView speed = (TextView) row.findViewById(R.id.speed);
        final TextView dis = (TextView) row.findViewById(R.id.distance);
        final TextView time = (TextView) row.findViewById(R.id.time);

        final LinearLayout fare_1A_ll = (LinearLayout) row.findViewById(R.id.fare_1A_ll);
        final LinearLayout fare_2A_ll = (LinearLayout) row.findViewById(R.id.fare_2A_ll);
        final LinearLayout fare_3A_ll = (LinearLayout) row.findViewById(R.id.fare_3A_ll);
        final LinearLayout fare_3e_ll = (LinearLayout) row.findViewById(R.id.fare_3e_ll);
        final LinearLayout fare_cc_ll = (LinearLayout) row.findViewById(R.id.fare_cc_ll);
        final LinearLayout fare_fc_ll = (LinearLayout) row.findViewById(R.id.fare_fc_ll);
        final LinearLayout fare_sl_ll = (LinearLayout) row.findViewById(R.id.fare_sl_ll);
        final LinearLayout fare_2s_ll = (LinearLayout) row.findViewById(R.id.fare_2s_ll);

        // The reset comes before the checks below because a recycled row may still show the
        // classes of the train it displayed before.
        fare_1A_ll.setVisibility(View.GONE);
        fare_2A_ll.setVisibility(View.GONE);
        fare_3A_ll.setVisibility(View.GONE);
        fare_3e_ll.setVisibility(View.GONE);
        fare_cc_ll.setVisibility(View.GONE);
        fare_fc_ll.setVisibility(View.GONE);
        fare_sl_ll.setVisibility(View.GONE);
        fare_2s_ll.setVisibility(View.GONE);

        // The row's buttons act for the train now bound to it.
        Live_Status.setOnClickListener(new RowButtonListener(position));
        route.setOnClickListener(new RowButtonListener(position));
        seat_availability.setOnClickListener(new RowButtonListener(position));
        current_availability.setOnClickListener(new RowButtonListener(position));

        trainname.setText(trains.get(position).get("stationname") + " - " + trains.get(position).get("traincode"));

        // A day is painted ovel_green when its value is "green" and ovel_red for any other value;
        // "Mon"="green" and "Tue"="no" give a green Monday and a red Tuesday. The seven day keys
        // must be present, since equals is called on the value.
        if (trains.get(position).get("Mon").equals("green")) {
            mon.setBackgroundResource(R.drawable.ovel_green);

        } else
            mon.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Tue").equals("green")) {
            tue.setBackgroundResource(R.drawable.ovel_green);

        } else
            tue.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Wed").equals("green")) {
            wed.setBackgroundResource(R.drawable.ovel_green);

        } else
            wed.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Thu").equals("green")) {
            thu.setBackgroundResource(R.drawable.ovel_green);

        } else
            thu.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Fri").equals("green")) {
            fri.setBackgroundResource(R.drawable.ovel_green);

        } else
            fri.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Sat").equals("green")) {
            sat.setBackgroundResource(R.drawable.ovel_green);

        } else
            sat.setBackgroundResource(R.drawable.ovel_red);

        if (trains.get(position).get("Sun").equals("green")) {
            sun.setBackgroundResource(R.drawable.ovel_green);

        } else
            sun.setBackgroundResource(R.drawable.ovel_red);

        // Calling equals on the constant makes a missing "color_" key count as not green, so that
        // class stays hidden instead of throwing.
        if ("green".equals(trains.get(position).get("color_1a"))) {
            fare_1A_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_2a"))) {
            fare_2A_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_3a"))) {
            fare_3A_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_3e"))) {
            fare_3e_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_cc"))) {
            fare_cc_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_fc"))) {
            fare_fc_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_sl"))) {
            fare_sl_ll.setVisibility(View.VISIBLE);
        }
        if ("green".equals(trains.get(position).get("color_2s"))) {
            fare_2s_ll.setVisibility(View.VISIBLE);
        }

        // Because && binds tighter than ||, this reads as: size()==0, or null, or (isEmpty() and
        // the four details all ""). An empty fares entry stops at the first test and hides both
        // panels. Any entry that is not empty fails all three tests and takes the else branch.
        if (fares.get(position).size() == 0 || fares.get(position) == null || fares.get(position).isEmpty()
                && trains.get(position).get("speed").equals("")
                && trains.get(position).get("distance").equals("")
                && trains.get(position).get("time").equals("")
                && trains.get(position).get("pantry").equals("")) {
            fare_ll.setVisibility(View.GONE);
            dts_ll.setVisibility(View.GONE);
        } else {
            // Fares are read only when the list has them.
            final String or_f_1A = fares.get(position).get(0);
            final String or_f_2A = fares.get(position).get(1);
            final String or_f_3A = fares.get(position).get(2);
            final String or_f_cc = fares.get(position).get(3);
            final String or_f_fc = fares.get(position).get(4);
            final String or_f_sl = fares.get(position).get(5);
            final String or_f_2s = fares.get(position).get(6);
            final String or_f_3e = fares.get(position).get(7);

            fare_1A.setText(or_f_1A);
            fare_2A.setText(or_f_2A);
            fare_3A.setText(or_f_3A);
            fare_3E.setText(or_f_3e);
            fare_cc.setText(or_f_cc);
            fare_fc.setText(or_f_fc);
            fare_sl.setText(or_f_sl);
            fare_2s.setText(or_f_2s);
        }
        // The unit is appended before trim, so an empty value still shows the unit: "" becomes
        // "Km/hr" and "110" becomes "110 Km/hr". The "speed", "distance" and "time" keys must be
        // present, since concat and replace are called on their values.
        speed.setText(trains.get(position).get("speed").concat(" Km/hr").trim());
        dis.setText(trains.get(position).get("distance").concat(" Km").trim());
        // Every "." becomes ":" before the suffix is added, so "5.30" is shown as "5:30 Hrs".
        time.setText(trains.get(position).get("time").replace(".", ":").concat(" Hrs").trim());

        // A "pantry" value of "1" shows the pantry drawable; any other value, "" included, shows
        // no_pantry.
        if (trains.get(position).get("pantry").equals("1")) {
            holder.pantry.setImageResource(R.drawable.pantry);
        } else
            holder.pantry.setImageResource(R.drawable.no_pantry);


        // A missing key yields null, which a TextView shows as empty text.
        dep.setText(trains.get(position).get("departure"));
        arr.setText(trains.get(position).get("arrivel"));
        dep_code.setText(trains.get(position).get("dstcode"));
        arr_code.setText(trains.get(position).get("srccode"));
        // The returned row is either the recycled view or the freshly inflated one, and in both
        // cases it holds its RowHolder in its tag.
        return row;
    }

    /**
     * A row's buttons: live status, route ("stationname-traincode" under "traincode"), and seat or
     * current availability through the quota picker, with the row's journey written to the prefs.
     */
    class RowButtonListener implements View.OnClickListener {
        /**
         * Fixed when the row is bound. The listener reads trains.get(position) only at click time,
         * so it sees whatever the list holds at that index then.
         */
        private final int position;

        /**
         * A new instance is made for each button on each bind, so rebinding a recycled row
         * replaces the position its buttons act for.
         */
        RowButtonListener(int position) {
            this.position = position;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // The clicked view's id chooses the action; any id other than Live_Status and route
            // falls into the availability branch.
            if (v.getId() == R.id.Live_Status) {
                // Passes the train code to the live status screen as the "src" extra rather than
                // through the preferences.
                Intent intent = new Intent(context, LiveStatusResult.class);
                intent.putExtra("src", trains.get(position).get("traincode"));
                context.startActivity(intent);
            } else if (v.getId() == R.id.route) {
                // Stores the title and code joined by "-" with no spaces; Foo and 12001 give
                // "Foo-12001". commit() writes synchronously, so the value is saved before the
                // route screen starts.
                prefs.edit().putString("traincode", trains.get(position).get("stationname") + "-" + trains.get(position).get("traincode")).commit();
                context.startActivity(new Intent(context, RouteResult.class));
            } else {
                // Any exception in this block is swallowed without logging, so a failed write or a
                // failed dialog shows nothing to the user.
                try {
                    // Each key gets its own edit and commit, a synchronous write per key, and
                    // every write finishes before the dialog is shown.
                    prefs.edit().putString("srccode", trains.get(position).get("srccode")).commit();
                    prefs.edit().putString("dstcode", trains.get(position).get("dstcode")).commit();
                    prefs.edit().putString("traincode", trains.get(position).get("traincode")).commit();
                    prefs.edit().putString("trainname", trains.get(position).get("stationname")).commit();
                    // The "day" preference takes its value from the map's "date" key.
                    prefs.edit().putString("day", trains.get(position).get("date")).commit();
                    prefs.edit().putString("month", trains.get(position).get("month")).commit();
                    prefs.edit().putString("year", trains.get(position).get("year")).commit();
                    // From this adapter, "withclass" is always written as "no".
                    prefs.edit().putString("withclass", "no").commit();
                    // Only the seat_availablity button writes "seat"; current_availablity, and any
                    // other id that reaches this branch, writes "current".
                    prefs.edit().putString("tag", v.getId() == R.id.seat_availablity ? "seat" : "current").commit();
                    // Shown through the fragment manager passed to the constructor, under the tag
                    // "Sample Fragment".
                    QuotaSelectDialog.newInstance(context).show(fragmentManager, "Sample Fragment");
                } catch (Exception ex) {
                }
            }
        }
    }
}

/*
 * Adapts a list of string maps to RecyclerView rows, one timetable_row view per map.
 * onCreateViewHolder and onBindViewHolder delegate to typed helpers. Those helpers create or cast
 * to TimeTableViewHolder, whose constructor looks up the seven text views and the timeline view
 * once per row view. Binding then copies seven map values into those views by fixed key.
 */
package myapps.com.livetranistatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.HashMap;
import java.util.List;

public class TimeTableAdapter extends RecyclerView.Adapter {

	 /**
	  * Set in the constructor from the activity, then replaced in createTimeTableViewHolder by an
	  * inflater from the parent's context.
	  */
	 private LayoutInflater inflater;
	 private Context context;

    List<HashMap<String, String>> items;
    Activity activity;
    SharedPreferences preferences;

    public TimeTableAdapter(Activity context, List<HashMap<String, String>> items) {
    	// Exceptions are printed and swallowed, so a failed lookup leaves the later fields unset.
    	try{
    		this.items=items;
		this.activity = context;
		this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		preferences = this.activity.getSharedPreferences(
				"digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
		
		
		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	
  public TimeTableViewHolder createTimeTableViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        inflater = LayoutInflater.from(context);

        // Passing the parent with attachToRoot false applies the RecyclerView's layout params but
        // leaves attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.timetable_row, parent, false);
      
        return new TimeTableViewHolder(view, viewType);
    }

   
    public void bindViewHolder(TimeTableViewHolder holder, int position) {

    	
    	
    	// The map keys must match the ones the data producer uses. A missing key yields null for
    	// that view.
    	holder.stationView.setText(items.get(position).get("station"));
    	holder.arrivalView.setText(items.get(position).get("arrival"));
    	holder.departureView.setText(items.get(position).get("departure"));
    	holder.haltView.setText(items.get(position).get("halt"));
    	holder.distanceView.setText(items.get(position).get("distance"));
    	holder.platformView.setText(items.get(position).get("platform"));
    	holder.dayView.setText(items.get(position).get("day"));
    	holder.timeline.setTimelineType(1);
    	holder.timeline.setTimelineAlignment(0);
    	    	
        }

        @Override
        public int getItemCount() {
        	
            // The row count follows the caller's list directly. A caller that changes the list has
            // to notify the adapter itself.
            return items.size();
           
        }

       

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only ever returns TimeTableViewHolder
			// instances.
			bindViewHolder((TimeTableViewHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createTimeTableViewHolder(parent, viewType);
		}
		
		
		 /**
		  * Caches the row's child views so binding does not repeat findViewById for each item.
		  */
		 public class TimeTableViewHolder extends RecyclerView.ViewHolder  {

		        TextView stationView,arrivalView,departureView,haltView,distanceView,platformView,dayView;
		        com.alorma.timeline.c timeline;
		        

		        public TimeTableViewHolder(View itemView,
		        		int viewType) {
		            super(itemView);
		            
		            	
		        	stationView=(TextView)itemView.findViewById(R.id.station);
		        	arrivalView=(TextView)itemView.findViewById(R.id.arr);
		        	departureView=(TextView)itemView.findViewById(R.id.dep);
		        	haltView=(TextView)itemView.findViewById(R.id.halt);
		        	distanceView=(TextView)itemView.findViewById(R.id.dist);
		        	platformView=(TextView)itemView.findViewById(R.id.platform);
		        	dayView=(TextView)itemView.findViewById(R.id.day);
		        	timeline=(com.alorma.timeline.c)itemView.findViewById(R.id.timeline);
				}

		     	
		        
		 }

	
    
}

/*
 * Shows a fixed menu of feature titles and opens the matching screen when one is tapped.
 * onActivityCreated fills MenuAdapter with 19 entries in a set order. onListItemClick maps each
 * tapped position to a target by that same order, so the two sequences must stay aligned when
 * entries are added or moved. Position 18 opens an external store page through a view intent
 * instead of an app activity.
 */
package myapps.com.livetranistatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

public class TrainMenuFragment extends ListFragment {

	/**
	 * Overwritten on each click. It only matters between the switch and the startActivity call
	 * below.
	 */
	Intent selectedIntent;
	SharedPreferences preferences;

	/**
	 * Each position is the index of an entry added in onActivityCreated. For example, 0 is the
	 * time table entry and 10 is the cancelled-trains entry.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		switch (position) {

		case 0:
			// The intents are built with the application context but started through the fragment,
			// so they launch from the host activity.
			selectedIntent = new Intent(getActivity().getApplicationContext(),TimeTable_Activity.class);
			
			break;
		case 1:
			selectedIntent = new Intent(getActivity().getApplicationContext(),LiveStatus.class);
			break;
		case 2:
			selectedIntent = new Intent(getActivity().getApplicationContext(),PnrStatus.class);

			break;

		case 3:
			selectedIntent = new Intent(getActivity().getApplicationContext(),TrainFare.class);

			break;
		case 4:
			selectedIntent = new Intent(getActivity().getApplicationContext(),FindTrain.class);

			break;
		case 5:
			selectedIntent = new Intent(getActivity().getApplicationContext(),SeatAvailablity.class);

			break;
		case 6:
			selectedIntent = new Intent(getActivity().getApplicationContext(),RouteSchedule.class);

			break;
		case 7:
			selectedIntent = new Intent(getActivity().getApplicationContext(),StationStatus.class);

			break;

		case 8:
			selectedIntent = new Intent(getActivity().getApplicationContext(),PlatformEnquiry.class);
			break;

		case 9:
			selectedIntent = new Intent(getActivity().getApplicationContext(),CoachLocator.class);
			break;

		case 10:
			selectedIntent = new Intent(getActivity().getApplicationContext(),Traincancelled_pager.class);
			break;
			
		case 11:
			selectedIntent = new Intent(getActivity().getApplicationContext(),TrainRescheduled.class);
			break;

			
		case 12:
			selectedIntent = new Intent(getActivity().getApplicationContext(),TrainDiverted.class);
			break;
			
		case 13:
			selectedIntent = new Intent(getActivity().getApplicationContext(),SeatMap.class);
			break;
		case 14:
			selectedIntent = new Intent(getActivity().getApplicationContext(),RefundBookTicket.class);
			break;
		case 15:
			selectedIntent = new Intent(getActivity().getApplicationContext(),MealCharge.class);
			break;
			
		case 16:
			selectedIntent = new Intent(getActivity().getApplicationContext(),AlarmActivity.class);
			break;
		case 17:
			selectedIntent = new Intent(getActivity().getApplicationContext(),RailBudget.class);
			break;
		case 18:
			// Returns early so that the shared startActivity(selectedIntent) below does not run
			// for this entry.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.indian.railways.pnr"));
			startActivity(intent);
			super.onListItemClick(l, v, position, id);
			return;
		// Positions beyond 18 start nothing.
		default:
			super.onListItemClick(l, v, position, id);
			return;
		}
		startActivity(selectedIntent);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Holds just the title text that MenuAdapter.getView displays.
	 */
	private class MenuEntry {

		public String title;

		public MenuEntry( String title) {

			this.title = title;

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Opens the same preference file that onCreateView already opened, which runs earlier in
		// the lifecycle.
		preferences = getActivity().getSharedPreferences("DailySoapShedule",
				Context.MODE_PRIVATE);
		
		
		// Entries are added one by one, and their order sets the positions the click switch relies
		// on.
		MenuAdapter adapter = new MenuAdapter(getActivity());


		adapter.add(new MenuEntry(getResources().getString(R.string.time_table1)));
		
			adapter.add(new MenuEntry(getResources().getString(R.string.live_status1)));
			adapter.add(new MenuEntry(getResources().getString(R.string.pnr_status1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.fare_enquiry1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.search_trains1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.seat_availability1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.route_schedule1)));
			adapter.add(new MenuEntry(getResources().getString(R.string.station_status1)));
	
		adapter.add(new MenuEntry(getResources().getString(R.string.platform_location1)));
	    adapter.add(new MenuEntry(getResources().getString(R.string.coach_locator1)));
	 	adapter.add(new MenuEntry(getResources().getString(R.string.train_cancelled1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.train_rescheduled1)));
			adapter.add(new MenuEntry(getResources().getString(R.string.train_diverted1)));
		
		adapter.add(new MenuEntry(getResources().getString(R.string.seat_map1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.refund_rules1)));

		adapter.add(new MenuEntry(getResources().getString(R.string.meal_charges1)));
		adapter.add(new MenuEntry(getResources().getString(R.string.text_set_alarm)));
		adapter.add(new MenuEntry(getResources().getString(R.string.rail_budget1)));
		// The nineteenth entry, at position 18, which the switch handles as the store link.
		adapter.add(new MenuEntry(getResources().getString(R.string.rate_us1)));
		setListAdapter(adapter);
		


	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 preferences = getActivity().getSharedPreferences("DailySoapShedule",
				 Context.MODE_PRIVATE);
		// Inflated with a null root, so layout attributes on the XML root get no parent to apply
		// them against.
		return inflater.inflate(
				R.layout.list, null);
	}

	public class MenuAdapter extends ArrayAdapter<MenuEntry> {

		public MenuAdapter(Context context) {

			// Resource id 0 is passed because getView always inflates R.layout.row itself.
			super(context, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its inflated layout, and only the title text is replaced below.
			if (convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(

				R.layout.row, null);

			}

			((TextView) convertView.findViewById(R.id.row_title))
					.setText(getItem(position).title);

			return convertView;

		}

	}
	

}

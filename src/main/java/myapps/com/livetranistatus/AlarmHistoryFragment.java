/*
 * Shows the stored alarms in a list on a tab. The adapter is filled from the database when the
 * view is created and refilled each time the tab becomes visible, so alarms set elsewhere appear
 * without recreating the fragment.
 */
package myapps.com.livetranistatus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import digitalapp.livetranistatus.whereismytrain.R;

public class AlarmHistoryFragment extends Fragment {

    AlarmHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alarmhistory_fragment_tab2, container, false);
        ListView lvAlarmHistory = (ListView) rootView.findViewById(R.id.alarm_history_lv);

        AlarmDatabaseHelper alarmDatabaseHelper = new AlarmDatabaseHelper(getActivity());
        adapter = new AlarmHistoryAdapter(getActivity(), alarmDatabaseHelper.getAllAlarms());
        lvAlarmHistory.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, while adapter is still null. The
        // refresh is skipped then, and the initial load in onCreateView covers it.
        if (isVisibleToUser && adapter != null) {
            AlarmDatabaseHelper alarmDatabaseHelper = new AlarmDatabaseHelper(getActivity());
            adapter.updateAlarms(alarmDatabaseHelper.getAllAlarms());
            System.out.println("--:Fragment Visible:--");
        }
    }
}

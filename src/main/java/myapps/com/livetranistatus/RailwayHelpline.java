/*
 * Shows the helpline strings from resources in a plain list, reusing the timetable layout with its
 * progress bar hidden. A tap opens the dialler on the text after the entry's last '-'.
 */
package myapps.com.livetranistatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import digitalapp.livetranistatus.whereismytrain.R;

/**
 * Lists the railway helpline numbers ("NAME - NUMBER"). Tapping one opens the dialler with its number.
 */
public class RailwayHelpline extends BaseActivity {

    String[] helplines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainschedule);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.railway_helpline));
        // Nothing loads on this screen, so the layout's spinner is hidden at once.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        helplines = getResources().getStringArray(R.array.railway_helplines);
        ListView helplineList = (ListView) findViewById(R.id.list);
        helplineList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, helplines));
        helplineList.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // "NAME - 12345" gives "12345". ACTION_DIAL only fills in the dialler and places no
            // call, so no call permission is needed.
            String number = helplines[position].substring(helplines[position].lastIndexOf("-") + 1).trim();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        }
    }
}

/*
 * Shows the passengers stored in shared preferences as a checkable list and sends the checked ones
 * on to the booking result screen. Each passenger is a string under key "passengerN", which
 * ListCodec.decode turns into a list of fields: index 0 is the number N, and indices 1 to 3 are
 * name, age and gender. onCreate builds the PassengerAdapter from these entries, and onResume
 * reloads them so that passengers added on the add screen appear. The adapter's selected list is
 * the state shared by the row checkboxes, the delete dialog and ProceedClickListener.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

import myapps.com.livetranistatus.data.local.ListCodec;

public class SelectPessenger extends BaseActivity{

    /**
     * Created in onCreate and reused by onResume and the proceed button; if onCreate threw before
     * creating it, the later calls fail inside their own catch blocks.
     */
    PassengerAdapter passengerAdapter;
    /**
     * This is the same preferences file the adapter deletes passenger keys from.
     */
    SharedPreferences prefs;

    class ProceedClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Nothing happens unless at least one row is ticked.
            if(passengerAdapter.getSelected().size()!=0)
            {
                Intent intent = new Intent(SelectPessenger.this, BookTicketResult.class);
                Bundle bundle = new Bundle();
                // The list is passed as a Serializable under key "pessenger", inside a Bundle
                // stored as extra "BUNDLE". ArrayList of ArrayList of String is serializable.
                bundle.putSerializable("pessenger", passengerAdapter.getSelected());
                intent.putExtra("BUNDLE", bundle);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pessenger);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

        ListView listView = (ListView) findViewById(R.id.list);
        try {

            // passenger_count is the highest passenger number written. It is not lowered on
            // delete, so with count 3 and "passenger2" deleted, keys 1 and 3 are read. A count of
            // 0 gives an empty list.
            int count = prefs.getInt("passenger_count", 0);
            List<ArrayList<String>> passengers=new ArrayList<>();
            // Stored passengers are read from keys "passenger1" up to "passenger"+count; the key of a
            // deleted passenger is skipped.
            for(int i=1;i<=count;i++)
                if(prefs.contains("passenger"+i))
                passengers.add(  ListCodec.decode(prefs.getString("passenger"+i,"") ) );
            // The adapter copies the list into its own list, so later changes go through
            // setPassengers.
            passengerAdapter = new PassengerAdapter(SelectPessenger.this, passengers);
            listView.setAdapter(passengerAdapter);
        }catch(Exception e){}

        com.gc.materialdesign.views.ButtonRectangle submit = (com.gc.materialdesign.views.ButtonRectangle) findViewById(R.id.submit);
        submit.setOnClickListener(new ProceedClickListener());

    }
    /**
     * Opens the add-passenger screen; the new entry appears when onResume reloads the list on
     * return.
     */
    public void submit(View view)//Add
    {
         Intent add =new Intent(SelectPessenger.this,AddPessanger.class);
        startActivity(add);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {

        // Reloads exactly as onCreate does, so additions and deletions made elsewhere show up.
        int count = prefs.getInt("passenger_count", 0);
        List<ArrayList<String>> passengers=new ArrayList<>();
        for(int i=1;i<=count;i++)
            if(prefs.contains("passenger"+i))
            passengers.add( ListCodec.decode(prefs.getString("passenger"+i,"") ) );
         // selected is kept across the reload. Because ArrayList.equals compares elements, a
         // freshly decoded passenger equal to a ticked one is still found by contains, and its
         // tick survives.
         passengerAdapter.setPassengers(passengers);}catch (Exception e){}
    }

    /**
     * Binds each decoded passenger to a row. It keeps the ticked passengers in selected, and
     * handles deletion through a confirmation dialog that edits preferences, selected and the row
     * list in a fixed order.
     */
    public class PassengerAdapter extends BaseAdapter
    {

        Context context;
        List<ArrayList<String>> passengers = new ArrayList<>();
        /**
         * Ticked passengers, matched by content rather than identity, since contains and remove
         * use ArrayList.equals.
         */
        ArrayList<ArrayList<String>> selected = new ArrayList<>();
        SharedPreferences prefs;
        LayoutInflater inflater;

        public PassengerAdapter(Context context, List<ArrayList<String>> passengers)
        {
            try {
                this.passengers.addAll(passengers);
                this.context = context;
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.prefs = this.context.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        public ArrayList<ArrayList<String >> getSelected()
        {
            return selected;
        }

        public void setPassengers(List<ArrayList<String>> passengers)
        {
            // Removing all of its own elements empties the list before the new contents are added.
            this.passengers.removeAll(this.passengers);
            this.passengers.addAll(passengers);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the passenger; nothing in this class reads items
            // through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            if (view == null) {
                try {
                    // Inflated without a parent, so a recycled row is reused and only its contents
                    // and listeners are rebound.
                    view = inflater.inflate(R.layout.select_pessenger_rowitem, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            TextView name = (TextView) view.findViewById(R.id.name);
            TextView age = (TextView) view.findViewById(R.id.age);
            TextView gender = (TextView) view.findViewById(R.id.gender);
            ImageView cross = (ImageView) view.findViewById(R.id.cross);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.chk);
            // The tick is set from selected before the row's listener is attached, so binding
            // (also of a recycled view) changes no selection; position then refers to this row.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selected.contains(passengers.get(position)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // remove drops the first element equal to this passenger.
                    if(isChecked)
                        selected.add(passengers.get(position));
                    else
                        selected.remove(passengers.get(position));


                }
            });


            // The cross icon asks for confirmation before the passenger is deleted.
            cross.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("ResourceType")
                public void onClick(View view)
                {
                    AlertDialog.Builder builder;

                    // The Material alert theme is applied only from Lollipop on; older devices get
                    // the builder's default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        builder = new AlertDialog.Builder(SelectPessenger.this, android.R.style.Theme_Material_Dialog_Alert);
                    }
                    else
                    {
                        builder = new AlertDialog.Builder(SelectPessenger.this);
                    }
                    builder.setTitle(getResources().getString(R.string.delete_passenger))
                            .setMessage(getResources().getString(R.string.msg_delete_passenger))
                            .setPositiveButton(android.R.string.yes, new DeleteOnClickListener())
                            .setNegativeButton(android.R.string.no, new CancelOnClickListener())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

                class DeleteOnClickListener implements DialogInterface.OnClickListener
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Index 0 is the passenger's number, the N of its key "passengerN".
                        prefs.edit().remove("passenger" + passengers.get(position).get(0)).commit();
                        // The key is removed before the row is, because it is built from this
                        // row's field 0. The passenger is also dropped from selected so a deleted
                        // entry is not sent on by the proceed button.
                        selected.remove(passengers.get(position));
                        // remove(int) removes by index; later rows shift down and are rebound by
                        // notifyDataSetChanged.
                        passengers.remove(position);
                        notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                }

                class CancelOnClickListener implements DialogInterface.OnClickListener
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }



            });
            // Fields 1 to 3 fill the row; field 0 is used only for the preference key.
            name.setText(passengers.get(position).get(1));
            age.setText(passengers.get(position).get(2));
            gender.setText(passengers.get(position).get(3));

            return view;
        }
    }



}

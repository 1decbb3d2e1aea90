/*
 * Shows a dialog where the user picks a travel class and a quota, saves both choices in shared
 * preferences, and opens a seat query screen. newInstance passes the class list in through the
 * fragment arguments. onCreateView binds that list to the class spinner and loads the quota code
 * array. The confirm listener then reads both spinners when the button is pressed. A "tag"
 * preference chooses which result activity starts, and prefs, classList and quotaValues must be
 * set by onCreateView before either click handler runs.
 */
package myapps.com.livetranistatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ClassSelectDialog extends DialogFragment {
    Spinner classSpinner,quotaSpinner;
    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call.
     */
    static Context appContext ;
    ArrayList<String> classList;
    SharedPreferences prefs;
    String[] quotaValues;
    /**
     * Stores the list in the argument bundle under "cl_array" so onCreateView can read it back
     * after the fragment is created.
     */
    static ClassSelectDialog newInstance(Context c,ArrayList<String> classarray){
        ClassSelectDialog frag = new ClassSelectDialog();
        appContext = c;
        Bundle args = new Bundle();
        args.putStringArrayList("cl_array",classarray);
        frag.setArguments(args);
        return frag;
    }
    @Override
    @SuppressLint("ResourceType")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View v = inflater.inflate(R.layout.popup_seat, container, false);
        try{
            classList = getArguments().getStringArrayList("cl_array");
            prefs = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
            ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);
            classSpinner = (Spinner) v.findViewById(R.id.spinnerclass);
            // The spinner shows the caller's class strings as they are, and the confirm handler
            // maps these exact labels to codes.
            ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, classList);
            classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classSpinner.setAdapter(classAdapter);
            classSpinner.setSelection(0);
            quotaSpinner = (Spinner) v.findViewById(R.id.spinnerquata);
            quotaSpinner.setSelection(0);
            Button get = (Button)v.findViewById(R.id.seatget);
            // The confirm handler indexes this array by the quota spinner's position, so its
            // entries must follow the spinner's entry order.
            quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);
            cancel.setOnClickListener(new CancelClickListener());
            get.setOnClickListener(new ConfirmClickListener());
        }catch (Exception e){}
        return v;
    }
    class CancelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
    class ConfirmClickListener
            implements  View.OnClickListener{
        public void onClick(View v){
            Intent intent = null;
            // Only the "seat" tag sends the class list on to SeatQueryResult. Any other value,
            // including a missing tag read as "", opens CurrentSeatQueryResult.
            if(prefs.getString("tag","").equals("seat")){
                intent = new Intent(getActivity(), SeatQueryResult.class);
                intent.putStringArrayListExtra("class_array",classList);
            }else{
                intent = new Intent(getActivity(), CurrentSeatQueryResult.class);
            }

            String selectedClass = classSpinner.getSelectedItem().toString();
            // Labels are matched ignoring case, and any label not listed keeps the default "2S".
            // For example, "Sleeper Class" gives "SL" and an unknown label stores "2S".
            String classCode = "2S";
            if(selectedClass.equalsIgnoreCase("FIRST AC"))  classCode ="1A";
            else if(selectedClass.equalsIgnoreCase("SECOND AC"))  classCode ="2A";
            else if(selectedClass.equalsIgnoreCase("THIRD AC"))  classCode ="3A";
            else if(selectedClass.equalsIgnoreCase("3 AC ECONOMY"))  classCode ="3E";
            else if(selectedClass.equalsIgnoreCase("AC CHAIR CAR"))  classCode ="CC";
            else if(selectedClass.equalsIgnoreCase("FIRST CLASS"))  classCode ="FC";
            else if(selectedClass.equalsIgnoreCase("SLEEPER CLASS"))  classCode ="SL";
            // commit writes synchronously, so both values are stored before the next activity is
            // started.
            prefs.edit().putString("classopt", classCode).commit();
            // The stored quota code comes from the spinner's position, for example position 2
            // stores quotaValues[2].
            prefs.edit().putString("quata", quotaValues[quotaSpinner.getSelectedItemPosition()]).commit();
            startActivity(intent);
            dismiss();
        }
    }
}

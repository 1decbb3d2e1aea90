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
    static Context appContext ;
    ArrayList<String> classList;
    SharedPreferences prefs;
    String[] quotaValues;
    /**
     * The context is kept in a static field, so the latest call wins for every instance; the class
     * list travels in the arguments bundle under "cl_array".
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
        // Any failure here is swallowed, so the dialog can still show with spinners or listeners
        // left unset.
        try{
            classList = getArguments().getStringArrayList("cl_array");
            // Must use the same preference file name as the readers of "tag", "classopt" and
            // "quata".
            prefs = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", android.content.Context.MODE_PRIVATE);
            ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);
            classSpinner = (Spinner) v.findViewById(R.id.spinnerclass);
            ArrayAdapter<String> c_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, classList);
            c_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classSpinner.setAdapter(c_adapter);
            classSpinner.setSelection(0);
            quotaSpinner = (Spinner) v.findViewById(R.id.spinnerquata);
            quotaSpinner.setSelection(0);
            Button get = (Button)v.findViewById(R.id.seatget);
            // Read by spinner position, so this array must line up one to one with the quota
            // spinner's entries.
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
            Intent pass_intent = null;
            // Only the exact value "seat" routes to SeatQueryResult and passes the class list;
            // anything else, including a missing tag, goes to CurrentSeatQueryResult.
            if(prefs.getString("tag","").equals("seat")){
                pass_intent = new Intent(getActivity(), SeatQueryResult.class);
                pass_intent.putStringArrayListExtra("class_array",classList);
            }else{
                pass_intent = new Intent(getActivity(), CurrentSeatQueryResult.class);
            }

            String getvalue = classSpinner.getSelectedItem().toString();
            // Any label not matched below falls back to "2S"; matching ignores case but needs the
            // exact wording.
            String class_opt = "2S";
            if(getvalue.equalsIgnoreCase("FIRST AC"))  class_opt ="1A";
            else if(getvalue.equalsIgnoreCase("SECOND AC"))  class_opt ="2A";
            else if(getvalue.equalsIgnoreCase("THIRD AC"))  class_opt ="3A";
            else if(getvalue.equalsIgnoreCase("3 AC ECONOMY"))  class_opt ="3E";
            else if(getvalue.equalsIgnoreCase("AC CHAIR CAR"))  class_opt ="CC";
            else if(getvalue.equalsIgnoreCase("FIRST CLASS"))  class_opt ="FC";
            else if(getvalue.equalsIgnoreCase("SLEEPER CLASS"))  class_opt ="SL";
            // commit() writes synchronously, so both values are stored before the next screen
            // starts and reads them.
            prefs.edit().putString("classopt", class_opt).commit();
            prefs.edit().putString("quata", quotaValues[quotaSpinner.getSelectedItemPosition()]).commit();
            startActivity(pass_intent);
            dismiss();
        }
    }
}

/*
 * Shows a dialog that picks only a quota, saves its code to shared preferences under "quata", and
 * opens the seat result screen chosen by the stored "tag". Unlike ClassSelectDialog it takes no
 * arguments, so no class list is passed on to the next screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import digitalapp.livetranistatus.whereismytrain.R;

@SuppressLint("NewApi")
public class QuotaSelectDialog extends DialogFragment {
    Spinner  quotaSpinner;
    static Context appContext ;
    SharedPreferences prefs;
    String[] quotaValues;
    static QuotaSelectDialog newInstance(Context c){
        QuotaSelectDialog frag = new QuotaSelectDialog();
        appContext = c;
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Inflates popup_seat_withclass, whose cancel_btn, spinnerquata and seatget ids are looked
        // up below.
        View v = inflater.inflate(R.layout.popup_seat_withclass, container, false);
        try{
            prefs = getActivity().getSharedPreferences("digitalapp.livetranistatus.whereismytrain", Context.MODE_PRIVATE);
            ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);
            quotaSpinner = (Spinner) v.findViewById(R.id.spinnerquata);
            quotaSpinner.setSelection(0);
            Button get = (Button)v.findViewById(R.id.seatget);
            // The confirm handler indexes this array by the spinner's position, so its entries
            // must follow the spinner's entry order.
            quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);
            cancel.setOnClickListener(new CancelQuotaClickListener());
            get.setOnClickListener(new ConfirmQuotaClickListener());
        }catch (Exception e){}
        return v;
    }
    class CancelQuotaClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
    class ConfirmQuotaClickListener
            implements  View.OnClickListener{
        public void onClick(View v){
            Intent intent = null;
            // A missing "tag" is read as "" and so opens CurrentSeatQueryResult.
            if(prefs.getString("tag","").equals("seat")){
                intent = new Intent(getActivity(), SeatQueryResult.class);
            }else{
                intent = new Intent(getActivity(), CurrentSeatQueryResult.class);
            }
            // For example, spinner position 1 stores quotaValues[1]. commit writes synchronously,
            // so the value is saved before the activity starts.
            prefs.edit().putString("quata", quotaValues[quotaSpinner.getSelectedItemPosition()]).commit();
            startActivity(intent);
            dismiss();
        }
    }
}

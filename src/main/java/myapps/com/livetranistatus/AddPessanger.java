/*
 * Collects one passenger's details in a form and stores them in the same shared preferences file
 * that AddTrainDetails uses. Name, age and ID number are typed in. Gender, meal, senior, card type
 * and the birthField choice can only be filled through single-choice dialogs, which open when the
 * field is tapped. Each dialog's listener copies the label at the tapped index of its options
 * array into the matching field. submit raises a stored passenger counter, builds an ordered list
 * of every field, stores it encoded under a key made from the new count, and then closes the
 * screen.
 */
package myapps.com.livetranistatus;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;

import myapps.com.livetranistatus.data.local.ListCodec;

public class AddPessanger extends BaseActivity {

    /**
     * Opened in onCreate on the same file as AddTrainDetails; it holds passenger_count and the
     * numbered passenger entries written by submit.
     */
    SharedPreferences prefs;
    private EditText ageField;
    private EditText idNumberField;
    private EditText nameField;
    private EditText birthField;
    private EditText genderField;
    private EditText cardTypeField;
    private EditText mealField;
    private EditText seniorField;

    /**
     * The label shown in a dialog is also the exact text that gets stored, because the selection
     * listeners copy label text into the field rather than an index or a code.
     */
    private CharSequence[] birthOptions = {"No Preference", "LOWER", "MIDDLE", "UPPER", "SIDE LOWER", "SIDE UPPER"};
    private CharSequence[] genderOptions = {"Male", "Female", "TransGender"};
    private CharSequence[] idCardOptions = {"Select ID Card Type", "Driving Licence", "Passport", "PAN Card",
            "Voter ID-Card", "Govt Issued ID-Card", "Student ID-Card",
            "Bank Passbook","Credit card with Photo", "Aadhaar ID"};
    private CharSequence[] mealOptions = {"Veg","Non-Veg"};
    private CharSequence[] seniorOptions = {"No","Yes"};

    /**
     * Opens a list dialog of birthOptions; the nested listener receives the tapped row as which,
     * which indexes the same array that was passed to setItems.
     */
    class BirthClickListener implements View.OnClickListener {
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
            builder.setTitle(getResources().getString(R.string.birth_pref));
            builder.setItems(birthOptions, new BirthSelectListener()).show();
        }

        class BirthSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                birthField.setText(birthOptions[which]);
                System.out.println("birth:::::::::" + String.valueOf(birthOptions[which]));
                dialog.dismiss();
            }
        }
    }

    /**
     * Same dialog pattern for idCardOptions; the first entry reads as a prompt, but if picked it
     * is written and saved like any other label.
     */
    class CardTypeClickListener implements View.OnClickListener {
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder
                    (AddPessanger.this);
            builder.setTitle(getResources().getString(R.string.id_card));
            builder.setItems(idCardOptions, new CardTypeSelectListener()).show();
        }

        class CardTypeSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                cardTypeField.setText(idCardOptions[which]);
                System.out.println("idcard:::::::::" + String.valueOf(idCardOptions[which]));
                dialog.dismiss();
            }
        }

    }

    class GenderClickListener implements View.OnClickListener {
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
            builder.setTitle(getResources().getString(R.string.gender));
            builder.setItems(genderOptions, new GenderSelectListener()).show();
        }

        class GenderSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                genderField.setText(genderOptions[which]);
                System.out.println("gender:::::::::" + String.valueOf(genderOptions[which]));
                dialog.dismiss();
            }
        }

    }

    class MealClickListener implements View.OnClickListener {

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
            builder.setTitle(getResources().getString(R.string.meal_type1));
            builder.setItems(mealOptions, new MealSelectListener()).show();
        }

        class MealSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                mealField.setText(mealOptions[which]);
                System.out.println("meal:::::::::" + String.valueOf(mealOptions[which]));
                dialog.dismiss();
            }
        }
    }

    /**
     * Offers No and Yes; the saved value is that text, not a boolean.
     */
    class SeniorClickListener implements View.OnClickListener {

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
            builder.setTitle(getResources().getString(R.string.senior));
            builder.setItems(seniorOptions, new SeniorSelectListener()).show();
        }

        class SeniorSelectListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                seniorField.setText(seniorOptions[which]);
                System.out.println("senoir:::::::::" + String.valueOf(seniorOptions[which]));
                dialog.dismiss();
            }
        }

    }

    /**
     * Binds every field and attaches the dialog listeners before any tap can reach them; name, age
     * and ID number get no listener and are edited directly.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_pessenger);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_passenger));

        // Same file name as in AddTrainDetails, so passenger entries and the Irctc_ journey values
        // live side by side.
        prefs = getSharedPreferences("digitalapp.livetranistatus.whereismytrain", MODE_PRIVATE);

        cardTypeField = (EditText) findViewById(R.id.cardtype);
        cardTypeField.setOnClickListener(new CardTypeClickListener());

        genderField = (EditText) findViewById(R.id.gender);
        genderField.setOnClickListener(new GenderClickListener());

        seniorField = (EditText) findViewById(R.id.senior);
        seniorField.setOnClickListener(new SeniorClickListener());

        birthField = (EditText) findViewById(R.id.birth);
        birthField.setOnClickListener(new BirthClickListener());

        mealField = (EditText) findViewById(R.id.meal);
        mealField.setOnClickListener(new MealClickListener());

        nameField = (EditText) findViewById(R.id.name);
        ageField = (EditText) findViewById(R.id.age);
        idNumberField = (EditText) findViewById(R.id.idno);
    }

    /**
     * Builds one passenger record in a fixed order: count, name, age, gender, meal, birth, senior,
     * card type, ID number. Position 0 therefore identifies the entry. Empty fields are stored as
     * empty strings because nothing is validated.
     */
    public void submit(View view) {
        ageField.getText().toString().trim();
        // commit writes synchronously, so the getInt calls after it see the new count. Example: a
        // stored count of 2 is written as 3, element 0 becomes "3" and the key is "passenger3".
        // When no count exists it starts from 0, so the first passenger is passenger1.
        prefs.edit().putInt("passenger_count",(prefs.getInt("passenger_count", 0) + 1)).commit();
        ArrayList<String> details = new ArrayList<>();
        details.add(String.valueOf(prefs.getInt("passenger_count", 0)));
        details.add(nameField.getText().toString().trim());
        details.add(ageField.getText().toString().trim());
        details.add(genderField.getText().toString().trim());
        details.add(mealField.getText().toString().trim());
        details.add(birthField.getText().toString().trim());
        details.add(seniorField.getText().toString().trim());
        details.add(cardTypeField.getText().toString().trim());
        details.add(idNumberField.getText().toString().trim());
        try {
            // If encoding or writing throws, the exception is ignored and the screen still
            // finishes, with the counter already raised and no entry under that key.
            prefs.edit().putString("passenger" + prefs.getInt("passenger_count", 0), ListCodec.encode(details)).commit();
        } catch (Exception e) {

        }

        // Returns to the previous screen whether or not the entry was stored.
        finish();
    }

}

/*
 * Drives the ticket booking flow through Robolectric activities: login in BookTicket, journey
 * entry in AddTrainDetails, passenger handling in SelectPessenger and AddPessanger, and the
 * scripts BookTicketResult feeds its web page. Each screen is built from the Intent the previous
 * one started, read with shadowOf(...).getNextStartedActivity(), so the test follows the app's own
 * hand-offs between screens. Helpers fill fields by id and read autocomplete suggestions, so
 * journeys use values the app itself offers. Other tests cover the username clear icon, saved
 * passengers coming back in a new SelectPessenger, and a station typed without its code.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import digitalapp.livetranistatus.whereismytrain.R;

@RunWith(RobolectricTestRunner.class)
public class BookTicketTest {

    /**
     * Replaces the text of the view with the given id; that view must be an EditText or the cast
     * throws.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens AddPessanger from SelectPessenger's add button, fills it and saves it. */
    private static void addPassenger(SelectPessenger select, String name, String age, int genderItem, String idNumber) {
        select.findViewById(R.id.add).performClick();
        // The form is built from the Intent the add button started, so it gets whatever extras
        // SelectPessenger passes to it.
        AddPessanger form = Robolectric.buildActivity(AddPessanger.class, shadowOf(select).getNextStartedActivity()).setup().get();
        type(form, R.id.name, name);
        type(form, R.id.age, age);
        form.findViewById(R.id.gender).performClick();
        // Gender is picked from the list dialog that the gender field opens; genderItem is the
        // item position, and the test further down shows item 2 stored as TransGender.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(genderItem);
        type(form, R.id.meal, "Veg");
        type(form, R.id.birth, "SIDE UPPER");
        type(form, R.id.senior, "No");
        type(form, R.id.cardtype, "Passport");
        type(form, R.id.idno, idNumber);
        form.findViewById(R.id.save).performClick();
        // Saving must close the form; if the form stayed open, the test would stop here.
        assertTrue(form.isFinishing());
    }

    /**
     * Builds AddTrainDetails from intent (null builds it without one), fills source, destination
     * and train, and presses next; the caller reads the next started activity from the returned
     * instance.
     */
    private static AddTrainDetails journey(Intent intent, String source, String destination, String train) {
        AddTrainDetails journey = Robolectric.buildActivity(AddTrainDetails.class, intent).setup().get();
        type(journey, R.id.src, source);
        type(journey, R.id.dst, destination);
        type(journey, R.id.train, train);
        journey.findViewById(R.id.next).performClick();
        return journey;
    }

    /**
     * Returns the entry at position from the field's autocomplete adapter, so the tests use names
     * found in the app's own lists rather than hard-coded ones.
     */
    private static String suggestion(android.app.Activity activity, int id, int position) {
        return (String) ((AutoCompleteTextView) activity.findViewById(id)).getAdapter().getItem(position);
    }

    @Test
    public void bookingFillsTheJourneyAndTheTickedPassengerOnly() {
        BookTicket login = Robolectric.buildActivity(BookTicket.class).setup().get();
        type(login, R.id.username, "rail_user");
        // The apostrophe in the password checks that the login script escapes it inside its
        // quotes.
        type(login, R.id.password, "pa'ss");
        login.findViewById(R.id.login).performClick();
        // After login the password must not be kept in the app's shared preferences.
        assertFalse(login.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0).contains("password"));

        Intent next = shadowOf(login).getNextStartedActivity();
        // This AddTrainDetails only supplies suggestions; the journey itself is entered in a
        // second instance built from the same Intent.
        AddTrainDetails probe = Robolectric.buildActivity(AddTrainDetails.class, next).setup().get();
        String from = suggestion(probe, R.id.src, 0);
        String to = suggestion(probe, R.id.dst, 1);
        String train = suggestion(probe, R.id.train, 0);
        AddTrainDetails journey = journey(next, from, to, train);

        ActivityController<SelectPessenger> controller =
                Robolectric.buildActivity(SelectPessenger.class, shadowOf(journey).getNextStartedActivity()).setup();
        SelectPessenger select = controller.get();
        addPassenger(select, "ASHA RAO", "34", 1, "P111");
        addPassenger(select, "VIKRAM SINGH", "61", 0, "P222");
        addPassenger(select, "MEERA IYER", "29", 1, "P333");
        // The pause and resume lets the list pick up the three passengers the forms saved before
        // the count is checked.
        controller.pause().resume();
        ListView list = (ListView) select.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chk)).setChecked(true);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("VIKRAM SINGH", ((TextView) row.findViewById(R.id.name)).getText().toString());
        ((CheckBox) row.findViewById(R.id.chk)).setChecked(true);
        // the ticked ASHA RAO deleted: her row goes at once, VIKRAM SINGH's stays ticked and MEERA IYER's not
        list.getAdapter().getView(0, null, list).findViewById(R.id.cross).performClick();
        // Confirms the delete; idling the main looper then runs any work the delete posted, so the
        // adapter count below is up to date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Passing the earlier row view as convertView checks that a recycled view is rebound from
        // the adapter's data, so the tick follows the passenger and not the old view.
        View vikram = list.getAdapter().getView(0, row, list);
        assertEquals("VIKRAM SINGH", ((TextView) vikram.findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) vikram.findViewById(R.id.chk)).isChecked());
        // The former third passenger, now at position 1, must show unticked even when drawn into
        // the recycled, ticked view.
        assertFalse(((CheckBox) list.getAdapter().getView(1, vikram, list).findViewById(R.id.chk)).isChecked());
        // Submits, so only the one remaining ticked passenger should reach the booking page.
        select.findViewById(R.id.submit).performClick();

        BookTicketResult result = Robolectric.buildActivity(BookTicketResult.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // The client attached to the result screen's web view is taken out and called by hand.
        WebViewClient client = shadowOf((WebView) result.findViewById(R.id.webView1)).getWebViewClient();
        final List<String> scripts = new ArrayList<>();
        // Records every loadUrl and evaluateJavascript argument instead of running it, so the
        // scripts can be searched as text.
        WebView page = new WebView(result) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        // Calls onPageFinished for the login, home and main page URLs in that order; each call may
        // add the scripts for that page.
        client.onPageFinished(page, "https://www.irctc.co.in/eticketing/loginHome.jsf");
        client.onPageFinished(page, "https://www.irctc.co.in/eticketing/home");
        client.onPageFinished(page, "https://www.irctc.co.in/eticketing/mainpage.jsf");
        String all = String.join("\n", scripts);

        assertTrue(all.contains("getElementById('usernameId').value = 'rail_user'"));
        // The Java literal is pa\'ss, so the apostrophe must reach the script escaped.
        assertTrue(all.contains("value='pa\\'ss'"));
        assertTrue(all.contains("getElementById('qbform:fromStation').value = '" + from + "'"));
        assertTrue(all.contains("getElementById('qbform:toStation').value = '" + to + "'"));
        // Only the part after the last '-' of the train suggestion, trimmed, is expected: "SOME
        // EXPRESS - 12345" gives 12345.
        assertTrue(all.contains("getElementById('qbform:trainNUmber').value = '" + train.substring(train.lastIndexOf('-') + 1).trim() + "'"));
        assertTrue(all.contains("var val = 'SL'"));
        assertTrue(all.contains("value = 'VIKRAM SINGH'"));
        // The remaining ticked passenger fills index 0 with age 61, and gender item 0 from the
        // form must come out as selectedIndex 2.
        assertTrue(all.contains("psdetail:0:psgnAge').value = '61'"));
        assertTrue(all.contains("psdetail:0:psgnGender').selectedIndex = '2'"));
        assertFalse(all.contains("ASHA RAO"));
        assertFalse(all.contains("MEERA IYER"));
        // No psdetail:1 fields means exactly one passenger row was filled.
        assertFalse(all.contains("psdetail:1:"));
    }

    @Test
    public void clearIconEmptiesTheUsernameAndATapInTheFieldKeepsIt() {
        EditText username = Robolectric.buildActivity(BookTicket.class).setup().get().findViewById(R.id.username);
        username.setText("rail_user");
        // A touch in the middle of the field, away from the icon, must leave the text as it was.
        username.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, username.getWidth() / 2f, 10, 0));
        assertEquals("rail_user", username.getText().toString());
        // The x of the centre of the right compound drawable (index 2): width 300, right padding
        // 10 and a 40-wide icon give 300 - 10 - 20 = 270.
        float icon = username.getWidth() - username.getPaddingRight() - username.getCompoundDrawables()[2].getBounds().width() / 2f;
        username.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon, 10, 0));
        assertEquals("", username.getText().toString());
    }

    @Test
    public void savedPassengerComesBackFieldForFieldAndDeletingRemovesIt() {
        ActivityController<SelectPessenger> controller = Robolectric.buildActivity(SelectPessenger.class).setup();
        SelectPessenger select = controller.get();
        String name = "ANIL DSOUZA";
        // Item 2 of the gender dialog is the one expected as TransGender below.
        addPassenger(select, name, "45", 2, "P444");
        addPassenger(select, "MEERA", "29", 1, "X9");

        // A fresh SelectPessenger must load the saved passengers; the first one is compared as the
        // exact list of nine strings, a leading "1" followed by the values in the order the form
        // was filled.
        SelectPessenger reopened = Robolectric.buildActivity(SelectPessenger.class).setup().get();
        assertEquals(Arrays.asList("1", name, "45", "TransGender", "Veg", "SIDE UPPER", "No", "Passport", "P444"),
                reopened.passengerAdapter.passengers.get(0));

        ListView list = (ListView) reopened.findViewById(R.id.list);
        // Deletes the first row through its cross and the confirm button, then idles the looper so
        // the delete completes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cross).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A third instance shows the delete was stored: only the second passenger is left, with
        // the name at index 1 of its list.
        SelectPessenger restarted = Robolectric.buildActivity(SelectPessenger.class).setup().get();
        assertEquals(1, restarted.passengerAdapter.getCount());
        assertEquals("MEERA", restarted.passengerAdapter.passengers.get(0).get(1));
    }

    @Test
    public void stationWithoutItsCodeStartsNothing() {
        AddTrainDetails probe = Robolectric.buildActivity(AddTrainDetails.class).setup().get();
        String from = suggestion(probe, R.id.src, 0);
        // The source is cut before its last '-' and trimmed, so "SOME JN - ABC" becomes "SOME JN"
        // without its code; null builds the screen without an Intent.
        AddTrainDetails journey = journey(null, from.substring(0, from.lastIndexOf('-')).trim(),
                suggestion(probe, R.id.dst, 1), suggestion(probe, R.id.train, 0));
        // Without the code, pressing next must start no activity.
        assertNull(shadowOf(journey).getNextStartedActivity());
    }
}

/*
 * Covers the RailwayListOption dashboard and the helpline screen. Tiles and menu rows start their
 * activities. The theme and language buttons open dialogs whose negative button chooses dark or
 * Hindi. The back key shows a rate prompt until the "rate" preference is false, and a helpline row
 * starts a dial intent. Helpers read the dashboard's background color and the class of the next
 * started activity.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import digitalapp.livetranistatus.whereismytrain.R;

@RunWith(RobolectricTestRunner.class)
public class RailwayListOptionTest {

    /**
     * The cast needs a ColorDrawable background, and its color is what tells the light theme from
     * the dark one.
     */
    private static int background(RailwayListOption home) {
        return ((ColorDrawable) home.findViewById(R.id.dashboard).getBackground()).getColor();
    }

    private static String started(android.app.Activity activity) {
        // Each call consumes the next started intent, so it sees only what was started since the
        // previous call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesAndMenuRowsStartTheirScreens() {
        RailwayListOption home = Robolectric.buildActivity(RailwayListOption.class).setup().get();
        assertEquals(home.getColor(R.color.home_light_background), background(home));

        home.findViewById(R.id.ll_railwayhelpline).performClick();
        assertEquals(RailwayHelpline.class.getName(), started(home));

        ListView menu = (ListView) home.findViewById(android.R.id.list);
        assertEquals(19, menu.getAdapter().getCount());
        // Of the 19 rows, position 17 opens RailBudget.
        menu.performItemClick(null, 17, 17);
        assertEquals(RailBudget.class.getName(), started(home));
    }

    @Test
    public void darkThemeRestartsWithTheDarkDashboard() {
        RailwayListOption home = Robolectric.buildActivity(RailwayListOption.class).setup().get();
        home.findViewById(R.id.btn_theme_change).performClick();
        // The negative button picks dark, and idling the main looper runs the posted work that
        // finishes and restarts the activity before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The restart happens by finishing this instance and starting a new one from the intent
        // read next.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        RailwayListOption dark = Robolectric.buildActivity(RailwayListOption.class, restart).setup().get();
        assertEquals(home.getColor(R.color.home_dark_background), background(dark));
    }

    @Test
    public void hindiChosenOnTheDashboardStaysAfterARelaunch() {
        RailwayListOption home = Robolectric.buildActivity(RailwayListOption.class).setup().get();
        home.findViewById(R.id.btn_lang_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a new process starts in the device's language
        Locale.setDefault(Locale.ENGLISH);
        // With the default locale and resource qualifiers both reset to English, the Hindi label
        // can only come from the stored choice.
        RuntimeEnvironment.setQualifiers("en");
        RailwayListOption again = Robolectric.buildActivity(RailwayListOption.class).setup().get();
        // The PNR tile's first child is its label.
        TextView label = (TextView) ((ViewGroup) again.findViewById(R.id.ll_pnrstatus)).getChildAt(0);
        assertEquals("PNR स्टेटस", label.getText().toString());
    }

    @Test
    public void backShowsTheRatePromptWhileRateIsTrue() {
        RailwayListOption home = Robolectric.buildActivity(RailwayListOption.class).setup().get();
        home.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.rate_app), shadowOf(prompt).getTitle().toString());
        assertFalse(home.isFinishing());

        // commit writes synchronously, so the next onBackPressed already reads false and finishes
        // without prompting.
        home.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0).edit().putBoolean("rate", false).commit();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void helplineRowDialsItsNumber() {
        RailwayHelpline helpline = Robolectric.buildActivity(RailwayHelpline.class).setup().get();
        ListView list = (ListView) helpline.findViewById(R.id.list);
        // Row 1 dials 182 through ACTION_DIAL, which opens the dialer without placing the call.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(helpline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:182", dial.getDataString());
    }
}

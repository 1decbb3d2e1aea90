/*
 * Drives the first-launch flow under Robolectric, and each activity is built from the intent the
 * one before it started. A fresh MainActivity finishes and starts Lang_Theme. Clicking Hindi, dark
 * and confirm in the picker stores "hi" and "dark" in the app's shared preferences and starts
 * MainActivity again, which shows dark tiles that open their screens. A later plain launch reads
 * those stored values, so it stays open and labels the PNR tile in Hindi.
 */
package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import digitalapp.livetranistatus.whereismytrain.R;

@RunWith(RobolectricTestRunner.class)
public class LangThemeTest {
    @Test
    public void firstStartPicksHindiAndDarkAndLaterStartsOpenTheHindiHomeGrid() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no language stored yet, MainActivity finishes right after setup, so the picker has
        // to be built from the intent it started.
        assertTrue(launcher.isFinishing());
        Lang_Theme picker = Robolectric.buildActivity(Lang_Theme.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.ll_hindi).performClick();
        picker.findViewById(R.id.ll_dark).performClick();
        picker.findViewById(R.id.ll_confirm).performClick();

        SharedPreferences prefs = picker.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0);
        assertEquals("hi", prefs.getString("lang", null));
        assertEquals("dark", prefs.getString("theme", null));
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        View tile = home.findViewById(R.id.container).findViewById(R.id.ll_pnrstatus);
        // The cast holds only if the tile background is a ColorDrawable; with the dark theme its
        // color is home_dark_card.
        assertEquals(home.getColor(R.color.home_dark_card), ((ColorDrawable) tile.getBackground()).getColor());

        home.findViewById(R.id.ll_pnrstatus).performClick();
        assertEquals(PnrStatus.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Built with no intent, as a later app start would be; the saved language and theme keep
        // it open instead of redirecting to the picker.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        TextView label = (TextView) ((ViewGroup) again.findViewById(R.id.ll_pnrstatus)).getChildAt(0);
        assertEquals("PNR स्टेटस", label.getText().toString());
    }
}

package myapps.com.livetranistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import digitalapp.livetranistatus.whereismytrain.R;

@RunWith(RobolectricTestRunner.class)
public class LangThemeTest {
    @Test
    public void confirmSavesChoiceAndOpensDarkHomeGrid() {
        Lang_Theme picker = Robolectric.buildActivity(Lang_Theme.class).setup().get();
        picker.findViewById(R.id.ll_hindi).performClick();
        picker.findViewById(R.id.ll_dark).performClick();
        picker.findViewById(R.id.ll_confirm).performClick();

        SharedPreferences prefs = picker.getSharedPreferences("digitalapp.livetranistatus.whereismytrain", 0);
        assertEquals("hi", prefs.getString("lang", null));
        assertEquals("dark", prefs.getString("theme", null));
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        View grid = home.findViewById(R.id.container);
        assertNotNull(grid.findViewById(R.id.ll_pnrstatus));
        assertEquals(home.getColor(R.color.home_dark_background),
                ((android.graphics.drawable.ColorDrawable) ((android.view.ViewGroup) grid).getChildAt(0).getBackground()).getColor());

        home.findViewById(R.id.ll_pnrstatus).performClick();
        assertEquals(PnrStatus.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

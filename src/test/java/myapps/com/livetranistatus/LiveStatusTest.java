/*
 * Checks live running status for train 12301. LiveStatus sends the picked train number as the
 * "src" extra to LiveStatusResult, which fetches from the local server started by TestSupport and
 * fills an eight-stop list. Rows are compared by joining scheduled and actual arrival and
 * departure. The title is matched by a pattern because the current position depends on the clock.
 * A click on a row's header is then checked to expand that row's details.
 */
package myapps.com.livetranistatus;

import static myapps.com.livetranistatus.TrainScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import digitalapp.livetranistatus.whereismytrain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live status of 12301 (stubs/server/railway-data.txt: its stops and its delay line). */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

    @Test
    public void chosenTrainListsStopsWithActualTimesAndStatus() throws Exception {
        TestSupport.startServer();
        LiveStatus search = Robolectric.buildActivity(LiveStatus.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.trainname);
        // pick returns the suggestion for "12301" from the field's adapter, so the submitted text
        // matches what a user's choice would put there.
        field.setText(TrainScheduleTest.pick(field, "12301"));
        search.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), next.getComponent().getClassName());
        assertEquals("12301", next.getStringExtra("src"));

        LiveStatusResult result = Robolectric.buildActivity(LiveStatusResult.class, next).setup().get();
        ListView list = result.findViewById(R.id.list);
        // The list is filled only after the background fetch answers, so the adapter stays null
        // until then.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        // scheduled + delay: HWH -- 16:50 (+2), ASN 18:52 18:54 (+11), DDU 00:55 01:05 (+34), NDLS 10:00 -- (+40)
        String[] expected = {"-- 16:50 -- 16:52", "18:52 18:54 19:03 19:05", "", "", "00:55 01:05 01:29 01:39", "", "", "10:00 -- 10:40 --"};
        // Empty expectations skip rows whose times are not checked. For ASN the scheduled 18:52
        // and 18:54 plus 11 minutes of delay give 19:03 and 19:05.
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (!expected[i].isEmpty()) {
                assertEquals(expected[i], text(row, R.id.lslv_sch_arrival) + " " + text(row, R.id.lslv_sch_dep) + " "
                        + text(row, R.id.lslv_act_arrival) + " " + text(row, R.id.lslv_act_dep));
            }
        }
        assertEquals("ASANSOL JN (ASN) Station", text(list.getAdapter().getView(1, null, list), R.id.lslv_station_name));

        // the latest run that has left HWH: where it is now, with that stop's delay
        String title = text(result.getWindow().getDecorView(), R.id.title);
        // The title names the latest run that has already left HWH, so the stop and delay depend
        // on the time of day. The pattern accepts any listed station code and either a minute
        // count or "on time".
        assertTrue(title, title.matches("HOWRAH NEW DELHI RAJDHANI EXPRESS\n(Departed|Arrived at|Reached) [A-Z ]+ \\((HWH|ASN|DHN|GAYA|DDU|PRYJ|CNB|NDLS)\\)"
                + " at \\d\\d:\\d\\d, (\\d+ min late|on time)"));

        // tapping a row's header opens its details: the stop's delay and platform
        View asn = list.getAdapter().getView(1, null, list);
        // getView with no recycled view builds a fresh row, and the click and the visibility check
        // must use that same row object.
        asn.findViewById(R.id.item_header).performClick();
        assertEquals(View.VISIBLE, asn.findViewById(R.id.item_expandable).getVisibility());
        // 211 km from HWH, left 16:52, reached 19:03: 131 minutes
        assertEquals("11 min late Platform 2 97 km/h", text(asn, R.id.lslv_train_status) + " " + text(asn, R.id.lslv_platform)
                + " " + text(asn, R.id.lslv_avg_speed));
    }
}

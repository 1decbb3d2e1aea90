package myapps.com.livetranistatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class G6ScratchTest {
    @Test
    public void probe() throws Exception {
        long t0=System.currentTimeMillis(); standin.RailwayServer.start(java.nio.file.Paths.get("stubs/server/railway-data.txt")); System.out.println("PROBE start took "+(System.currentTimeMillis()-t0));
        final TrainRescheduled a = Robolectric.buildActivity(TrainRescheduled.class).setup().get();
        final long end = System.currentTimeMillis() + 6000;
        try { TestSupport.waitFor(() -> System.currentTimeMillis() > end); } finally {
            System.out.println("PROBE rows=" + a.rows + " adapter=" + a.listView.getAdapter() + " dlg=" + ShadowAlertDialog.getLatestAlertDialog() + " d=" + ShadowDialog.getLatestDialog()
              + " q=" + AppController.getInstance().getRequestQueue());
        }
    }
}

package myapps.com.livetranistatus;

import com.android.volley.toolbox.StringRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class G6ScratchTest {
    @Test
    public void probe() {
        final String[] out = {null};
        AppController.getInstance().addToRequestQueue(new StringRequest(1, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER",
                r -> out[0] = "OK " + r, e -> { out[0] = "ERR " + e + " " + e.getCause(); }), "x");
        try { TestSupport.waitFor(() -> out[0] != null); } finally { System.out.println("PROBE " + out[0]); }
    }
}

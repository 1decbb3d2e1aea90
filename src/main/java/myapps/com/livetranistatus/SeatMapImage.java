/*
 * Shows one coach seat-layout image full screen with pinch zoom, chosen from the list position
 * that SeatMap sends as the string extra "itempos".
 */
package myapps.com.livetranistatus;

import android.os.Bundle;

import digitalapp.livetranistatus.whereismytrain.R;

public class SeatMapImage extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZoomableImageView zoomableImageView = new ZoomableImageView(this);
        // If the extra is missing, getStringExtra returns null and parseInt throws
        // NumberFormatException.
        int position = Integer.parseInt(getIntent().getStringExtra("itempos"));
        // Positions 0 to 6 each map to their own drawable; 7, and any other value, falls through
        // to s2_jsht.
        int resImage = position == 0 ? R.drawable.a1_1 :
                position == 1 ? R.drawable.a1_2 :
                        position == 2 ? R.drawable.ac_2tier :
                                position == 3 ? R.drawable.a2_2 :
                                        position == 4 ? R.drawable.ac_3tier :
                                                position == 5 ? R.drawable.sleeper :
                                                        position == 6 ? R.drawable.second_seating
                                                                : R.drawable.s2_jsht;
        zoomableImageView.setImageResource(resImage);
        // Limits zoom to 4 times.
        zoomableImageView.setMaxZoom(4f);

        setContentView(zoomableImageView);
    }
}

/*
 * Supplies pages to a FragmentPagerAdapter host, with an AlarmSetFragment at position 0 and an
 * AlarmHistoryFragment at position 1. The caller sets the page count.
 */
package myapps.com.livetranistatus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TrainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    int pageCount;
    public TrainPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AlarmSetFragment();
            case 1:
                return new AlarmHistoryFragment();
        }
        // Any position other than 0 or 1 returns null, so pageCount must not exceed 2.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}

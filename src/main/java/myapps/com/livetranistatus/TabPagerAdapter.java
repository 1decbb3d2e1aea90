/*
 * Backs a tabbed pager by keeping fragments and their tab titles in two parallel lists, filled in
 * order by addFragment. Pages must be added before the adapter is attached. getCount returns the
 * number of added fragments.
 */
package myapps.com.livetranistatus;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<android.support.v4.app.Fragment> fragments= new ArrayList<android.support.v4.app.Fragment>();
    private final List<String> titles = new ArrayList<String>();


    public TabPagerAdapter(android.support.v4.app.FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    /**
     * Both lists grow together, so index i gives a page and its title. An index outside that range
     * throws in getItem or getPageTitle.
     */
    public void addFragment(android.support.v4.app.Fragment fragment,String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }
    @Override
    public int getCount()
    {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }
    


}

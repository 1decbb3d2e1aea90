/*
 * Shows route details as two swipeable tabs, a list and a map, in a ViewPager whose tab strip is
 * linked to a TabLayout. A small FragmentPagerAdapter keeps fragments and titles in parallel
 * lists, so the order of the addFragment calls sets the tab order.
 */
package myapps.com.livetranistatus;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import digitalapp.livetranistatus.whereismytrain.R;

import java.util.ArrayList;
import java.util.List;

public class RouteResult extends BaseActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;

	

	/**
	 * The list is added before the map, so it is tab 0 and the page that opens first.
	 */
	private void setupPager(ViewPager pager) {
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new RouteListFragment(), getResources().getString(R.string.list));
		adapter.addFragment(new RouteMapFragment(), getResources().getString(R.string.map));
		pager.setAdapter(adapter);
	}


	
	@Override
	public void onBackPressed()
	{
	
		super.onBackPressed();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.routeresult);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Runs after the adapter is set, so the tabs are built from its two page titles.
		tabLayout.setupWithViewPager(viewPager);

		
	}



	@Override
	public void onResume() {
		super.onResume();		
		
	}
	




	class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		/**
		 * Kept in step with titles: addFragment appends to both, so index i in one matches index i
		 * in the other.
		 */
		private final List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(android.support.v4.app.FragmentManager manager) {
			super(manager);
		}

		/**
		 * FragmentPagerAdapter calls this only for positions that have no fragment yet; after
		 * recreation the manager restores the existing ones, so the fragments added in setupPager
		 * may not be the ones shown.
		 */
		@Override
		public android.support.v4.app.Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		public void addFragment(android.support.v4.app.Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}

package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity that keeps a SlidingMenu through SlidingActivityHelper and forwards its lifecycle, key
 * and content calls to it. The helper is created in onCreate, so every method that uses it needs
 * onCreate to have run first.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingActivityHelper helper;

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		helper.setBehindContentView(view, layoutParams);
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		helper.setSlidingActionBarEnabled(slidingActionBarEnabled);
	}

	public void setBehindContentView(int id) {
		// Inflating with a null parent drops the layout's root parameters, so the view always gets
		// MATCH_PARENT from the overload below.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public SlidingMenu getSlidingMenu() {
		return helper.getSlidingMenu();
	}

	/**
	 * Views are looked up in the activity's own content first; only when that returns null is the
	 * lookup handed to the helper, so ids in the behind view are also found.
	 */
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view != null)
			return view;
		else
			return helper.findViewById(id);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass's onCreate runs super.onCreate before its own setContentView, so the helper
		// exists by the time content is registered.
		helper = new SlidingActivityHelper(this);
		helper.onCreate(savedInstanceState);
	}

	/**
	 * The helper gets the key-up first; the framework default runs only when it returns false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return helper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		helper.onPostCreate(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper's state goes into the same bundle after the activity's own.
		helper.onSaveInstanceState(outState);
	}

	/**
	 * The behind view always fills its parent.
	 */
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(int id) {
		// A null parent drops the layout root's parameters, so the content always fills the
		// window.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The content is set on the activity first and only then passed to the helper, so the helper
	 * receives a view already attached.
	 */
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view, layoutParams);
		helper.registerAboveContentView(view, layoutParams);
	}
}

package com.jeremyfeinstein.slidingmenu.lib.a;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class b extends FragmentActivity {

	private com.jeremyfeinstein.slidingmenu.lib.a.a_2 k;

	public void a(View view, android.view.ViewGroup.LayoutParams layoutparams) {
		k.b(view, layoutparams);
	}

	public void a(boolean flag) {
		k.a(flag);
	}

	public void c(int i) {
		setBehindContentView(getLayoutInflater().inflate(i, null));
	}

	public SlidingMenu e() {
		return k.a();
	}

	/**
	 * Views are looked up in the activity's own content first; only when that returns null is the
	 * lookup handed to the k helper, so ids in the behind view are also found.
	 */
	public View findViewById(int i) {
		View view = super.findViewById(i);
		if (view != null)
			return view;
		else
			return k.a(i);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		k = new com.jeremyfeinstein.slidingmenu.lib.a.a_2(this);
		k.a(bundle);
	}

	/**
	 * The k helper gets the key-up first; the framework default runs only when it returns false.
	 */
	public boolean onKeyUp(int i, KeyEvent keyevent) {
		boolean flag = k.a(i, keyevent);
		if (flag)
			return flag;
		else
			return super.onKeyUp(i, keyevent);
	}

	public void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		k.b(bundle);
	}

	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		k.c(bundle);
	}

	/**
	 * The behind view always fills its parent (-1 is MATCH_PARENT for width and height).
	 */
	public void setBehindContentView(View view) {
		a(view, new android.view.ViewGroup.LayoutParams(-1, -1));
	}

	public void setContentView(int i) {
		setContentView(getLayoutInflater().inflate(i, null));
	}

	public void setContentView(View view) {
		setContentView(view, new android.view.ViewGroup.LayoutParams(-1, -1));
	}

	/**
	 * The content is set on the activity first and only then passed to k, so k receives a view
	 * already attached.
	 */
	public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
		super.setContentView(view, layoutparams);
		k.a(view, layoutparams);
	}
}

// Replacement for the SlidingMenu library's activity helper (the library is not served here). It
// keeps the activity's content and menu views, and once the activity is created puts the content
// into a SlidingMenu over the menu, in the content's place in the window. Back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
    private static final String MENU_SHOWING = "SlidingMenu.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    // The content moves into the SlidingMenu, in its place in the window.
    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) viewAbove.getParent();
        parent.removeView(viewAbove);
        slidingMenu.setContent(viewAbove);
        parent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_SHOWING)) {
            slidingMenu.showMenu();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewAbove = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewBehind = view;
        slidingMenu.setMenu(view);
    }

    // whether the action bar slides with the content (there is none on these screens): ignored
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    // finds a view in the menu view
    public View findViewById(int id) {
        return viewBehind == null ? null : viewBehind.findViewById(id);
    }

    // Back closes an open menu
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}

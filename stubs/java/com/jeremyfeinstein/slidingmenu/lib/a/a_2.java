// Replacement for the SlidingMenu library's activity helper (the library is not served here), kept
// under the name its caller com.jeremyfeinstein.slidingmenu.lib.a.b uses. It keeps the activity's
// content and menu views, and once the activity is created puts the content into a SlidingMenu
// over the menu, in the content's place in the window. Back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class a_2 {
    private static final String MENU_SHOWING = "SlidingMenu.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    // onPostCreate: the content moves into the SlidingMenu, in its place in the window.
    public void b(Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) viewAbove.getParent();
        parent.removeView(viewAbove);
        slidingMenu.setContent(viewAbove);
        parent.addView(slidingMenu, new ViewGroup.LayoutParams(-1, -1));
        if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_SHOWING)) {
            slidingMenu.showMenu();
        }
    }

    // onSaveInstanceState
    public void c(Bundle outState) {
        outState.putBoolean(MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    // the content view
    public void a(View view, ViewGroup.LayoutParams layoutParams) {
        viewAbove = view;
    }

    // the menu (behind) view
    public void b(View view, ViewGroup.LayoutParams layoutParams) {
        viewBehind = view;
        slidingMenu.setMenu(view);
    }

    // whether the action bar slides with the content (there is none on these screens): ignored
    public void a(boolean slidingActionBar) {
    }

    public SlidingMenu a() {
        return slidingMenu;
    }

    // finds a view in the menu view
    public View a(int id) {
        return viewBehind == null ? null : viewBehind.findViewById(id);
    }

    // onKeyUp: Back closes an open menu
    public boolean a(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}

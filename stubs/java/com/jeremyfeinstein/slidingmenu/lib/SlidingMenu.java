// Replacement for the SlidingMenu library's SlidingMenu (the library is not served here): a FrameLayout
// holding the menu view behind the content view. showMenu() slides the content right, uncovering the
// menu and leaving the behind offset of the content in view; showContent() slides it back. A swipe
// moves it too (from the left margin, or from anywhere in full-screen touch mode), and a tap on the
// content left in view closes the menu. The menu fades in by the fade degree; the content casts the
// shadow drawable on the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;
    private boolean tracking;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behind.setPadding(0, 0, behindOffset, 0);
        moveTo(menuShowing ? openX() : 0);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        moveTo(above.getTranslationX());
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    private int openX() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(boolean open) {
        menuShowing = open;
        above.animate().translationX(open ? openX() : 0).setDuration(250)
                .setUpdateListener(animation -> moveTo(above.getTranslationX())).start();
    }

    private void moveTo(float x) {
        above.setTranslationX(x);
        float open = openX() == 0 ? 0 : x / openX();
        behind.setAlpha(1 - fadeDegree * (1 - open));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        moveTo(menuShowing ? openX() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && above.getTranslationX() > 0) {
            int left = (int) above.getTranslationX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            tracking = menuShowing ? downX >= above.getTranslationX()
                    : touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= margin;
            // While the menu shows, the content left in view takes no touches of its own.
            return menuShowing && tracking;
        }
        return tracking && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(Math.min(openX(), Math.max(0, (menuShowing ? openX() : 0) + dx)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                slideTo(Math.abs(dx) > touchSlop && above.getTranslationX() > openX() / 2f);
                break;
        }
        return true;
    }
}

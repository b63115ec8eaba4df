// Small stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (that
// library is not served by any registry here). Written from this app's callers: only the members
// they use. A RelativeLayout inflated from XML whose res-auto attributes viewAbove and viewBehind
// name the content layout and the menu layout; both are inflated with the layout's own context
// (the activity) and added as children, the menu under the content. When the menu shows, the
// content moves right by the menu's width (the whole width less the behind offset) and is dimmed
// by the fade degree; otherwise the menu is INVISIBLE.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** The menu lies at the left and the content slides right to show it. */
    public static final int LEFT = 0;
    /** A drag to the right anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Drags on the content do not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final View viewAbove;
    private final View viewBehind;
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_NONE;
    private float fadeDegree;
    private int behindOffset;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private boolean closeOnUp;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the viewAbove and viewBehind attributes are read in this stub, unlike SlidingMenu,
        // which also takes settings such as the touch mode, behind offset and fade degree from
        // XML.
        viewBehind = inflater.inflate(attrs.getAttributeResourceValue(RES_AUTO, "viewBehind", 0), this, false);
        viewAbove = inflater.inflate(attrs.getAttributeResourceValue(RES_AUTO, "viewAbove", 0), this, false);
        addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewBehind.setVisibility(INVISIBLE);
    }

    public void setMode(int mode) {
        // Other modes are ignored in this stub, unlike SlidingMenu, which can also put the menu at
        // the right or on both sides.
        if (mode == LEFT) {
            ((LayoutParams) viewBehind.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
            viewBehind.requestLayout();
        }
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** How much the content is dimmed while the menu shows, 0 (not at all) to 1. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        showMenu(menuShowing);
    }

    /** The width of content left uncovered by the open menu, from a dimension resource. */
    public void setBehindOffsetRes(int resID) {
        behindOffset = getResources().getDimensionPixelSize(resID);
        requestLayout();
        showMenu(menuShowing);
    }

    /** Opens the menu when the content shows, closes it when the menu shows. */
    public void toggle() {
        showMenu(!menuShowing);
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /**
     * The menu opens and closes at once in this stub, with no slide animation and no following of
     * the finger, unlike SlidingMenu, whose toggle() animates the content.
     */
    private void showMenu(boolean show) {
        menuShowing = show;
        viewBehind.setVisibility(show ? VISIBLE : INVISIBLE);
        viewAbove.setTranslationX(show ? behindWidth() : 0);
        // The content is dimmed in this stub, whereas SlidingMenu applies the fade degree to the
        // menu behind it.
        viewAbove.setAlpha(show ? 1 - fadeDegree : 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewBehind.getLayoutParams().width =
                Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing) {
            viewAbove.setTranslationX(behindWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                return isOpeningDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                startGesture(ev);
                return closeOnUp || isOpeningDragPossible();
            case MotionEvent.ACTION_MOVE:
                if (isOpeningDrag(ev)) {
                    showMenu(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (closeOnUp) {
                    showMenu(false);
                } else if (isOpeningDrag(ev)) {
                    showMenu(true);
                }
                return true;
            default:
                return true;
        }
    }

    /** A touch that starts on the content beside the open menu closes the menu when it ends. */
    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        closeOnUp = menuShowing && downX >= viewAbove.getTranslationX();
    }

    private boolean isOpeningDragPossible() {
        return !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    /** A drag to the right, mostly horizontal, while the menu is closed and full-screen mode is on. */
    private boolean isOpeningDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return isOpeningDragPossible() && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}

// Small stand-in for the Android-PullToRefresh library's
// com.handmark.pulltorefresh.library.PullToRefreshBase (that library is not served by any registry
// here). Written from this app's callers: only the members they use. A vertical LinearLayout that
// holds the refreshable view; dragging down while that view shows its top (or calling pullDown())
// starts a refresh, which calls the OnRefreshListener and lasts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its start, so a drag down is a pull. */
    protected abstract boolean isReadyForPull();

    /** Shows or hides the refreshing indicator. */
    protected abstract void onRefreshingChanged(boolean refreshing);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Whether the refreshable view may scroll while a refresh is running (default false). */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** Ends the running refresh and hides its indicator. */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            onRefreshingChanged(false);
        }
    }

    /**
     * What a finished pull down does: starts a refresh (indicator shown) and calls the
     * OnRefreshListener. Ignored while a refresh is already running.
     */
    public void pullDown() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        onRefreshingChanged(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a pull from the top is handled in this stub, unlike Android-PullToRefresh,
                // whose Mode can also allow a pull from the end.
                if (ev.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return true;
        }
        float dragged = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list).
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dragged > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    refreshableView.setTranslationY(Math.max(0, dragged / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
                refreshableView.setTranslationY(0);
                boolean pulledFarEnough = pulling && dragged / 2 >= pullDistance;
                pulling = false;
                if (pulledFarEnough) {
                    pullDown();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                pulling = false;
                break;
            default:
                break;
        }
        return true;
    }
}

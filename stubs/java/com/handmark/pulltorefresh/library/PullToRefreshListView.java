// Small stand-in for the Android-PullToRefresh library's
// com.handmark.pulltorefresh.library.PullToRefreshListView (that library is not served by any
// registry here). Written from this app's callers: only the members they use. It wraps a ListView
// that holds one header row (the refreshing indicator), so adapter rows sit at list positions
// 1..n, which is what the callers' "info.position - 1" expects.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final ProgressBar refreshingIndicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout header = new FrameLayout(context);
        refreshingIndicator = new ProgressBar(context);
        refreshingIndicator.setVisibility(View.GONE);
        header.addView(refreshingIndicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        refreshingIndicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}

/*
 * A staggered grid that passes touch gestures to a PullToRefreshDelegate when the content sits at
 * its top or bottom edge, and relays the delegate's pull callbacks to an outer listener. initUI
 * must run before any touch event, because it creates the delegate and stores the margin that both
 * edge tests compare against. When the navbar effect is anything other than NONE, the grid also
 * listens to its own scrolling. It keeps the last scroll state in the view's tag and reports it
 * through the outer listener's onMove.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListClassicCell;

public class PullToRefreshStaggeredGridView extends PinterestLikeListView
        implements PullToRefreshDelegate.OnPullListener, AbsListView.OnScrollListener {

    private static final String TAG = PullToRefreshListView.class.getSimpleName();
    private int marginTop;
    private PullToRefreshDelegate.OnPullListener listener;
    private PullToRefreshDelegate delegate;

    public PullToRefreshStaggeredGridView(Context pContext) {
        super(pContext);
    }

    public PullToRefreshStaggeredGridView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
    }

    public PullToRefreshStaggeredGridView(Context pContext, AttributeSet attrs, int defStyle) {
        super(pContext, attrs, defStyle);
    }

    public void initUI(PullToRefreshDelegate.OnPullListener listener, int pMarginTop, SettingsConstants.NavbarEffect navbarEffect) {
        this.listener = listener;
        this.delegate = new PullToRefreshDelegate(this);
        UiUtils.reinitStaggeredGridView(this);
        this.marginTop = pMarginTop;

        if (navbarEffect != SettingsConstants.NavbarEffect.NONE)
            setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // The first child's top must equal marginTop exactly. With marginTop 120, a first child at
        // 118 or 121 does not start a pull. The child-count check keeps getChildAt(0) from being
        // null here.
        if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == marginTop) {
            handled = delegate.onTouchPTREvent(event); // Pull to Refresh
        } else if (getChildCount() > 0 && getLastVisiblePosition() == getCount()-1 && getChildAt(getChildCount()-1).getBottom() <= getBottom() - marginTop) {
            handled = delegate.onTouchRTLMEvent(event); // End of list reached
        }

        // A gesture consumed by the delegate never reaches the grid's own scrolling.
        if (handled)
            return true;

        // Tracking is cleared on release so the next gesture does not inherit the previous Y
        // values.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reset touch tracking
            delegate.touchY = 0f;
            delegate.currentY = 0f;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPullMove(float movement, float offset, boolean isPTR) {
        if (listener != null)
            listener.onPullMove(movement, offset, isPTR);
    }

    @Override
    public void onPullUp(float movement, boolean isPTR) {
        if (listener != null)
            listener.onPullUp(movement, isPTR);
    }

    @Override
    public float getListY() {
        return getTop();
    }

    @Override
    public float getFirstChildY() {
        // getChildAt(0) is null when there are no children, so this assumes at least one item is
        // laid out.
        return getChildAt(0).getTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The tag holds the last state stored by onScrollStateChanged, or SCROLL_STATE_IDLE if no
        // state change has been seen yet.
        final int lastScrollState = view.getTag() == null ? SCROLL_STATE_IDLE : (Integer) view.getTag();
        listener.onMove(lastScrollState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The view's tag holds the scroll state so that onScroll can read it later.
        view.setTag(scrollState);

        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (!(v instanceof ArticleListClassicCell))
                GBLog.d(TAG, "CHILD = " + v.getWidth() + "/" + v.getHeight());
        }
    }

    @Override
    public void onMove(int index) {

    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
}

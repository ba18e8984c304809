package com.obvizo.v2.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List that hands touches to a PullToRefreshDelegate when it sits at its top or at its end, and
 * forwards the pulls to the listener given in initUI.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshDelegate.OnPullListener {

	private PullToRefreshDelegate.OnPullListener listener;
	private PullToRefreshDelegate delegate;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public void initUI(PullToRefreshDelegate.OnPullListener listener) {
		this.listener = listener;
		this.delegate = new PullToRefreshDelegate(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int n = getChildCount();
		// A list shorter than the screen is at both ends: the direction of the pull decides.
		if (n > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
			handled = delegate.onTouchPTREvent(event); // Pull to Refresh
		}
		// Tried only if the top pull did not take the event; at the end: the last row is shown and
		// its bottom is within the bottom padding.
		if (!handled && n > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(n - 1).getBottom() <= getHeight() - getPaddingBottom()) {
			handled = delegate.onTouchRTLMEvent(event); // End of list reached
		}
		if (handled) {
			return true;
		}
		// An UP that the delegate did not take clears its start, so the next pull begins fresh.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			delegate.touchY = 0f;
			delegate.currentY = 0f;
		}
		// Events outside a pull scroll the list as usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onPullMove(float movement, float offset, boolean isPTR) {
		listener.onPullMove(movement, offset, isPTR);
	}

	@Override
	public void onPullUp(float movement, boolean isPTR) {
		listener.onPullUp(movement, isPTR);
	}

	@Override
	public float getListY() {
		return getTop();
	}

	@Override
	public float getFirstChildY() {
		// With no rows, the content starts at the top padding.
		return getChildCount() > 0 ? getChildAt(0).getTop() : getPaddingTop();
	}

	@Override
	public void onMove(int index) {
	}
}

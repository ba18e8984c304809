package com.obvizo.v2.views;

import android.view.MotionEvent;

/**
 * Follows a finger that pulls a list down at its top (pull to refresh, PTR) or up at its end
 * (release to load more, RTLM), and tells the list's {@link OnPullListener} how far it is pulled
 * and when it is let go.
 */
public class PullToRefreshDelegate {

	public interface OnPullListener {
		/** The finger moved: movement is the pulled distance (0 or more), offset the first row's Y. */
		void onPullMove(float movement, float offset, boolean isPTR);

		/** The finger was lifted after pulling movement pixels. */
		void onPullUp(float movement, boolean isPTR);

		float getListY();

		float getFirstChildY();

		void onMove(int index);
	}

	/** Y of the finger when the gesture started, 0 when no gesture is followed. */
	public float touchY = 0f;
	/** Last Y of the finger. */
	public float currentY = 0f;

	private final OnPullListener mOwner;
	/** The pull being followed: 0 none, PTR or RTLM. */
	private int mPull;
	private static final int PTR = 1;
	private static final int RTLM = 2;

	public PullToRefreshDelegate(OnPullListener owner) {
		mOwner = owner;
	}

	/** @return true when the event belongs to a pull down at the top of the list */
	public boolean onTouchPTREvent(MotionEvent event) {
		return onTouch(event, true);
	}

	/** @return true when the event belongs to a pull up at the end of the list */
	public boolean onTouchRTLMEvent(MotionEvent event) {
		return onTouch(event, false);
	}

	/**
	 * Follows one gesture; a list at both ends at once (a short list) hands each event to both
	 * kinds, and the first kind that pulls keeps the gesture until the finger is lifted.
	 */
	private boolean onTouch(MotionEvent event, boolean isPTR) {
		int kind = isPTR ? PTR : RTLM;
		currentY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture: its start is taken here and any earlier claim is dropped.
				touchY = currentY;
				mPull = 0;
				return false;
			case MotionEvent.ACTION_MOVE:
				// Another kind owns this gesture, so the event is left to it.
				if (mPull != 0 && mPull != kind) {
					return false;
				}
				// touchY 0 means this delegate saw no DOWN (the list reached its end mid-gesture),
				// so the pull starts from here.
				if (touchY == 0f) {
					touchY = currentY;
				}
				// PTR counts a downward drag and RTLM an upward one; e.g. touchY 300, currentY 340
				// gives 40 for PTR and -40 for RTLM.
				float movement = isPTR ? currentY - touchY : touchY - currentY;
				if (movement > 0) {
					mPull = kind;
					// The offset passed is the list's top plus its first row's top.
					mOwner.onPullMove(movement, mOwner.getListY() + mOwner.getFirstChildY(), isPTR);
					return true;
				}
				if (mPull == kind) {
					// Pushed back past the start: the pull is undone and the list scrolls again.
					mPull = 0;
					mOwner.onPullMove(0f, mOwner.getListY() + mOwner.getFirstChildY(), isPTR);
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only the kind that pulled ends the gesture; the other returns false, so the list
				// handles the event.
				if (mPull != kind) {
					return false;
				}
				float pulled = isPTR ? currentY - touchY : touchY - currentY;
				mPull = 0;
				// Back to "no gesture", so a later MOVE without a DOWN starts from its own Y.
				touchY = 0f;
				currentY = 0f;
				// A cancel reports 0, so nothing is triggered; an UP never reports a negative
				// distance.
				mOwner.onPullUp(event.getAction() == MotionEvent.ACTION_UP ? Math.max(pulled, 0f) : 0f, isPTR);
				return true;
			default:
				return false;
		}
	}
}

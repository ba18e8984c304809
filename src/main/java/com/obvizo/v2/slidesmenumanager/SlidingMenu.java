package com.obvizo.v2.slidesmenumanager;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A menu lying behind an activity's content: showing it slides the content aside, uncovering the
 * menu, which fades in as it comes; a tap on the content left in view hides it again. A drag that
 * starts at the screen's edge on the menu's side opens it too (TOUCHMODE_MARGIN, the one mode).
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	/**
	 * Slide and fade time, in milliseconds.
	 */
	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final View mShadow;
	private View mContent;
	private int mMode = LEFT;
	private int mBehindWidth;
	private float mFadeDegree;
	private boolean mOpen;
	/**
	 * The x where a tracked touch came down, or -1 when no touch is tracked.
	 */
	private float mDownX = -1;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mShadow = new View(context);
		// Zero width until setBehindWidthRes or setMode places it, and invisible until the first
		// slide.
		addView(mBehind, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setMode(int mode) {
		mMode = mode;
		// Keeps the menu on the mode's side. The shadow's side is fixed in attachToActivity, so
		// the mode must be set before that.
		placeBehind();
	}

	/** TOUCHMODE_MARGIN is the only touch mode, and always in force. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int dimenRes) {
		mShadow.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(dimenRes), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setShadowDrawable(int drawableRes) {
		mShadow.setBackgroundResource(drawableRes);
	}

	public void setBehindWidthRes(int dimenRes) {
		mBehindWidth = getResources().getDimensionPixelSize(dimenRes);
		placeBehind();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Puts this menu between the activity's window and its content view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content frame is taken as all the content, so setContentView must
		// have run already.
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		// Added after mBehind, so the content draws over the menu and covers it until slid aside.
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The shadow is only added when setShadowWidthRes ran before this.
		if (mShadow.getLayoutParams() != null) {
			LayoutParams lp = new LayoutParams(mShadow.getLayoutParams());
			lp.addRule(mMode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
			addView(mShadow, lp);
			mShadow.setVisibility(View.INVISIBLE);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		slide(true);
	}

	private void showContent() {
		slide(false);
	}

	private void placeBehind() {
		LayoutParams lp = new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(mMode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		mBehind.setLayoutParams(lp);
	}

	private void slide(boolean open) {
		mOpen = open;
		// Content moves right for a left menu and left for a right one. A 300 px menu shifts it by
		// 300 or -300.
		float shift = (mMode == RIGHT ? -1 : 1) * mBehindWidth;
		mBehind.setVisibility(View.VISIBLE);
		// Opening fades from 1 - degree up to 1, and closing goes back down. With degree 0.35 that
		// is 0.65 to 1.
		mBehind.setAlpha(open ? 1 - mFadeDegree : 1);
		mBehind.animate().alpha(open ? 1 : 1 - mFadeDegree).setDuration(DURATION);
		mShadow.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		mShadow.animate().translationX(open ? shift : 0).setDuration(DURATION);
		mContent.animate().translationX(open ? shift : 0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Hidden only if still closed when the slide ends, so a quick reopen keeps the
				// menu shown.
				if (!mOpen) mBehind.setVisibility(View.INVISIBLE);
			}
		});
	}

	/** Catches a tap on the content beside the open menu, and a drag from the edge when closed. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		// The content in view starts one menu width in from the menu's side.
		boolean onContent = (mMode == RIGHT) ? x < getWidth() - mBehindWidth : x > mBehindWidth;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The edge band is a twentieth of the width, for example 36 px on a 720 px wide
			// screen.
			float margin = getWidth() / 20f;
			boolean atEdge = (mMode == RIGHT) ? x > getWidth() - margin : x < margin;
			// A touch is tracked only when it may close the open menu or open the closed one.
			// Every other touch goes to the children.
			mDownX = (mOpen && onContent) || (!mOpen && atEdge) ? x : -1;
			// A down on the content beside the open menu is taken at once. An edge touch is taken
			// only after it has moved far enough.
			return mOpen && onContent;
		}
		return mDownX >= 0 && !mOpen && draggedFar(x);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP && mDownX >= 0) {
			if (mOpen) showContent();
			else if (draggedFar(ev.getX())) showMenu();
			mDownX = -1;
		}
		// Keeps the gesture while it is tracked, and consumes the final up.
		return mDownX >= 0 || action == MotionEvent.ACTION_UP;
	}

	/** Whether the finger went a quarter of the menu's width from where it came down. */
	private boolean draggedFar(float x) {
		// A quarter of the menu width, for example 75 px for a 300 px menu.
		return Math.abs(x - mDownX) > mBehindWidth / 4f;
	}
}

package com.obvizo.v2.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.utils.UiUtils;

/**
 * The launcher's root: its first child is the menu, its second the content sliding over it. The
 * menu starts open (content slid off to the right); a swipe from the left edge opens it, a swipe
 * to the left closes it once the content holds a screen. Each slide is reported to the
 * {@link SwipeAnimationListener}.
 */
public class SwipeLayout extends FrameLayout {

    /** Told when a slide of the content starts and ends. */
    public interface SwipeAnimationListener {
        void onSwipeAnimationStart(boolean isMenuCurrentlyOpen);

        void onSwipeAnimationEnd(boolean isCurrentlyOpen);
    }

    private static final int DURATION = 300;

    private SwipeAnimationListener mListener;
    /**
     * Starts open: the content is kept a full width off to the right until closed.
     */
    private boolean mOpen = true;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    private final int mEdge;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdge = UiUtils.convertDpToPixel(32, context);
    }

    public void setSwipeAnimationListener(SwipeAnimationListener listener) {
        mListener = listener;
    }

    public boolean isMenuOpen() {
        return mOpen;
    }

    public void openMenu() {
        slide(true);
    }

    public void closeMenu() {
        slide(false);
    }

    private View content() {
        return getChildAt(1);
    }

    private void slide(final boolean open) {
        // A slide to the current state does nothing, so start and end are never reported for it.
        if (open == mOpen) return;
        // The state flips when the slide starts, so a swipe during the animation slides back the
        // other way.
        mOpen = open;
        // The menu is made visible before the content moves off it.
        if (open) getChildAt(0).setVisibility(VISIBLE);
        // The start callback gets the state before the slide, the end callback the state after.
        if (mListener != null) mListener.onSwipeAnimationStart(!open);
        // Open moves the content a full width to the right; closed brings it back to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(content(), "translationX", open ? getWidth() : 0);
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // the closed menu is covered: hidden, it is neither drawn nor touched
                if (!mOpen) getChildAt(0).setVisibility(INVISIBLE);
                if (mListener != null) mListener.onSwipeAnimationEnd(open);
            }
        });
        anim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps an open menu's content a full width off whenever the size changes, including the
        // first layout.
        if (mOpen) content().setTranslationX(w);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Once a swipe is seen, the children lose the gesture and this view gets the rest of it.
        return swiped(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        swiped(e);
        // Always true, so the remaining events of the gesture keep coming here.
        return true;
    }

    /** Follows a gesture and slides when it becomes a horizontal swipe; true once it has. */
    private boolean swiped(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = e.getX() - mDownX;
            // Under the touch slop, or more vertical than horizontal: not a swipe, so it is left
            // to the children.
            if (Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(e.getY() - mDownY)) return false;
            // Opening needs a rightward swipe that started within 32dp of the left edge.
            if (!mOpen && dx > 0 && mDownX < mEdge) openMenu();
            else if (mOpen && dx < 0 && ((ViewGroup) content()).getChildCount() > 0) closeMenu();
            else return false;
            return true;
        }
        return false;
    }
}

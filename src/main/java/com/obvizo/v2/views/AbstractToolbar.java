package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Base of the detail screens' toolbars: a row of {@link CommonToolbarItem}s added by the subclass,
 * each click reported to the {@link CommonToolbarListener}.
 */
public abstract class AbstractToolbar extends LinearLayout {

    /** Told when a toolbar button is clicked. */
    public interface CommonToolbarListener {
        void notifyToolbarButtonClicked(CommonToolbarItem item);
    }

    protected CommonToolbarListener mListener;

    public AbstractToolbar(Context context) {
        super(context);
    }

    public AbstractToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Subclasses call this first, then add their buttons with {@link #addItem}. */
    public void initUI(Activity activity, int sectionIndex, CommonToolbarListener listener) {
        mListener = listener;
        // Drops buttons of an earlier call, so initUI can run again without doubling the row.
        removeAllViews();
    }

    protected CommonToolbarItem addItem(CommonToolbarItem.Type type) {
        final CommonToolbarItem item = new CommonToolbarItem(getContext(), type);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports to the listener stored by the latest initUI.
                mListener.notifyToolbarButtonClicked(item);
            }
        });
        addView(item, itemLayoutParams());
        return item;
    }

    /** How each button sits in the row: by default the buttons share the width evenly. */
    protected LayoutParams itemLayoutParams() {
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    /** The button of that type, or null when this toolbar has none. */
    protected CommonToolbarItem getItem(CommonToolbarItem.Type type) {
        // The first child of that type; children that are not toolbar items are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CommonToolbarItem && ((CommonToolbarItem) v).getType() == type) return (CommonToolbarItem) v;
        }
        return null;
    }

    public void setFavoriteSelected(boolean selected) {
        CommonToolbarItem item = getItem(CommonToolbarItem.Type.FAVORITE);
        if (item != null) item.setSelected(selected);
    }

    /** Shows the comment button (or leaves its place empty), with the count when showCount. */
    public void showCommentButton(boolean show, boolean showCount, int nbComments) {
        CommonToolbarItem item = getItem(CommonToolbarItem.Type.COMMENT);
        if (item == null) return;
        // INVISIBLE keeps the button's share of the row, so the other buttons do not move.
        item.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // -1 shows the word without a count.
        item.setCount(showCount ? nbComments : -1);
    }

    /** Shows the comment button with its count, or removes it from the row. */
    public void showCommentButtonUsingVisibilityGone(boolean show, int nbComments) {
        CommonToolbarItem item = getItem(CommonToolbarItem.Type.COMMENT);
        if (item == null) return;
        // GONE frees the place, and the buttons beside it take its width.
        item.setVisibility(show ? View.VISIBLE : View.GONE);
        // The count is set even when the button is hidden.
        item.setCount(nbComments);
    }

    public void refreshLikeButton(boolean liked, int nbLikes) {
        CommonToolbarItem item = getItem(CommonToolbarItem.Type.LIKE);
        if (item == null) return;
        item.setSelected(liked);
        item.setCount(nbLikes);
    }

    public boolean isLikeButtonVisible() {
        CommonToolbarItem item = getItem(CommonToolbarItem.Type.LIKE);
        // A LIKE button that is INVISIBLE or GONE counts as not visible, as does a toolbar without
        // one.
        return item != null && item.getVisibility() == View.VISIBLE;
    }
}

package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obvizo.v2.utils.UiUtils;

/**
 * The article detail toolbar shown in the navbar: font minus and plus, favourite, share, like with
 * its count, Pocket and comments.
 */
public class ArticleDetailToolbarUp extends AbstractToolbar {

    public ArticleDetailToolbarUp(Context context) {
        super(context);
    }

    public ArticleDetailToolbarUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initUI(Activity activity, int sectionIndex, CommonToolbarListener listener) {
        // The base call clears old buttons and stores the listener, so it must come before
        // addItem.
        super.initUI(activity, sectionIndex, listener);
        // The buttons' words are light, so the toolbar gets a dark ground whatever the navbar's colour.
        setBackgroundColor(0xFF37474F);
        // The order of these calls is the buttons' order in the row.
        addItem(CommonToolbarItem.Type.FONT_MINUS);
        addItem(CommonToolbarItem.Type.FONT_PLUS);
        addItem(CommonToolbarItem.Type.FAVORITE);
        addItem(CommonToolbarItem.Type.SHARE);
        addItem(CommonToolbarItem.Type.LIKE);
        addItem(CommonToolbarItem.Type.POCKET);
        addItem(CommonToolbarItem.Type.COMMENT);
        // Small words, so that the seven buttons fit beside the navbar's back button.
        int padding = UiUtils.convertDpToPixel(3, getContext());
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because every child was added by addItem above.
            CommonToolbarItem item = (CommonToolbarItem) getChildAt(i);
            // In sp, so the size still follows the user's font scale.
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            item.setPadding(padding, 0, padding, 0);
        }
    }
}

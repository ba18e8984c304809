package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.TextView;

import com.obvizo.v2.R;

/**
 * A toolbar button showing the word of its type and, for comments and likes, a count; its word
 * turns orange when selected and grey when disabled.
 */
public class CommonToolbarItem extends TextView {

    /** What a toolbar button does. */
    public enum Type { SHARE, COMMENT, FAVORITE, FONT_MINUS, FONT_PLUS, LIKE, POCKET }

    /**
     * Indexed by Type.ordinal(): keep this order equal to the enum's, and give each new Type a
     * word here.
     */
    private static final String[] WORDS = {"Share", "Comment", "Favourite", "A-", "A+", "Like", "Pocket"};

    /**
     * The first matching state wins, so disabled grey comes before selected orange; the empty set
     * is the white default.
     */
    private static final ColorStateList COLORS = new ColorStateList(
            new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
            new int[]{0xFF9E9E9E, 0xFFFF9800, 0xFFFFFFFF});

    private final Type mType;

    public CommonToolbarItem(Context context, Type type) {
        super(context);
        mType = type;
        setGravity(Gravity.CENTER);
        setClickable(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.navbar_button_padding);
        setPadding(padding, 0, padding, 0);
        setTextColor(COLORS);
        // -1 puts the word alone, so a new button has text before any count is set.
        setCount(-1);
    }

    public Type getType() {
        return mType;
    }

    /** Shows the word followed by the count, or the word alone when count is negative. */
    public void setCount(int count) {
        String word = WORDS[mType.ordinal()];
        // e.g. "Like 3"; a count of 0 still shows, as "Like 0".
        setText(count < 0 ? word : word + " " + count);
    }
}

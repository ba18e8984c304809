/*
 * Builds the navbar's buttons as centred, clickable text views with padding at left and right.
 * Each public factory goes through the private create helper, which sets a left icon and a content
 * description. The ok button passes no icon and shows a word in the section's title colour
 * instead.
 */
package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;

/**
 * A navbar button: an icon, or a word in the section's title colour; made by the static factories.
 */
public class CommonNavbarButton extends TextView {

    public CommonNavbarButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Padding goes only at the sides, because the navbar adds its buttons with match-parent
        // height.
        int padding = getResources().getDimensionPixelSize(R.dimen.navbar_button_padding);
        setPadding(padding, 0, padding, 0);
    }

    private static CommonNavbarButton create(Activity a, int icon, String name) {
        CommonNavbarButton b = new CommonNavbarButton(a);
        // An icon id of 0 sets no drawable, which is how the ok button stays text-only.
        b.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // Screen readers read this name, since the icon buttons carry no text.
        b.setContentDescription(name);
        return b;
    }

    public static CommonNavbarButton createBackButton(Activity a, int sectionIndex) {
        return create(a, R.drawable.navbar_back, "back");
    }

    public static CommonNavbarButton createShareButton(Activity a, int sectionIndex) {
        return create(a, R.drawable.navbar_share, "share");
    }

    public static CommonNavbarButton createOverflowButton(Activity a, int sectionIndex) {
        return create(a, R.drawable.navbar_overflow, "overflow");
    }

    public static CommonNavbarButton createAddCalendarButton(Activity a, int sectionIndex) {
        return create(a, R.drawable.navbar_add_calendar, "add calendar");
    }

    public static CommonNavbarButton createOkButton(Activity a, int sectionIndex) {
        CommonNavbarButton b = create(a, 0, "ok");
        b.setText(R.string.ok_string);
        // The colour comes from the section's settings, so the word matches the navbar title.
        b.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionIndex));
        return b;
    }
}

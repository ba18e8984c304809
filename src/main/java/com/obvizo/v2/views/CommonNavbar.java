package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The bar on top of each screen: a banner background, left and right buttons, a title in the
 * middle, and optionally a toolbar; styled from the section's settings.
 */
public class CommonNavbar extends RelativeLayout {

    /** How the bar reacts when the content under it scrolls. */
    public SettingsConstants.NavbarEffect mNavbarEffect = SettingsConstants.NavbarEffect.NONE;

    private LinearLayout mLeft;
    private LinearLayout mRight;
    private TextView mTitle;
    private boolean mIsVisible = true;

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the bar's children into this view; the lookups below need the ids of that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
        mLeft = (LinearLayout) findViewById(R.id.navbar_left);
        mRight = (LinearLayout) findViewById(R.id.navbar_right);
        mTitle = (TextView) findViewById(R.id.navbar_title);
    }

    public void initUI(Activity a, int sectionIndex, int subsectionIndex) {
        mNavbarEffect = Settings.getGbsettingsSectionsNavbarEffect(sectionIndex);
        findViewById(R.id.template_navbar_banner).setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionIndex));
        mTitle.setText(Settings.getGbsettingsSectionsTitle(sectionIndex));
        mTitle.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(sectionIndex));
        mTitle.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(sectionIndex));
        mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionIndex)));
    }

    public void addLeftButton(CommonNavbarButton button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        // Buttons take their own width and the bar's full height.
        mLeft.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addRightButton(CommonNavbarButton button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        mRight.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeLeftButtons() {
        mLeft.removeAllViews();
    }

    public TextView getTitle() {
        return mTitle;
    }

    /**
     * Puts the toolbar in the bar: beside the title at the right when keepTitle, otherwise in the
     * title's place; alignLeft puts it right after the left buttons instead.
     */
    public void addToolbar(AbstractToolbar toolbar, boolean keepTitle, boolean alignLeft) {
        // A fixed toolbar height, centred vertically in the bar.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        lp.addRule(CENTER_VERTICAL);
        // alignLeft takes precedence over keepTitle for the toolbar's place.
        if (alignLeft) lp.addRule(RIGHT_OF, R.id.navbar_left);
        else if (keepTitle) lp.addRule(LEFT_OF, R.id.navbar_right);
        else lp.addRule(CENTER_HORIZONTAL);
        // Without keepTitle the title is GONE, leaving the middle of the bar to the toolbar.
        mTitle.setVisibility(keepTitle ? View.VISIBLE : View.GONE);
        if (keepTitle && !alignLeft) {
            // The title keeps the room between the left buttons and the toolbar, centred there.
            toolbar.setId(R.id.navbar_toolbar);
            LayoutParams t = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            t.addRule(CENTER_VERTICAL);
            t.addRule(RIGHT_OF, R.id.navbar_left);
            t.addRule(LEFT_OF, R.id.navbar_toolbar);
            // Replaces the title's layout params from the XML layout.
            mTitle.setLayoutParams(t);
            mTitle.setGravity(Gravity.CENTER);
        }
        // Added last, so it is drawn over other children where they overlap.
        addView(toolbar, lp);
    }

    /** The bar's own shown/hidden flag, kept by the screens that slide it away. */
    public boolean getIsVisible() {
        // Only the flag is kept here; the view's own visibility is untouched.
        return mIsVisible;
    }

    public void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }
}

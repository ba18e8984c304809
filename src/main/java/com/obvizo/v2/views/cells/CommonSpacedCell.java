package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Frame of the cells that stand apart in a list: a bordered box around the content
 * ({@code cell_content}, which subclasses fill), then a space of its own height with the separator
 * line across its middle.
 */
public class CommonSpacedCell extends LinearLayout {

    public CommonSpacedCell(Context context) {
        super(context);
        inflateFrame();
    }

    public CommonSpacedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFrame();
    }

    public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateFrame();
    }

    /**
     * All three constructors end here, so the frame exists however the view is built. The layout
     * is attached as children of this view, which lets the setters below find its ids.
     */
    private void inflateFrame() {
        // Vertical, so the bordered content box sits above the divider space.
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.common_spaced_cell, this, true);
    }

    /** Colours the border around the content and the separator, drawn plain, dotted or dashed, or hidden for NONE. */
    public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor) {
        findViewById(R.id.cell_frame).setBackgroundColor(borderColor);
        CommonCell.styleSeparator(findViewById(R.id.cell_separator), divider, separatorColor);
    }

    /** The background of the content box, inside the border. */
    public void setCellRootBackgroundColor(int color) {
        findViewById(R.id.cell_content).setBackgroundColor(color);
    }

    /** The height of the space under the cell, which holds the separator. */
    public void setDividerSpace(int heightPx) {
        // This is a floor, not a fixed height: the space can still grow taller if its own children
        // need more room.
        findViewById(R.id.cell_divider).setMinimumHeight(heightPx);
    }
}

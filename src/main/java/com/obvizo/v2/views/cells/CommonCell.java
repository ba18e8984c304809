package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Frame of the list and grid cells: a content box ({@code cell_content}, which subclasses fill)
 * between side borders, with a separator line under it.
 */
public class CommonCell extends LinearLayout {

    protected LinearLayout mContent;

    public CommonCell(Context context) {
        super(context);
        inflateFrame();
    }

    public CommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFrame();
    }

    public CommonCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateFrame();
    }

    private void inflateFrame() {
        setOrientation(VERTICAL);
        // Attached to this cell; cell_content and cell_separator come from this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.common_cell, this, true);
        mContent = (LinearLayout) findViewById(R.id.cell_content);
    }

    /**
     * Colours the side borders, the content background and the separator, drawn plain, dotted or
     * dashed, or hidden for NONE.
     */
    public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int sectionIndex, int backgroundColor) {
        // The cell's own colour shows only where the content leaves a gap, which is how the
        // borders appear.
        setBackgroundColor(borderColor);
        mContent.setBackgroundColor(backgroundColor);
        styleSeparator(findViewById(R.id.cell_separator), divider, separatorColor);
    }

    /** Draws the separator plain, dotted or dashed in its colour, or hides it for NONE. */
    static void styleSeparator(View separator, SettingsConstants.SeparatorType divider, int separatorColor) {
        // NONE hides the separator; every other type is still styled.
        separator.setVisibility(divider == SettingsConstants.SeparatorType.NONE ? View.GONE : View.VISIBLE);
        // Any type that is neither dotted nor dashed gets a solid colour.
        if (divider != SettingsConstants.SeparatorType.DOTTED && divider != SettingsConstants.SeparatorType.DASHED) {
            separator.setBackgroundColor(separatorColor);
            return;
        }
        Path line = new Path();
        // At y 0.5, the 1-unit stroke fills the 1-unit height.
        line.moveTo(0, 0.5f);
        line.lineTo(100, 0.5f);
        // PathShape scales the 100x1 path to the separator's size, so dashes grow with its width;
        // e.g. at 400px a 4-unit dash is 16px.
        ShapeDrawable d = new ShapeDrawable(new PathShape(line, 100, 1));
        Paint p = d.getPaint();
        p.setColor(separatorColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        // Dotted is 1 on, 1 off; dashed is 4 on, 2 off, in path units.
        p.setPathEffect(new DashPathEffect(divider == SettingsConstants.SeparatorType.DOTTED ? new float[]{1, 1} : new float[]{4, 2}, 0));
        separator.setBackground(d);
    }

    public void addCommonPadding() {
        int p = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        // Pads the content box rather than the cell, so the borders stay at the edge.
        mContent.setPadding(p, p, p, p);
    }
}

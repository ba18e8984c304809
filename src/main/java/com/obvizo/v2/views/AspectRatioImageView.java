package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image that keeps its picture's proportions: as wide as it may be (no wider than the picture
 * itself, or than its minimum width, unless stretching is allowed) and as high as that width asks.
 */
public class AspectRatioImageView extends ImageView {

    private boolean mAllowStretch = true;
    private int mMinWidth;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowStrech(boolean allowStretch) {
        mAllowStretch = allowStretch;
        requestLayout();
    }

    public void setMinWidth(int px) {
        mMinWidth = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without a drawable or an intrinsic size there is no ratio, so the plain ImageView
        // measure applies.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // With no width offered, the picture's own width is used, or the minimum width when
        // larger.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) w = Math.max(d.getIntrinsicWidth(), mMinWidth);
        else if (!mAllowStretch) w = Math.min(w, Math.max(d.getIntrinsicWidth(), mMinWidth));
        // Height follows the ratio and ignores the height spec: a 200x100 picture at width 500
        // gets 250.
        setMeasuredDimension(w, w * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}

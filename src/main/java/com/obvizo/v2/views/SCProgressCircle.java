/*
 * Draws a ring inside the view's padding: a full circle in the bar-background colour, a 1 px rim
 * along the bar's outer edge, and, after spin(), a 90° arc in the bar colour turning at 0.3° per
 * ms until stopSpinning(). initUI sets the three paints and the bar width, then redraws. While
 * spinning, each draw schedules the next animation frame. The arc angle comes from elapsed uptime,
 * not from a frame count.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring drawn around a player button: a thin rim, the bar's track and, while spinning, an arc of
 * the bar colour turning round it.
 */
public class SCProgressCircle extends View {

    private static final int ARC_DEGREES = 90;
    private static final float DEGREES_PER_MS = 0.3f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mBarWidth;
    private boolean mSpinning;
    private long mSpinStart;

    public SCProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initUI(int rimColor, int barBackgroundColor, int barColor, int barWidthPx) {
        mBarWidth = barWidthPx;
        setup(mRimPaint, rimColor, 1);
        setup(mBarBackgroundPaint, barBackgroundColor, barWidthPx);
        setup(mBarPaint, barColor, barWidthPx);
        invalidate();
    }

    private static void setup(Paint p, int color, int width) {
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    public void spin() {
        mSpinning = true;
        mSpinStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke plus 1 px keeps the centred bar stroke inside the padding;
        // e.g. bar width 6 gives inset 4.
        float inset = mBarWidth / 2f + 1;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The circle keeps to the shorter side, centred.
        float d = (mBounds.width() - mBounds.height()) / 2;
        // E.g. 100×80 bounds give d=10, shrinking the width to 80; a negative d shrinks the height
        // instead.
        if (d > 0) mBounds.inset(d, 0); else mBounds.inset(0, -d);
        canvas.drawArc(mBounds, 0, 360, false, mBarBackgroundPaint);
        canvas.drawOval(mBounds.left - inset + 1, mBounds.top - inset + 1, mBounds.right + inset - 1,
                mBounds.bottom + inset - 1, mRimPaint);
        if (mSpinning) {
            // Since 0° points right, subtracting 90 starts the arc at the top; e.g. after 1000 ms
            // the angle is 300 - 90 = 210.
            float start = ((SystemClock.uptimeMillis() - mSpinStart) * DEGREES_PER_MS) % 360 - 90;
            canvas.drawArc(mBounds, start, ARC_DEGREES, false, mBarPaint);
            postInvalidateOnAnimation();
        }
    }
}

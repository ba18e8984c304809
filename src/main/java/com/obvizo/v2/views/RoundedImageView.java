/*
 * An ImageView that draws its bitmap as a square, view-width wide, with rounded corners. The
 * corner radius is a fraction of half the side. onDraw takes the bitmap from the drawable, using
 * the second layer of a TransitionDrawable. It makes a mutable ARGB_8888 copy and passes it to
 * getCroppedBitmap. That method scales the copy to a square, paints a rounded-rect mask, then
 * draws the bitmap through it with SRC_IN. A zero radius, a zero size or a missing drawable falls
 * back to plain ImageView drawing.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    /**
     * The default of 0.5 gives corners a quarter of the side long.
     */
    private float mRadius = 0.5f;
    private Bitmap mBitmap;
    private static final RectF mRectF = new RectF();
    private static final Rect mRect = new Rect();
    /**
     * The paint and both rects are static, so every instance shares them.
     */
    private static final Paint mPaint = new Paint();

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundedImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
    }

    /**
     * The value is clamped to [0, 1]. At 1 the radius is half the side, which makes a circle.
     */
    public void setImageRadius(float pRadius) {
        if (pRadius < 0)
            pRadius = 0;
        if (pRadius > 1)
            pRadius = 1;
        mRadius = pRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if (mRadius == 0 || getWidth() == 0 || getHeight() == 0 || drawable == null) {

            super.onDraw(canvas);
        }
        else {

            // Both casts require a BitmapDrawable, either directly or as the second layer. Any
            // other drawable type throws ClassCastException.
            if (drawable instanceof TransitionDrawable)
                mBitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
            else mBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (mBitmap == null) {
                super.onDraw(canvas);
            }
            else {
                mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // Only the width sets the output size. The height matters only in the zero check
                // above.
                int w = getWidth();

                mBitmap = getCroppedBitmap(mBitmap, w, mRadius);
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
    }

    /**
     * size is the side length in pixels of the square output. cornerRadius scales half that
     * side, so 100 and 0.5 give corners of 25 pixels.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size, float cornerRadius) {
        if (bmp.getWidth() != size || bmp.getHeight() != size)
            bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        mRectF.set(0, 0, bmp.getWidth(), bmp.getHeight());

        mRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
        canvas.drawARGB(0, 0, 0, 0);

        // bmp.getWidth() / 2 is integer division before the multiply. A width of 101 with radius
        // 0.5 gives 50 * 0.5 = 25.
        canvas.drawRoundRect(mRectF, bmp.getWidth() / 2 * cornerRadius, bmp.getWidth() / 2 * cornerRadius, mPaint);
        // SRC_IN keeps bitmap pixels only where the mask was painted, so the corners outside it
        // stay transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, mRect, mRectF, mPaint);

        // Because the paint is shared, the mode is cleared here. Otherwise the next mask would be
        // drawn with SRC_IN onto a transparent canvas and produce nothing.
        mPaint.setXfermode(null);

        return output;

    }

}

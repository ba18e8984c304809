package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;

import com.obvizo.v2.data.SettingsConstants;

import java.util.Locale;

/**
 * Static helpers for colours, bitmaps, screen sizes and CSS values shared by the screens.
 */
public class UiUtils {

    /**
     * The colour with its alpha replaced by opacity (0 to 1).
     */
    public static int addOpacity(int color, float opacity) {
        // Expects opacity from 0 to 1, e.g. 0.5 gives alpha round(127.5) = 128. Red, green and
        // blue are kept.
        return Color.argb(Math.round(opacity * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static Drawable addOpacity(BitmapDrawable d, float opacity) {
        // Changes the alpha of the given drawable itself and returns that same object.
        d.setAlpha(Math.round(opacity * 255));
        return d;
    }

    /**
     * The shape of src painted in color.
     */
    public static Bitmap createColoredBitmap(Bitmap src, int color) {
        return createTexturedOrColoredBitmap(src, null, color);
    }

    /**
     * The shape of mask filled with the tiled texture, or with color when there is no texture.
     * Without a mask the texture itself is returned, or else a 1x1 bitmap of color.
     */
    public static Bitmap createTexturedOrColoredBitmap(Bitmap mask, Bitmap texture, int color) {
        if (mask == null) {
            if (texture != null) return texture;
            Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            return b;
        }
        // The result has the mask's size, whatever the texture's size.
        Bitmap out = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        // The mask goes down first so that SRC_IN keeps the fill only where the mask has pixels,
        // at the mask's alpha.
        c.drawBitmap(mask, 0, 0, null);
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // REPEAT tiles a texture smaller than the mask in both directions.
        if (texture != null) p.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        else p.setColor(color);
        c.drawRect(0, 0, out.getWidth(), out.getHeight(), p);
        return out;
    }

    public static Point getScreenDimensions(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int convertDpToPixel(float dp, Context c) {
        // Rounded to whole pixels: 3 dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * CSS form of a colour, e.g. 0x80FF0000 gives "rgba(255,0,0,0.50)".
     */
    public static String colorForCss(int color) {
        // Locale.US keeps a dot as decimal mark, as CSS needs; alpha 128 gives 128/255 = 0.50.
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }

    public static String borderTypeForCss(SettingsConstants.SeparatorType type) {
        switch (type) {
            case PLAIN: return "solid";
            case DOTTED: return "dotted";
            case DASHED: return "dashed";
            // Any other separator type draws no border.
            default: return "none";
        }
    }

    /**
     * Gives a photo grid the app's plain list look: no selector, no cache colour, no scroll bar.
     */
    public static void reinitStaggeredGridView(AbsListView view) {
        view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        view.setCacheColorHint(Color.TRANSPARENT);
        view.setVerticalScrollBarEnabled(false);
        // Also turns off the over-scroll glow at the ends of the grid.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}

/*
 * Fills a list with one full-height placeholder image, taken from the disabled-image setting, on a
 * flat background colour. Each constructor inflates into the inherited mContent container. The two
 * initUI overloads do the same setup and differ only in how they pick the minimum height. One uses
 * the parent's measured height. The other uses the screen height minus the navigation bar
 * dimension.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;

public class GoneFishingCell extends CommonCell 
{
    private static final int ID = R.layout.gone_fishing_cell;

    public ImageView mIcon;
    
    public GoneFishingCell(Context context) {
        super(context);
    	LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }
    
    public GoneFishingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gone_fishing_cell, mContent, true);
    }
        
    public void initUI(Context c, final int backgroundColor, int borderColor, int sectionIndex, ViewGroup parent)
    {
    	// Plain separator with colour 0, which as an ARGB int is fully transparent.
    	super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0, sectionIndex, backgroundColor);
        addCommonPadding();
        
        mIcon = (ImageView) findViewById(R.id.gone_fishing_imageview);
        String goneFishingImage = Settings.getDisabledimageImageurl();
        // The image comes from the disabled-image URL setting, resolved through
        // DataManager.getDefaultDrawable.
        mIcon.setImageDrawable(DataManager.getDefaultDrawable(goneFishingImage, 0));
        
        // getMeasuredHeight is 0 until the parent has been measured. Called before layout, this
        // sets no useful minimum.
        mContent.setMinimumHeight(parent.getMeasuredHeight());
        mContent.setBackgroundColor(backgroundColor);
    }
    
    public void initUI(Context c, final int backgroundColor, int borderColor, int sectionIndex)
    {
    	super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0, sectionIndex, backgroundColor);
        addCommonPadding();
        
        mIcon = (ImageView) findViewById(R.id.gone_fishing_imageview);
        String goneFishingImage = Settings.getDisabledimageImageurl();
        mIcon.setImageDrawable(DataManager.getDefaultDrawable(goneFishingImage, 0));
        
        // Minimum height is the y value from UiUtils.getScreenDimensions minus the navbar_height
        // dimension. For example, 1920 px minus 168 px gives 1752 px.
        mContent.setMinimumHeight(UiUtils.getScreenDimensions(c).y - c.getResources().getDimensionPixelSize(R.dimen.navbar_height));
        mContent.setBackgroundColor(backgroundColor);
    }
}

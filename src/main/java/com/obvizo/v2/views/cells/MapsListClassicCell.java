/*
 * Shows one map location in a list: a title, the address as subtitle, and a thumbnail on the left,
 * reusing the article classic layout. The constructors inflate into the inherited mContent. initUI
 * styles the text and sizes the thumbnail from the thumb format. refresh casts the item to GBMaps
 * and fills the row.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;

public class MapsListClassicCell extends CommonCell 
{
    private static final int ID = R.layout.article_list_1_classic_cell;

    protected TextView mTitle;
    protected TextView mSubtitle;
    public ImageView mIcon;
       
    public MapsListClassicCell(Context context) {
        super(context);
    	LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }
    
    public MapsListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }

    public MapsListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }
        
    public void initUI(Context c,
    		Typeface titleTypeface, int titleSize, int titleColor, 
    		Typeface subtitleTypeface,  int subtitleSize, int subtitleColor, 
    		int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
    		int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int sectionIndex, boolean isRtl)
    {
    	// The base class gets the section index and background colour, then addCommonPadding runs.
    	super.initUI(c, borderColor, divider, separatorColor, sectionIndex, backgroundColor);
        addCommonPadding();
        	    
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        
        // Title and subtitle both switch to right alignment only when isRtl is true.
        if(isRtl) 
        {
        	mTitle.setGravity(Gravity.RIGHT);
        	mSubtitle.setGravity(Gravity.RIGHT);
        }
        
        mSubtitle.setVisibility(View.VISIBLE);
        // Always the left-hand icon view, whatever thumbPosition is passed.
        mIcon = (ImageView) findViewById(R.id.article_icon_left);
        mIcon.setVisibility(View.VISIBLE);
        
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        mIcon.setVisibility(View.VISIBLE);
    	// SQUARE and WIDE each set width and height from their own dimensions. Any other value
    	// leaves the layout's size. A null thumbFormat makes the enum switch throw
    	// NullPointerException.
    	switch (thumbFormat) 
    	{
    		case SQUARE:
    			params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
    			params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
    			break;
    
    		case WIDE:
    			params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
    			params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
    			break;
    	}
    	// The params are assigned back to the view so the new width and height take effect.
    	mIcon.setLayoutParams(params);
        
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
    }
            
    public void refresh(GBItem item, Bitmap defaultIcon)
    {
    	// Throws ClassCastException unless the item really is a GBMaps, so callers must pass only
    	// map items.
    	final GBMaps map = (GBMaps) item;
    	mTitle.setText(map.getTitle());
        mSubtitle.setText(map.getAddress());

        // defaultIcon goes to DataManager as the fallback for the thumbnail.
        DataManager.instance().loadItemImage(map.getThumbnail(), mIcon, defaultIcon); 
    }
}

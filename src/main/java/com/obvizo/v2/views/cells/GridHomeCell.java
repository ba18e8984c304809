/*
 * Draws one home-grid tile: a section icon and its title, all read from settings by section index.
 * The only constructor inflates the tile into cell_content. initUI styles a real section, while
 * initUIEmptyCell only blanks the label for a filler tile. Neither method calls the base class
 * initUI.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

public class GridHomeCell extends CommonCell 
{
    private static final int ID = R.layout.grid_home_cell;

    public GridHomeCell(Context context) {
        super(context);
    	ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.grid_home_cell, vg, true);
    }
    
    /**
     * Passes the icon bitmap, the texture bitmap and the icon colour to
     * UiUtils.createTexturedOrColoredBitmap. Either bitmap is null when its setting is absent.
     */
    public void initUI(int sectionIndex)
    {
        TextView sectionTitle = (TextView) findViewById(R.id.grid_cell_text);
        ImageView sectionIcon = (ImageView) findViewById(R.id.grid_cell_icon);
        
        // Centres the tile's contents horizontally inside the inherited container.
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);
                      
        String textureName = Settings.getGbsettingsRootGridSectionparamsIcontextureImageurl(sectionIndex);
        Bitmap texture = null;
        // The lookup is skipped when no texture is configured, leaving texture null.
        if(textureName != null) texture = DataManager.instance().getSettingsBitmap(textureName);
         
        int iconOnColor = Settings.getGbsettingsRootGridSectionparamsIconcolor(sectionIndex);
        
        String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionIndex);
        Bitmap bmp = null;
        if(iconUrl != null)    bmp = DataManager.instance().getSettingsBitmap(iconUrl);
        
        sectionIcon.setImageDrawable(new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(bmp, texture, iconOnColor)));

         // Typeface, title and colour are set per section. The text size comes from one root grid
         // setting shared by all tiles.
         sectionTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsGridTextfontUrl(sectionIndex)));
         sectionTitle.setText(Settings.getGbsettingsSectionsTitle(sectionIndex));
         sectionTitle.setTextSize(Settings.getGbsettingsRootGridTextfontSize());
         sectionTitle.setTextColor(Settings.getGbsettingsSectionsGridTextfontColor(sectionIndex));
    }
    
    public void initUIEmptyCell()
    {
    	TextView t = (TextView) findViewById(R.id.grid_cell_text);
    	// Fills the label with ten spaces rather than empty text. The icon and styling stay as the
    	// layout defines them.
    	t.setText("          ");
    	
    }
}

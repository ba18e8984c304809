/*
 * Shows one video post in a list: author, age text, body text, a small thumbnail and a large
 * preview image that opens the video link when tapped. Each constructor inflates the video layout
 * into the cell_content container that the base class provides. initUI must run before refresh,
 * because it looks up the child views, applies fonts and colours, and installs the tap handler.
 * refresh then fills in the text, starts both image loads and stores the video URL. The tap
 * handler reads that URL only when tapped, so a reused cell opens whatever video its latest
 * refresh supplied.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.AspectRatioImageView;

public class FacebookListClassicVideoCell extends CommonSpacedCell 
{
    private static final int ID = R.layout.facebook_cell_video;
    
    public AspectRatioImageView mImage;
    public ImageView mFacebookThumb;
    private TextView mContent;
    private TextView mAuthor;
    private TextView mAgo;

    /**
     * Null until refresh runs. The tap handler reads this field each time it fires, rather than
     * keeping a copy from initUI.
     */
    private String urlVideo;
    
    public FacebookListClassicVideoCell(Context context) {
        super(context);
    	// findViewById depends on the superclass constructor having already built a view with the
    	// cell_content id. With attachToRoot true, the inflated layout's children end up inside
    	// it.
    	ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
    }
    
    public FacebookListClassicVideoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
    }

    public FacebookListClassicVideoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, vg, true);
    }
        
    /**
     * Looks up the child views and stores them in fields. refresh dereferences those fields, so
     * this must be called first on every new cell.
     */
    public void initUI(final Context c, Bitmap icon, 
    		Typeface titleTypeface, int titleSize, int titleColor, 
    		Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
    		Typeface textTypeface, int textSize, int textColor, 
    		int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, int spaceHeight, boolean isRtl)
    {
    	super.initUI(c, borderColor, divider, separatorColor);
    	setCellRootBackgroundColor(backgroundColor);
    	
        mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
        mAuthor = (TextView) findViewById(R.id.facebook_video_author);
        mAgo = (TextView) findViewById(R.id.facebook_video_ago);
        mImage = (AspectRatioImageView) findViewById(R.id.facebook_video_image);
        mContent = (TextView) findViewById(R.id.facebook_video_content);
                
        // mImage size
        mImage.setAllowStrech(false);
        // getDimensionPixelSize turns the dimension resource into whole pixels for the preview's
        // minimum width.
        mImage.setMinWidth(GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_cell_video_w));
        
        // open video
		mImage.setOnClickListener(new View.OnClickListener()  
		{
			@Override
			public void onClick(View v) 
			{
				if(urlVideo != null && urlVideo.length() > 0)
				{
				    if(urlVideo.startsWith("http://") || urlVideo.startsWith("https://"))
				    {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo));
						// Launches through the Context captured from initUI, not through the
						// tapped view's own context.
						c.startActivity(browserIntent);
				    }
				}
			}
		});

        mAuthor.setTextColor(titleColor);
        mAuthor.setTypeface(titleTypeface);
        // TextView.setTextSize(float) reads the value as scaled pixels, so these sizes follow the
        // user's font-scale setting.
        mAuthor.setTextSize(titleSize);
        
        mAgo.setTextColor(subtitleColor);
        mAgo.setTypeface(subtitleTypeface);
        mAgo.setTextSize(subtitleSize);

        mContent.setTextColor(textColor);
        mContent.setTypeface(textTypeface);
        mContent.setTextSize(textSize);

        // Only the body text is right-aligned. Author and age keep the gravity from the layout.
        // When isRtl is false, gravity is left unchanged here.
        if(isRtl)        
        	mContent.setGravity(Gravity.RIGHT);
        
        // Passes the spacing height to the base class. Unlike the cover cell's initUI, this one
        // takes a spacing value.
        setDividerSpace(spaceHeight);
    }
            
    public void refresh(GBVideo video, Bitmap defaultImage, String facebookThumbUrl)
    {
    	mAuthor.setText(video.getAuthor());
    	mAgo.setText(video.getAgoString());
    	mContent.setText(video.getContent());
    	// The small thumbnail gets null as its fallback bitmap, while the preview below gets the
    	// caller's defaultImage.
    	DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
    	DataManager.instance().loadItemImage(video.getImage(), mImage, defaultImage);
    	// Stored last, so the tap handler uses the URL that matches the text and images just set.
    	urlVideo = video.getVideoUrl();
    }

}

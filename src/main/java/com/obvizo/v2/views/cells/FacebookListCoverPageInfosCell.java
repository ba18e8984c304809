/*
 * Shows a page header: cover and profile images, title, categories, a link/content line, a like
 * count and an optional like button. As in the other cells, the constructors inflate into
 * cell_content, and initUI must run once to look up and style the views before refresh. Title and
 * categories use fixed white text scaled up from the title size, and the like count is scaled up
 * from the text size. refresh fills the fields and decides whether the like button appears. It
 * also decides where a tap on the button goes: a profile-scheme URI goes to an external handler
 * with a web fallback, and any other URL goes to the app's own browser activity.
 */
package com.obvizo.v2.views.cells;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;

public class FacebookListCoverPageInfosCell extends CommonSpacedCell 
{
    private static final int ID = R.layout.facebook_cover_pageinfos_cell;
    /**
     * Scale factors applied to the caller's sizes. With titleSize 14, the title becomes 28 sp and
     * the categories 25.2 sp. With textSize 12, the like count becomes 21.6 sp, while the caption
     * next to it stays at 12.
     */
    private static float TITLE_MULTIPLIER = 2.0f;
	private static float CATEGORIES_MULTIPLIER = 1.8f;
    private static float TEXT_MULTIPLIER = 1.8f;

    private TextView mAuthor;
    private TextView mPageLink;
    private TextView mNbLikes;
    private TextView mLikeString;
    private Button mLikeButton; 
    private TextView mCategories;
    public ImageView mFacebookThumb;
    public ImageView mFacebookCover;
    
    public FacebookListCoverPageInfosCell(Context context) {
        super(context);
    	ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, vg, true);
    }
    
    public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, vg, true);
    }

    public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
    	LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, vg, true);
    }
        
    public void initUI(Context c, Bitmap icon, 
    		Typeface titleTypeface, int titleSize, int titleColor, 
    		Typeface subtitleTypeface, int subtitleSize, int subtitleColor, 
    		Typeface textTypeface, int textSize, int textColor, 
    		int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean isRtl)
    {
    	// Hands border and separator styling to the base class. This variant takes no spacing
    	// height.
    	super.initUI(c, borderColor, divider, separatorColor);
    	setCellRootBackgroundColor(backgroundColor);
    	
    	mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
    	mFacebookCover = (ImageView) findViewById(R.id.facebook_cover);
        mAuthor = (TextView) findViewById(R.id.facebook_pageinfos_author);
        mPageLink = (TextView) findViewById(R.id.facebook_pageinfos_link);
        mNbLikes = (TextView) findViewById(R.id.facebook_pageinfos_nblikes);
        mLikeString = (TextView) findViewById(R.id.facebook_pageinfos_likestring);
        mLikeButton = (Button) findViewById(R.id.facebook_pageinfos_like);
        mCategories = (TextView) findViewById(R.id.facebook_pageinfos_categories);
        
        // Title and categories are always white, whatever titleColor the caller passes.
        mAuthor.setTextColor(Color.WHITE);
        // The two-argument setTypeface adds bold to the given family. If the font has no bold
        // face, Android renders a synthetic bold.
        mAuthor.setTypeface(titleTypeface, Typeface.BOLD);
        mAuthor.setTextSize(titleSize * TITLE_MULTIPLIER);

        mCategories.setTextColor(Color.WHITE);
        mCategories.setTypeface(titleTypeface);
        mCategories.setTextSize(titleSize * CATEGORIES_MULTIPLIER);

        mPageLink.setTextColor(subtitleColor);
        mPageLink.setTypeface(subtitleTypeface);
        mPageLink.setTextSize(subtitleSize);
        
        // Only the link line is right-aligned for right-to-left; other text keeps the layout
        // gravity.
        if(isRtl) mPageLink.setGravity(Gravity.RIGHT);

        mNbLikes.setTextColor(textColor);
        mNbLikes.setTypeface(textTypeface);
        mNbLikes.setTextSize(textSize * TEXT_MULTIPLIER);

        mLikeString.setTextColor(textColor);
        mLikeString.setTypeface(textTypeface);
        mLikeString.setTextSize(textSize);
        // The caption does not depend on the page, so it is set once here and refresh never
        // changes it.
        mLikeString.setText(Languages.getLikeThis());
    }
            
    public void refresh(GBFacebookPageinfo infos, String facebookThumbUrl, String facebookCoverUrl)
    {
    	mAuthor.setText(infos.getTitle());
        mPageLink.setText(infos.getContent());
    	// Converted with String.valueOf, so a numeric count appears with no digit grouping.
    	mNbLikes.setText(String.valueOf(infos.getNbLikes()));
    	mCategories.setText(infos.getCategories());
    	// The button is shown and wired only when the page has a URL scheme; otherwise it is
    	// hidden.
    	final String likeUrl = infos.getUrlScheme();
    	// The listener is replaced on every refresh, so a reused cell's button acts on the current
    	// page's captured likeUrl.
    	if (likeUrl != null && likeUrl.length() > 0)
    	{
    		mLikeButton.setText(Languages.getLike());
    		mLikeButton.setVisibility(View.VISIBLE);
    		mLikeButton.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(final View v) 
				{
		    		// Profile-scheme URIs are offered to whatever external app handles them. Any
		    		// other URL, including http, takes the else branch.
		    		if (likeUrl.startsWith("fb://profile"))
		    		{
		    			try
		    			{
		    				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeUrl));
		    				v.getContext().startActivity(browserIntent);
		    			}
		    			catch (final ActivityNotFoundException e)
		    			{
		    				// When no activity accepts the profile URI, the scheme prefix is
		    				// swapped for the https web address and the rest of the path is kept.
		    				// Note that replace swaps every occurrence of the prefix. This second
		    				// startActivity has no catch of its own.
		    				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeUrl.replace("fb://profile", "https://www.facebook.com")));
		    				v.getContext().startActivity(browserIntent);
		    			}    			
		    		}
		    		else
		    		{
		    			// Opens the URL inside the app through CustomBrowserActivity, passed under
		    			// the "url" extra.
		    			final Intent browserIntent = new Intent(v.getContext(), CustomBrowserActivity.class);
		    			browserIntent.putExtra("url", likeUrl);
		    			v.getContext().startActivity(browserIntent);	
		    		}
				}
    		});
    	}
    	else
    	{
    		// GONE removes the button from layout, so it takes no space. Any listener from an
    		// earlier refresh stays attached but cannot be tapped.
    		mLikeButton.setVisibility(View.GONE);
    	}
    	// Both the profile and cover images load with no fallback bitmap.
    	DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
    	DataManager.instance().loadItemImage(facebookCoverUrl, mFacebookCover, null);
    }

}

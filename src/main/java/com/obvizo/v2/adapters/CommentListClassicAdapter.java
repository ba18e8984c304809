/*
 * Feeds a list view whose first row is a header view held by the comment activity and whose other
 * rows each show one comment from the activity's list. The constructor reads the section's fonts,
 * sizes and colours once, so each comment cell built later in getView is styled from these cached
 * fields. Row positions are shifted by one to reach comments, and a comment's place in the list
 * decides which borders and divider it draws.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommentListCell;

public class CommentListClassicAdapter extends BaseAdapter {
	
	/**
	 * Source of both the header view and the comments; the list is read again on every call, so
	 * its current size drives the row count.
	 */
	private final CommentListActivity commentListClassic;
	private Context c;
	
	private boolean mIsRtl = false;
	
	private Typeface mAuthorTypeface;
    private int mAuthorSize;
    private int mAuthorColor;
    private Typeface mDateTypeface;
    private int mDateSize;
    private int mDateColor;
    private Typeface mBodyTypeface;
    private int mBodySize;
    private int mBodyColor;
    private int mCellBackgroundColor;
    private int mBorderColor;
    private int mDividerColor;
	
	public CommentListClassicAdapter(CommentListActivity activity, Context c, int pSectionIndex) {
		super();
		commentListClassic = activity;
		this.c=c;
		
        // Cache section's settings
        mAuthorTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(pSectionIndex));
        mAuthorSize = Settings.getGbsettingsSectionDetailTitlefontSize(pSectionIndex);
        mAuthorColor = Settings.getGbsettingsSectionDetailTitlefontColor(pSectionIndex);
        mDateTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(pSectionIndex));
        mDateSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(pSectionIndex);
        mDateColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(pSectionIndex);
        mBodyTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(pSectionIndex));
        mBodySize = Settings.getGbsettingsSectionDetailTextfontSize(pSectionIndex);
        mBodyColor = Settings.getGbsettingsSectionDetailTextfontColor(pSectionIndex);

        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionIndex);
        // The cell background is the section's list colour with the section's opacity applied
        // through UiUtils.addOpacity.
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionIndex);
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionIndex);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionIndex);
        
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionIndex);
	}
	
	@Override
	public int getCount() {
		// One extra row for the header: with 3 comments this returns 4, and with none it still
		// returns 1 so the header shows.
		return commentListClassic.getmListComments().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Two view types keep the list from handing a recycled comment cell to the header row, or
		// the header to a comment row.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(getItemViewType(position) == 0)
		{
			if(convertView == null)
			{
                // The activity's single header view becomes the row, sized to the nav bar height
                // in pixels; a recycled header is returned unchanged.
                convertView = commentListClassic.mFirstCell;
                Resources res = c.getResources();
                int height = res.getDimensionPixelSize(R.dimen.navbar_height);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}
		}
		else 
		{
			// Turns the list position into a comment index, so list row 1 shows comment 0; that
			// index then sets the second and fourth border flags only for the first and last
			// comment, and hides the divider only on the last.
			position --;
			if(convertView == null)
			{
				// A cell is built and styled only when no recycled one is given; recycled cells
				// keep their styling and just get new content.
				CommentListCell clc = new CommentListCell(c);
				clc.initUI(c, mAuthorTypeface, mAuthorSize, mAuthorColor,
                        mDateTypeface, mDateSize, mDateColor,
                        mBodyTypeface, mBodySize, mBodyColor,
                        mCellBackgroundColor, mDividerColor, mBorderColor, mIsRtl);
				convertView = clc;
			}
			
			((CommentListCell)convertView).refresh((GBComment) commentListClassic.getmListComments().get(position),position);
	        ((CommentListCell)convertView).showBorders(true, position == 0, true, position == commentListClassic.getmListComments().size() - 1);
	        ((CommentListCell)convertView).showDivider(position != commentListClassic.getmListComments().size() - 1);
		}
		return convertView;
	}

}

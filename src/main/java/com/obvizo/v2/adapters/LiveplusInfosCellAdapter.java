/*
 * Builds the pages of a view pager, one per live-plus track, each showing author, title, duration,
 * a cover image and buy and share buttons. The constructor fixes the styling: a dark or light
 * layout and a translucent background chosen by the player colour, plus fonts, sizes and colours
 * for the texts. refresh swaps in a new track list and rewrites the texts and images of pages
 * already built, found through mViews, which instantiateItem keeps indexed by page position. Click
 * handlers read the track list at click time rather than when the page is built.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LiveplusInfosCellAdapter extends PagerAdapter {

    private static final String TAG = ArticlesListSlideShowCellAdapter.class.getSimpleName();

	/**
	 * Current tracks; refresh clears and refills this same list, so click handlers reading it see
	 * the new data.
	 */
	private List<GBLivePlus> mItems;
	/**
	 * Built page views by position, with null for positions that were never built.
	 */
	private List<View> mViews;
	private int mBackgroundColor;
	private int mAuthorColor;
	private int mAuthorSize;
	private int mInfosColor;
	private int mInfosSize;
	private Typeface mAuthorTypeface;
	private Typeface mInfosTypeface;
	private SettingsConstants.PlayerColor mPlayerColor;
	private Activity mActivity;
	private int mSectionIndex;
	private boolean mIsRtl = false;

	public LiveplusInfosCellAdapter(Activity c,
									SettingsConstants.PlayerColor playerColor,
									int subtitleFontColor,
									int subtitleSize,
									Typeface subtitleTypeface,
									int textFontColor,
									int textSize,
									Typeface textTypeface,
									boolean isRtl) {
		super();
		mActivity = c;
		mItems = new ArrayList<GBLivePlus>();
		mViews = new ArrayList<View>();
		mPlayerColor = playerColor;
		// Any mode other than LIGHT gets the same colour as DARK; the result is then set to 20%
		// opacity.
		switch (mPlayerColor) {
		case DARK:
			mBackgroundColor = Color.parseColor("#000000");
			break;
		case LIGHT:
			mBackgroundColor = Color.parseColor("#ececec");
			break;
		default:
			mBackgroundColor = Color.parseColor("#000000");
			break;
		}
		float opacity = 0.2f;
		mBackgroundColor = UiUtils.addOpacity(mBackgroundColor , opacity);
		mAuthorColor = subtitleFontColor;
		mAuthorSize = subtitleSize;
		mAuthorTypeface = subtitleTypeface;
		mInfosTypeface = textTypeface;
		mInfosSize = textSize;
		mInfosColor = textFontColor;
		mIsRtl = isRtl;
	}

	/**
	 * Only pages whose index is below both the new list size and the mViews size are rewritten;
	 * styling, RTL gravity, buy button visibility and handlers stay as built, and refresh itself
	 * does not call notifyDataSetChanged.
	 */
	public void refresh(List<GBLivePlus> pItems)
	{
		// Clear previous datas.
		mItems.clear();
		mItems.addAll(pItems);

		// Refresh
		for(int i = 0; i < mItems.size() && i<mViews.size(); i++)
		{

			View vSaved = mViews.get(i);
			// Positions padded by instantiateItem hold null and are skipped.
			if(vSaved == null)
				continue;
			TextView author = (TextView) vSaved.findViewById(R.id.liveplus_cell_author);
			author.setText(mItems.get(i).getAuthor());

			TextView title = (TextView) vSaved.findViewById(R.id.liveplus_cell_title);
			title.setText(mItems.get(i).getTitle());

			TextView duration = (TextView) vSaved.findViewById(R.id.liveplus_cell_duration);
			duration.setText(Utils.secondsToTimer(mItems.get(i).getDuration()));

			ImageView mImage = (ImageView) vSaved.findViewById(R.id.liveplus_cell_jacket_picture);
			// The default jacket drawable is decoded on every call and passed along with the
			// track's image URL.
			DataManager.instance().loadItemImage(mItems.get(i).getSongImage(), mImage, BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.live_plus_default_thumb_retina),true,false,false);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view's entry in mViews is left in place; it is overwritten when that position is
		// built again.
		container.removeView((View)object);

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		int layoutId;
		// Any mode other than DARK uses the light layout.
		if(mPlayerColor == SettingsConstants.PlayerColor.DARK)
		{
			layoutId = R.layout.liveplus_infos_cell_dark;
		}
		else
		{
			layoutId = R.layout.liveplus_infos_cell_light;
		}
		// Inflated without a parent and then added to the container directly, so the returned view
		// is the page itself.
		View v = LayoutInflater.from(container.getContext()).inflate(layoutId, null);
		container.addView(v);

		View background = v.findViewById(R.id.liveplus_cell_container);
		background.setBackgroundColor(mBackgroundColor);

		TextView author = (TextView) v.findViewById(R.id.liveplus_cell_author);
		author.setTextColor(mAuthorColor);
		author.setTypeface(mAuthorTypeface);
		author.setTextSize(mAuthorSize);
		author.setText(mItems.get(position).getAuthor());

		TextView title = (TextView) v.findViewById(R.id.liveplus_cell_title);
		title.setText(mItems.get(position).getTitle());
		title.setTextColor(mInfosColor);
		title.setTypeface(mInfosTypeface);
		title.setTextSize(mInfosSize);

		TextView duration = (TextView) v.findViewById(R.id.liveplus_cell_duration);
		duration.setText(Utils.secondsToTimer(mItems.get(position).getDuration()));
		duration.setTextColor(mInfosColor);
		duration.setTypeface(mInfosTypeface);
		duration.setTextSize(mInfosSize);

		// Right alignment is set only here, when a page is built.
		if(mIsRtl) {
			author.setGravity(Gravity.RIGHT);
			title.setGravity(Gravity.RIGHT);
			duration.setGravity(Gravity.RIGHT);
		}

		ImageView mImage = (ImageView) v.findViewById(R.id.liveplus_cell_jacket_picture);
		DataManager.instance().loadItemImage(mItems.get(position).getSongImage(), mImage, BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.live_plus_default_thumb_retina),true,false,false);

		ImageView purchaseButton = (ImageView) v.findViewById(R.id.liveplus_cell_buy);
        String url = mItems.get(position).getPurchaseUrl();
		// The buy button works only for http or https links; for any other or missing URL it is
		// made invisible but still takes its space in the layout.
		if(url != null && (url.startsWith("http://") || url.startsWith("https://")))
		{
			purchaseButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is read again at click time, so after refresh the button opens the
					// item now at this position, when its URL is http or https too.
					String url = mItems.get(position).getPurchaseUrl();
					if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mActivity.startActivity(browserIntent);
					}
				}
			});
		}
		else
		{
			purchaseButton.setVisibility(View.INVISIBLE);
		}

		ImageView shareButton = (ImageView) v.findViewById(R.id.liveplus_cell_share);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text joins author and title with a space; like the buy URL, the item
				// is read at click time.
				SharingManagerActivity.startActivity(
						mActivity,
						mSectionIndex,
						mItems.get(position).getAuthor() + " " + mItems.get(position).getTitle(),
						mItems.get(position).getUrl(),
						mItems.get(position).getId());
			}
		});

		// mViews is kept indexed by page position so refresh can find a page's view; an existing
		// entry at this position is replaced, and positions not made yet are held by null.
		while(mViews.size() < position)
			mViews.add(null);
		if(mViews.size() > position)
			mViews.remove(position);
		try
		{
			mViews.add(position, v);
		}
		catch(Exception ex)
		{
			GBLog.w(TAG, ex.getMessage());
		}
		return v;
	}

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}

/*
 * Shows the detail card of one place: picture, title, category, address, optional HTML
 * description, and buttons to call the place or get directions to it. The section index, the place
 * and the ad flag travel in the fragment arguments, read back in onCreate before onCreateView uses
 * them. Colours, sizes and fonts all come from the section's Settings, and a right-to-left section
 * right-aligns the text. Scroll events of the scroll view are passed on to the host activity.
 */
package com.obvizo.v2.fragments.map;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;

public class MapsDetailFragment extends Fragment implements ObservableWebView.OnScrollChangedCallback {

    static final String TAG = MapsDetailFragment.class.getSimpleName();
    static final int ID = R.layout.maps_detail_fragment;

    public static final String SECTION_INDEX_BUNDLE = "section_index";
    private static final String MAP_BUNDLE = "map";
    private static final String HAS_ADVIEW = "hasAdView";

    private int mSectionIndex;
    private boolean mHasAdView;
    private GBMaps mMap;

    private ObservableScrollView scrollView;

    protected Location userLocation;

    private int navbarHeight;
    private boolean mIsRtl=false;
    private int adviewHeight;

    public MapsDetailFragment() {
    }

    /**
     * Values go into the arguments rather than fields, so a fragment re-created through the empty
     * constructor still finds them in onCreate.
     */
    public MapsDetailFragment(int sectionIndex, GBMaps map, boolean hasAdView) {
        Bundle args = new Bundle();
        args.putBoolean(HAS_ADVIEW, hasAdView);
        args.putInt(SECTION_INDEX_BUNDLE, sectionIndex);
        args.putParcelable(MAP_BUNDLE, map);
        setArguments(args);
    }

    protected void recoverBundle(Bundle bundle) {
        // A missing ad flag counts as no ad view; the section index and place have no fallback.
        mHasAdView = bundle.getBoolean(HAS_ADVIEW, false);
        mSectionIndex = bundle.getInt(SECTION_INDEX_BUNDLE);
        mMap = bundle.getParcelable(MAP_BUNDLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recoverBundle(getArguments());
        // The RTL flag and both heights are read once here, before onCreateView needs them.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionIndex);

        final Resources r = getResources();
        navbarHeight = r.getDimensionPixelSize(R.dimen.navbar_height);
        adviewHeight = r.getDimensionPixelSize(R.dimen.ad_view_height);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ID, container, false);

        scrollView = (ObservableScrollView) v.findViewById(R.id.map_scrollview);

        final LinearLayout mapsRoot = (LinearLayout) v.findViewById(R.id.maps_detail_root);

        mapsRoot.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionIndex),
                                                        Settings.getGbsettingsSectionsListbackgroundopacity(mSectionIndex)));

        scrollView.setOnScrollChangedCallback(this);
        final Resources res = getResources();
        int scrollViewPadding = navbarHeight;
        GBLog.d(TAG, "!!! onCreateView mHasAdView = "+mHasAdView);
        // The top padding leaves room for the navbar and, when an ad is shown, the ad too; for
        // example a 48 px navbar and a 50 px ad give 98 px. Turning off clip-to-padding lets the
        // content scroll up under that space.
        scrollViewPadding += mHasAdView ? adviewHeight : 0;
        scrollView.setPadding(0, scrollViewPadding, 0, 0);
        scrollView.setClipToPadding(false);

        int margin = Settings.getGbsettingsSectionsMarginLeft(mSectionIndex, true);
        // The section's margin pads the left, top and right of the card, with no bottom padding.
        v.findViewById(R.id.map_rl_parent).setPadding(margin, margin, margin, 0);

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionIndex);

        v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
        v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
        v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
        // The bottom border is hidden, so the frame stays open at the card's lower edge.
        v.findViewById(R.id.cell_border_bottom).setVisibility(View.GONE);

        final ImageView picture = (ImageView) v.findViewById(R.id.map_picture);
        Bitmap defaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionIndex));
        // The section's default thumbnail is passed to the image loader along with the place's own
        // thumbnail URL.
        DataManager.instance().loadItemImage(mMap.getThumbnail(), picture, defaultIcon);

        TextView title = (TextView) v.findViewById(R.id.map_title);
        title.setText(mMap.getTitle());
        title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionIndex));
        title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionIndex));
        title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionIndex)));

        TextView category = (TextView) v.findViewById(R.id.map_category_label);
        category.setText(mMap.getCategoryLabel());
        // The category label borrows the title's colour and font but takes the subtitle size.
        category.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionIndex));
        category.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionIndex));
        category.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionIndex)));

        int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionIndex);
        int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionIndex);
        Typeface subtitleFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionIndex));

        TextView address = (TextView) v.findViewById(R.id.map_adress);
        address.setText(mMap.getAddress());
        address.setTextColor(subtitleColor);
        address.setTextSize(subtitleSize);
        address.setTypeface(subtitleFont);

        int detailsColor = Settings.getGbsettingsSectionsTimelinefontColor(mSectionIndex);
        int detailsSize = Settings.getGbsettingsSectionsTimelinefontSize(mSectionIndex);
        Typeface detailsFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionIndex));

        String content = mMap.getContent();
        // The description is parsed as HTML and its links are made tappable; a null or empty
        // description leaves the view as the layout sets it.
        if (content != null && content.length() > 0) {
            TextView mDescriptionText = (TextView) v.findViewById(R.id.map_content);
            mDescriptionText.setText(Html.fromHtml(content));
            mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            mDescriptionText.setLinksClickable(true);
            mDescriptionText.setTextColor(Settings.getGbsettingsSectionDetailTextfontColor(mSectionIndex));
            mDescriptionText.setTextSize(Settings.getGbsettingsSectionDetailTextfontSize(mSectionIndex));
            mDescriptionText.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionIndex)));
            mDescriptionText.setVisibility(View.VISIBLE);
            
            if(mIsRtl)
                mDescriptionText.setGravity(Gravity.RIGHT);
        }

        String phoneNumber = mMap.getPhoneNumber();
        // A call button is set up only when the place has a non-empty phone number.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            Button telBtn = (Button) v.findViewById(R.id.map_tel);
            telBtn.setText(phoneNumber);
            initButton(R.drawable.event_tel_icon, telBtn);
            telBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call at once to the place's phone URL rather than
                    // opening the dialer.
                    final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(mMap.getPhoneNumberUrl()));
                    startActivity(callIntent);
                }
            });
        }

        // The coordinates are compared in their printed form.
        final String latitude = String.valueOf(mMap.getLatitude());
        final String longitude = String.valueOf(mMap.getLongitude());

        // A coordinate that prints as "0.0" hides the directions button, e.g. latitude 0 with
        // longitude 10 still gets no button.
        if (latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0.0") && !longitude.equals("0.0")) {
            Button tripBtn = (Button) v.findViewById(R.id.map_trip);
            tripBtn.setText(Languages.getEventInfostrip());
            initButton(R.drawable.event_trip_icon, tripBtn);
            tripBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The directions URL leads to the place's coordinates, using their printed
                    // form, for example "48.85" and "2.35".
                    final String addr = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(addr));
                    startActivity(intent);
                }
            });
        }
        
        // RTL
        if(mIsRtl)
        {
            // The category label is not included and keeps its layout gravity.
            mapsRoot.setGravity(Gravity.RIGHT);
            title.setGravity(Gravity.RIGHT);
            address.setGravity(Gravity.RIGHT);
        }

        return v;
    }

    /**
     * Builds a button's look from the section settings: a background made from the stock button
     * image with the texture or colour, and the given icon tinted with the icon colour, sized from
     * dimensions and placed left of the text. The text gets the icon colour too, and only buttons
     * passed here are made visible by this fragment.
     */
    private void initButton(int ressource, Button btn) {
        int backgroundColor = Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionIndex);
        String backgroundUrl = Settings.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionIndex);

        Bitmap backgroundRessource = DataManager.instance().getBitmapFromResources(R.drawable.event_action_button);
        Bitmap backgroundTexture = DataManager.instance().getSettingsBitmap(backgroundUrl);

        Bitmap background = UiUtils.createTexturedOrColoredBitmap(backgroundRessource, backgroundTexture, backgroundColor);
        Resources res = getResources();
        btn.setBackgroundDrawable(new BitmapDrawable(res, background));

        int iconColor = Settings.getGbsettingsSectionDetailButtoniconcolor(mSectionIndex);
        Bitmap iconRessource = DataManager.instance().getBitmapFromResources(ressource);

        Bitmap coloredIcon = UiUtils.createColoredBitmap(iconRessource, iconColor);

        BitmapDrawable iconDrawable = new BitmapDrawable(res, coloredIcon);

        int iconW=res.getDimensionPixelSize(R.dimen.event_detail_icon_w);
        int iconH=res.getDimensionPixelSize(R.dimen.event_detail_icon_h);
        iconDrawable.setBounds(0, 0, iconW, iconH);
        
        btn.setCompoundDrawables(iconDrawable, null, null, null);
        btn.setVisibility(View.VISIBLE);

        btn.setTextColor(iconColor);
    }

    @Override
    public void onScroll(int oldl, int newl) {
        ((MapsDetailClassicActivity) getActivity()).onScroll(oldl, newl);
    }
}

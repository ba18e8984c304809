package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.SoundPodcastNewDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.InternalLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.EqualizatorLayout;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Classical article detail fragment with some customization to handle
 * sound-related features
 */
public class SoundPodcastNewDetailFragment extends Fragment implements IDataManager.ImageListener , InternalLinksManager.InternalLinksListener, ObservableWebView.OnScrollChangedCallback {

    private static final String SOUND_BUNDLE = "sound";

    /**
     * LayoutID for the fragment
     */
    static final int ID = R.layout.sound_podcast_new_detail_classic_fragment;

    public static final String MARGIN_BOTTOM_BUNDLE = "margin_bottom";
    public static final String SECTION_INDEX_BUNDLE = "section_index";
    public static final String TEXT_SIZE_BUNDLE = "text_size";
    static final String TAG = SoundPodcastNewDetailFragment.class.getSimpleName();
    private static int FADE_IN_TIME = 100;
    private static int BORDER_WIDTH = 1;

    /**
     * WebView object in page used to display html content of the article
     */
    private WebView mWebView;
    // Padding used to set on text with html
    private int mPaddingLeft = 8;
    private int mPaddingRight = 8;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;

    /**
     * Current html string used to display in webview
     */
    private String htmlContent;

    /**
     * Section index for retrieving customisation in [Settings]
     */
    private int mSectionIndex;
    private GBSound mSound;

    /**
     * Size of the font used for content html text
     */
    private int mTextFontSize;


    private SoundPodcastNewPlayer mPlayer;

    /**
     * Whether the text is in right to left direction
     */
    private boolean mIsRtl = false;

    private LinearLayout llMainContainerEqualizator;
    private EqualizatorLayout equalizatorLayout;

    private ObservableScrollView mScrollView;

    private boolean shouldStart;

    /**
     * Empty constructor needed for support fragment
     */
    public SoundPodcastNewDetailFragment() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            recoverBundle(arguments);
        }
    }

    /**
     * Utilities constructor filling bundle with expected argument
     *
     * @param sectionIndex     Section index of the item
     * @param sound            Sound used in the fragment
     * @param textFontSize     Font size to use in Webview
     * @param extraMarginBottom  extra bottom margin stored in the bundle
     */

    public SoundPodcastNewDetailFragment(int sectionIndex, GBSound sound, int textFontSize , int extraMarginBottom) {
        Bundle bundle = new Bundle();
        bundle.putInt(SECTION_INDEX_BUNDLE, sectionIndex);
        bundle.putParcelable(SOUND_BUNDLE, sound);
        bundle.putInt(TEXT_SIZE_BUNDLE, textFontSize);
        bundle.putInt(MARGIN_BOTTOM_BUNDLE, extraMarginBottom);
        setArguments(bundle);
    }

    private void recoverBundle(Bundle bundle) {
        mSectionIndex = bundle.getInt(SECTION_INDEX_BUNDLE);
        mSound = bundle.getParcelable(SOUND_BUNDLE);
        mTextFontSize = bundle.getInt(TEXT_SIZE_BUNDLE);
    }

    /**
     * Update the current font size
     *
     * @param size New font size
     */
    public void updateFontSize(int size) {
        mTextFontSize = size;

    	/*
         * Direct call to javascript method defined in html page  :
         * This will update the font:
         */
        if (mWebView != null) {
            // This relies on a setFontSize function defined in the html template. Before the view
            // exists, only the stored size changes and it is used the next time the html is built.
            mWebView.loadUrl("javascript:setFontSize(" + size + ");");
        }
        // The stored html is built anew at this size, for the next time onStart loads it.
        if (htmlContent != null)
            htmlContent = formatHtml();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must already be set through the four-argument constructor, because mSound
        // is used with no null check when the html is built.
        recoverBundle(getArguments());

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionIndex);

        /*
         * Parse object and create html string with all items in it.
         */
        htmlContent = formatHtml();
        // The html is built here, and again by updateFontSize when the font size changes.
        GBLog.bigString(TAG, new StringBuilder(htmlContent));
    }
    
    /**
     * Set the sound shown by this fragment
     *
     * @param sound
     */
    public void setSound(final GBSound sound) {
        mSound = sound;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflating the layout for this fragment
        View root = inflater.inflate(ID, container, false);
        Resources res = GBApplication.getAppResources();
        RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.player_page);
        mScrollView = (ObservableScrollView) root.findViewById(R.id.sound_scrollview);
        // The player page fills the screen height minus the status bar, so the article text starts
        // below the first screen.
        int playerHeight = res.getDisplayMetrics().heightPixels - res.getDimensionPixelSize(R.dimen.statusbar_height);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight);
        rl.setLayoutParams(rlParams);

        ImageView thumb = (ImageView) root.findViewById(R.id.sound_thumb);
        DataManager.instance().loadItemImage(mSound.getThumbnail(), thumb, null);

        TextView title = (TextView) root.findViewById(R.id.sound_title);
        title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionIndex));
        title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionIndex));
        Typeface tf = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionIndex));
        title.setTypeface(tf);
		title.setText(mSound.getTitle());

        TextView date = (TextView) root.findViewById(R.id.sound_date);
        date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionIndex));
        date.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionIndex));
        tf = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionIndex));
        date.setTypeface(tf);
        date.setText(mSound.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, mSound.getDate()));

        llMainContainerEqualizator = (LinearLayout) root.findViewById(R.id.llMainContainerEqualizator);
        equalizatorLayout = new EqualizatorLayout(getActivity());
        llMainContainerEqualizator.addView(equalizatorLayout);

        mPlayer = (SoundPodcastNewPlayer) root.findViewById(R.id.sound_player);
        // The equalizer view must already be added to its container before it is handed to the
        // player.
        mPlayer.initUI(getActivity(), Color.WHITE, equalizatorLayout);
        // The hosting activity must be a SoundPodcastNewDetailActivity, otherwise this cast
        // throws.
        mPlayer.setListener((SoundPodcastNewDetailActivity)getActivity());
        mPlayer.songChanged(mSound, false);

        mWebView = (WebView) root.findViewById(R.id.sound_webview);
        mScrollView.setOnScrollChangedCallback(this);

        return root;
    }

    @SuppressLint("NewApi")
	@Override
    public void onStart() {
        Point dimensions = UiUtils.getScreenDimensions(GBApplication.getAppContext());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient() {

            private boolean imagesRequested = false;
            @Override
            public void onPageFinished(WebView view, String url) {

                // Get images as bitmap for installing them in page
                List<GBItemPhoto> photos = mSound.getImages();
                // The flag lets the image requests go out only once per client, because
                // onPageFinished can fire more than once for the same WebView.
                if (photos != null && !imagesRequested) {
                    for (GBItemPhoto p : photos) {
                        // Each photo URL is stripped from the stored html so that any later reload
                        // of htmlContent does not fetch the images again. Bitmaps are instead
                        // requested through DataManager and placed by imageRetrieved.
                        htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), ""); // remove tag in html to be able to install image later
                        // The screen width is passed as the target width so each bitmap is sized
                        // to fit the page.
                        DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), SoundPodcastNewDetailFragment.this, dimensions.x, 10); // Try to get bitmap for image in html
                    }
                    imagesRequested = true;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url!=null && url.length()>0) {
                    try {
                        // A match makes InternalLinksManager report back through internalLinkFound
                        // or internalLinkNotFound on this fragment.
                        if (InternalLinksManager.instance().isInternalLinkMatched(url, SoundPodcastNewDetailFragment.this, mSectionIndex)) {
                            //link is internal and mInternalLinksListener will behave accordingly. Nothing else to do
                        } else {
                            //link is not internal.
                            doActionView(url);
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                // Returning true means the WebView never navigates by itself. Every link is either
                // handled as an internal link or passed to an external viewer, and a failure is
                // only logged.
                return true;
            }
        });

        // JavaScript must stay enabled, because font resizing and the image fade-in are both done
        // through javascript: URLs.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Use the navbar height (in dp) as the top padding of the html content
        Resources res = getResources();
        float mDensity = res.getDisplayMetrics().density;
        // A density of 0 (no display metrics) is forced to 1 so the division cannot fail.
        if(mDensity == 0)
            mDensity = 1;
        // The template's first "padding-top:<digits>px" is rewritten to the navbar height in dp,
        // so the content starts below the bar; for example a 168 px navbar at density 3 gives
        // "padding-top:56px". Only the first match changes, so later padding-top rules in the
        // template or custom CSS keep their values.
        htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:"+Math.round(res.getDimensionPixelSize(R.dimen.navbar_height)/mDensity)+"px");
        mWebView.loadDataWithBaseURL(null,htmlContent, "text/html", "UTF-8", null);
        
        // A transparent WebView lets the page's own background color and opacity show over the
        // views behind it.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        
        if(Utils.hasHoneycomb_API11())
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        
        super.onStart();
    }

    /**
     * Parse the data model to transform it into html string.
     *
     * @return formatted html string
     */
    private String formatHtml() {

        /**
         * ****** MARGIN **********
         */
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionIndex,false);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionIndex,false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionIndex,false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionIndex,false);

        /**
         * ****** CONTENT **********
         */
        String htmlContent = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionIndex);

        // Extract content of tag in html content
        htmlContent = mSound.replaceTagsInString(htmlContent);

        // Fix img and iframe width
        htmlContent = htmlContent.replaceAll("<img ", "<img style=\"max-width:100%;height:auto\" ");
        htmlContent = htmlContent.replaceAll("<iframe ", "<iframe style=\"max-width:100%\" ");
        /**
         * ****** FONT *********
         */
        // Title font
        String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionIndex);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionIndex);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionIndex);
        String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionIndex);
        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFace = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionIndex)));

        // Subtitle font
        String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionIndex);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionIndex);
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionIndex);
        String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionIndex);
        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFace = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionIndex)));

        // Body text font
        String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionIndex);
        int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionIndex);
        String align = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionIndex);
        String textFontCss = Utils.fontCss(textFontName, mTextFontSize, textFontColor, align);
        String textFontFace = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionIndex)));

        /**
         * ****** HTML *********
         */
        // Load template
        String viewportScale = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        String template = DataManager.instance().getStringFromResources(R.raw.new_sound_html);

        // Load CSS and append it to the webView
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionIndex);
        if (customCss != null) {
            // The custom CSS is inserted after every closing style tag so that it comes later
            // than, and therefore overrides, the template's own rules.
            template = template.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Viewport, margins and paddings
        template = template.replace("[VIEWPORT]", viewportScale);
        // Each placeholder is quoted because brackets are special in regex. Each one is replaced
        // everywhere it appears.
        template = template.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        template = template.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        template = template.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
        template = template.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
        template = template.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        template = template.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        template = template.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        template = template.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");
        // Font faces and fonts
        template = template.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFace, subtitleFontFace, textFontFace));
        template = template.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        template = template.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        template = template.replaceAll(Pattern.quote("[TEXTFONT]"), textFontCss);
        // Font size
        template = template.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize+"px");

        // Link Color
        int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionIndex);
        template = template.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        // Background Color
        int backgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionIndex);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionIndex);
        // The list background opacity is applied to the color before it is turned into CSS.
        int transparentBackgroundColor = UiUtils.addOpacity(backgroundColor, opacity);
        template = template.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(transparentBackgroundColor));

        // Bordering line color
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionIndex);
        template = template.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        template = template.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        // Separator color
        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionIndex);
        template = template.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionIndex));
        template = template.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // The content is inserted last, so placeholder-like text inside the sound's html is not
        // replaced by the steps above. String.replace is used here because it treats the content
        // literally.
        template = template.replace("[CONTENT]", htmlContent);

        // Remove image canvas in order to install them later from bitmap
        List<GBItemPhoto> photos = mSound.getImages();
        if (photos != null) {
            for (GBItemPhoto p : photos) {
                // Photo URLs are removed from the template so the WebView does not load them
                // itself. Pattern.quote makes characters in the URL that are special in regex
                // match literally.
                template = template.replaceAll(Pattern.quote(p.getUrl()), "");
            }
        }
        return template;
    }

    /**
     * Callback from {@link DataManager} when a photo has been retrieved.
     * Html content is updated with the image content
     *
     * @param itemId        ID of the picture
     * @param absoluteUrl Local path of the picture
     */
    @Override
    public void imageRetrieved(String itemId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (mWebView != null) {
            // absoluteUrl is a local path, so the file scheme is prepended for the WebView.
            String url = "file://" + absoluteUrl;
            String callJavascript = String.format(Locale.getDefault(),"javascript:fadeIn('%s', '%s', %d, %d);", itemId, url, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + callJavascript);
            mWebView.loadUrl(callJavascript);
        }
    }

    public GBSound getSound() {
        return mSound;
    }

    /*
     * Check if the intent can be performed
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo =
                getActivity().getPackageManager().queryIntentActivities(intent, 0);
        // An intent with no activity to handle it is never started, so startActivity cannot throw
        // ActivityNotFoundException.
        return (resolveInfo != null && !resolveInfo.isEmpty());
    }

    private void doActionView(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        /*
         * Check if intent can be handle (avoid crash)
		 */
        if (canResolveIntent(i)) {
            getActivity().startActivity(i);
        }
    }

    @Override
    public void internalLinkNotFound(String invalidUrl) {
        doActionView(invalidUrl);
    }

    @Override
    public void internalLinkFound(GBItem item, int sectionIndex) {
        //Launch detail article with this item
        if(!isDetached()) {
            final Intent detailIntent = NavigationAndDetailsFactory
                    .createDetailActivityIntentToDisplayItem(getActivity(), sectionIndex, new ArrayList<>(Arrays.asList(item)), 0);

            if (detailIntent != null) {
                getActivity().startActivity(detailIntent);
                getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        }
    }

    /*
     * Scroll events from the scroll view, forwarded to the activity with the player's visible bottom
     */
	@Override
	public void onScroll(int oldy, int y) {
		// This is the player's bottom edge relative to the visible top of the scroll view. A
		// negative value means the player is scrolled fully out of view.
		int podcastPlayerBottom = mPlayer.getBottom() - y;
        int oldPodcastPlayerBottom = mPlayer.getBottom() - oldy;
        ((SoundPodcastNewDetailActivity)getActivity()).onScroll(oldy, y, podcastPlayerBottom);
        // The player UI is refreshed only when it comes back into view, which is when its bottom
        // crosses from negative to positive.
        if (oldPodcastPlayerBottom < 0 && podcastPlayerBottom > 0) {
            mPlayer.refreshUIWithoutPostingRunnable();
        }

	}
}

/*
 * Shows a live radio section as a fragment. The section constructor reads margins, colours, the
 * title font, the live title and the off-air description from Settings for one section index, then
 * stores them in the fragment arguments. The no-argument constructor passes getArguments() to
 * recoverBundle. onCreateView puts the layout inside the parent's content view, styles it, makes
 * the play button toggle playback, and loads the off-air description into a WebView as HTML built
 * from a raw template. Images in that description are requested from DataManager with this
 * fragment as listener, and imageRetrieved fades each one in through JavaScript. refreshUI and
 * manageIsLiveUI switch views based on the inherited playing and loading state and on the on-air
 * flag.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.SCProgressCircle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Radio variant of LiveNewClassic: it keeps its styling in fields that round-trip through the
 * arguments bundle, and it receives downloaded description images through
 * IDataManager.ImageListener.
 */
public class LiveRadioNewClassic extends LiveNewClassic implements IDataManager.ImageListener{
    
    private static final String TAG = LiveRadioNewClassic.class.getSimpleName();
    
    private TextView title;
    private SCProgressCircle mProgressCircle;
    private RelativeLayout borderContainer;
    private WebView liveDescription;
    protected ProgressBar loadingIndicator;
   
    private View livePlayer;
    private ImageView mOffImage;
    protected ImageButton playButton;
    

    // Margins
    private int mMarginLeft = 0;
    /**
     * The section constructor adds the navbar height to the configured top margin, so the saved
     * and restored value already includes it.
     */
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;
    
    /**
     * Only saved and restored in this class, under the key "isLivePLus".
     */
    protected boolean mIsLivePlus = false;

    // Styles
    private int mPlayerColor;
    private int mListBackgroundColor;
    /**
     * Combined with mListBackgroundColor by UiUtils.addOpacity; recoverBundle falls back to 1.0f
     * when the key is absent.
     */
    private float mListBackgroundOpacity;
    private int mBorderColor;
    protected int mTitleColor;
    protected int mTitleSize;
    protected String mTitlefont;
    protected String mTitleFontName;

    private String mLiveTitle;
    /**
     * Treated as HTML when the inherited mLiveOffDescriptionEnabled flag is set, and HTML-escaped
     * as plain text otherwise.
     */
    private String mLiveOffDescription;

    // --------------------------------------------------------------------
    // CONSTRUCTORS
    // --------------------------------------------------------------------

    public LiveRadioNewClassic() {
        // recoverBundle skips every assignment when the bundle is null, so the fields then keep
        // their Java defaults: 0 margins, 0 colours and null strings.
        recoverBundle(getArguments());
    }

    public LiveRadioNewClassic(int pSectionIndex) {
        super(pSectionIndex);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(pSectionIndex, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(pSectionIndex, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(pSectionIndex, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(pSectionIndex, true);

        // The player colour is fixed to white and is never persisted; recoverBundle sets it again.
        mPlayerColor = Color.WHITE;
        mListBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(pSectionIndex);
        mListBackgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(pSectionIndex);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionIndex);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionIndex);
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionIndex);
        mTitlefont = Settings.getGbsettingsSectionsTitlefontUrl(pSectionIndex);
        mTitleFontName = Settings.getGbsettingsSectionsTitlefontFonttype(pSectionIndex);

        mLiveTitle = Settings.getGbsettingsSectionsLivetitle(pSectionIndex);
        mLiveOffDescription = Settings.getGbsettingsSectionsLiveoffdescription(pSectionIndex);
        
        // Take the navbar height into account
        mMarginTop += GBApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.navbar_height);

        // Called last so that the arguments hold the final values, including the navbar-adjusted
        // top margin.
        saveBundle();
    }

    // --------------------------------------------------------------------
    // INHERITED METHODS
    // --------------------------------------------------------------------

    /**
     * Recovers the important data from the bundle object. Could be necessary while screen rotating.
     * 
     * @param pBundle The bundle that contains all the needed data to recreate the
     *            fragment after the rotating.
     */
    @Override
    protected void recoverBundle(Bundle pBundle) {
        // The base class restores its own state before the subclass fields are read.
        super.recoverBundle(pBundle);
        if (pBundle != null) {
            // getInt without a default yields 0 when the key is missing, so absent margins become
            // zero.
            mMarginBottom = pBundle.getInt("margin-bottom");
            mMarginTop = pBundle.getInt("margin-top");
            mMarginRight = pBundle.getInt("margin-right");
            mMarginLeft = pBundle.getInt("margin-left");
            // This key must match saveBundle exactly, including its capital L.
            mIsLivePlus = pBundle.getBoolean("isLivePLus", false);

            // These defaults apply only to keys missing from a non-null bundle, for example a
            // transparent background and border, a size of 16 and a black title.
            mListBackgroundColor = pBundle.getInt("listBackgroundColor", Color.TRANSPARENT);
            mListBackgroundOpacity = pBundle.getFloat("listBackgroundOpacity", 1.0f);
            mBorderColor = pBundle.getInt("borderColor", Color.TRANSPARENT);
            mTitlefont = pBundle.getString("titleFont");
            mTitleSize = pBundle.getInt("titleSize", 16);
            mTitleColor = pBundle.getInt("titleColor", Color.BLACK);
            mTitleFontName = pBundle.getString("titleFontName");
            mLiveTitle = pBundle.getString("liveTitle");
            mLiveOffDescription = pBundle.getString("liveOffDescription");

            mPlayerColor = Color.WHITE;
        }
    }

    /**
     * Saves the important data into a {@link Bundle} object.
     */
    @Override
    protected void saveBundle() {
        super.saveBundle();
        Bundle bundle = createOrGetBundle();
        bundle.putInt("margin-bottom", mMarginBottom);
        bundle.putInt("margin-top", mMarginTop);
        bundle.putInt("margin-left", mMarginLeft);
        bundle.putInt("margin-right", mMarginRight);

        bundle.putBoolean("isLivePLus", mIsLivePlus);

        bundle.putInt("listBackgroundColor", mListBackgroundColor);
        bundle.putFloat("listBackgroundOpacity", mListBackgroundOpacity);
        bundle.putInt("borderColor", mBorderColor);
        bundle.putString("titleFont", mTitlefont);
        bundle.putInt("titleSize", mTitleSize);
        bundle.putInt("titleColor", mTitleColor);
        bundle.putString("titleFontName", mTitleFontName);

        bundle.putString("liveTitle", mLiveTitle);
        bundle.putString("liveOffDescription", mLiveOffDescription);
        // Every key written here must mirror the keys read in recoverBundle, or the value is lost
        // when the fragment is recreated.
        setArguments(bundle);
    }

    // Called to have the fragment instantiate its user interface view.
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Padding goes on the parent's content view, so the inflated layout sits inside the
        // section margins.
        getContentView().setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        
        // Passing the content view as root attaches the layout to it, which is why the lookups
        // below go through v.
        inflater.inflate(R.layout.live_radio_classic_fragment, getContentView());

        borderContainer = (RelativeLayout) v.findViewById(R.id.border_container);
        borderContainer.setBackgroundColor(UiUtils.addOpacity(mListBackgroundColor, mListBackgroundOpacity));
        v.findViewById(R.id.cell_border_top).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_left).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_right).setBackgroundColor(mBorderColor);
        v.findViewById(R.id.cell_border_bottom).setBackgroundColor(mBorderColor);

        // Compute the title part
        title = (TextView) v.findViewById(R.id.live_title);
        title.setTextColor(mTitleColor);
        // TextView.setTextSize(float) reads the value in scaled pixels (sp).
        title.setTextSize(mTitleSize);
        title.setTypeface(DataManager.instance().getTypeface(mTitlefont));
        title.setText(mLiveTitle);
       
        mOffImage = (ImageView) v.findViewById(R.id.live_off_image);

        // Compute the player part
        playButton = (ImageButton) v.findViewById(R.id.live_player_play_button);
        // MULTIPLY with white leaves the icon's colours unchanged; another player colour would
        // tint the icon.
        playButton.setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);

        mProgressCircle = (SCProgressCircle) v.findViewById(R.id.live_progress_circle);
        loadingIndicator = (ProgressBar) v.findViewById(R.id.live_player_loading_indicator);

        // mutate() gives this ProgressBar its own drawable state, so the colour filter does not
        // spread to other views that share the drawable.
        loadingIndicator.getIndeterminateDrawable()
                        .mutate()
                        .setColorFilter(mPlayerColor, PorterDuff.Mode.MULTIPLY);


        liveDescription = (WebView) v.findViewById(R.id.live_off_description);
        liveDescription.setWebChromeClient(new CustomWebChromeClient());
        // JavaScript must be on, because imageRetrieved drives the fadeIn function through
        // javascript: URLs.
        liveDescription.getSettings().setJavaScriptEnabled(true);
        liveDescription.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        liveDescription.setBackgroundColor(Color.TRANSPARENT);

        // The circle gets the player colour at 15% opacity, at 40% opacity and at full strength,
        // plus a stroke width taken from resources.
        mProgressCircle.initUI(UiUtils.addOpacity(mPlayerColor, 0.15f),
                               UiUtils.addOpacity(mPlayerColor, 0.4f),
                               mPlayerColor,
                               getResources().getDimensionPixelSize(R.dimen.live_progress_width));
        // Only on API 11 or later, where View.setLayerType exists; the WebView is then drawn in
        // software.
        if (Utils.hasHoneycomb_API11())
            liveDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        livePlayer = v.findViewById(R.id.live_player);
        // Each tap toggles playback based on the current isPlaying() state.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPlaying()) {
                    play();
                } else {
                    pause();
                }
            }
        });
        // The description HTML is built again each time the view is created, and each build
        // requests its images again.
        liveDescription.loadDataWithBaseURL(null, formatOffDescription(), "text/html", "UTF-8", null);
        // Matches the controls to the current playback state as soon as the view exists.
        refreshUI();
        return v;
    }
    
    
    
    /**
     * Maps three states onto the controls: while playing, the circle spins and the button is
     * selected and enabled; while loading, the button is disabled and the loading indicator shows;
     * when idle, the button is enabled and the indicator is hidden.
     */
    @Override
    protected void refreshUI() {
        if (isPlaying()) {
            // Guarded so that a running spin is not restarted on every refresh.
            if (!mProgressCircle.isSpinning())
                mProgressCircle.spin();
            playButton.setSelected(true);
            playButton.setEnabled(true);

            loadingIndicator.setVisibility(View.INVISIBLE);

        } else {
            mProgressCircle.stopSpinning();
            playButton.setSelected(false);

            if (isLoading()) {
                GBLog.d(TAG, "Is loading");
                playButton.setEnabled(false);

                loadingIndicator.setVisibility(View.VISIBLE);

            } else {
                GBLog.d(TAG, "Not loading");
                playButton.setEnabled(true);

                loadingIndicator.setVisibility(View.INVISIBLE);

            }
        }
    }
    
    
    /**
     * Builds the off-air page by filling the [VIEWPORT], [FONT-FACE], [TITLEFONT] and [CONTENT]
     * placeholders of the raw template; it returns an empty string when there is no description.
     */
    private String formatOffDescription() {
        String htmlFull = "";
        String mainContent = mLiveOffDescription;
        String currentPhotoId;
        if (!mLiveOffDescriptionEnabled)
            mainContent = StringEscapeUtils.escapeHtml4(mainContent);

        if (mainContent == null) {
            htmlFull = "";
        } else {
            String mainHtml = DataManager.instance().getStringFromResources(R.raw.live_html);
            // The result is "width=device-width user-scalable=no, initial-scale=1,
            // maximum-scale=1, minimum-scale=1", which keeps the page from zooming.
            mainHtml = mainHtml.replace("[VIEWPORT]",
                                         String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
                                                       "device-width"));

            String titleCssFont = Utils.fontCss(mTitleFontName, mTitleSize, mTitleColor);
            String titleFontFaceCss = Utils.fontFaceCss(mTitleFontName,
                                                         DataManager.instance()
                                                                    .getItemsAbsoluteUrl(mTitlefont));

            mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n", titleFontFaceCss));
            mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);

            // Group 2 captures the src value; the lazy quantifiers stop at the first closing
            // quote, and DOTALL lets a tag span several lines.
            Pattern p = Pattern.compile("(<img.*?src=\")(.+?)(\")", Pattern.DOTALL | Pattern.MULTILINE);
            Matcher m = p.matcher(mainContent);

            // Each image is downloaded and referenced by the MD5 of its url, then faded in once retrieved
            while (m.find()) {
                String wholeImage = m.group(0);
                String imageUrl = m.group(2);

                // The same hash is passed to getItemPhoto as the photo id and is written into the
                // tag as its id.
                currentPhotoId = CryptoHelper.toMD5(imageUrl);
                DataManager.instance().getItemPhoto(currentPhotoId, imageUrl, this, -1, -1);

                // The matcher scans the original string while replaceFirst edits the copy; an
                // occurrence that has already been rewritten no longer matches, so a repeated tag
                // hits its next occurrence.
                mainContent = mainContent.replaceFirst(Pattern.quote(wholeImage),
                        Matcher.quoteReplacement(wholeImage + " id=\"" + currentPhotoId + "\""));
                mainContent = mainContent.replaceFirst(Pattern.quote(imageUrl), currentPhotoId);
            }

            // The content is filled in last, after all image tags have been rewritten.
            htmlFull = mainHtml.replace("[CONTENT]", mainContent);
            GBLog.bigString(TAG, new StringBuilder(htmlFull));
        }

        return htmlFull;
    }

    /**
     * Can arrive before onCreateView or after the view is gone, which is why liveDescription is
     * null-checked.
     */
    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (liveDescription != null) {
            String jsCommand = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            liveDescription.loadUrl(jsCommand);
        }
    }
    
     
    @Override
    public void onResume() {
        // Refreshes the controls before the base class resumes.
        refreshUI();
        super.onResume();
    }
    
    // --------------------------------------------------------------------
    // INHERITED FROM LiveNewClassic
    // --------------------------------------------------------------------
    
    
    @Override
    protected void enablePlayButton(boolean enable) {
        // Uses playButton, so it relies on onCreateView having run.
        playButton.setEnabled(enable);
    }
    
    /**
     * When on air, shows the player and title and hides the off-air description and image; when
     * off air, does the reverse.
     */
    @Override
    protected void manageIsLiveUI(boolean isOn) {
        if (isOn) {
            livePlayer.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            liveDescription.setVisibility(View.INVISIBLE);
            mOffImage.setVisibility(View.INVISIBLE);

        } else {
            livePlayer.setVisibility(View.INVISIBLE);
            title.setVisibility(View.INVISIBLE);
            liveDescription.setVisibility(View.VISIBLE);
            mOffImage.setVisibility(View.VISIBLE);

            // Stops playback that was left running once the player is hidden.
            if (isPlaying()) {
                pause();
            }
        }
    }

}

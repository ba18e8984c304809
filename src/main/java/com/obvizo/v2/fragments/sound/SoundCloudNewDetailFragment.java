/*
 * Shows the detail screen for one SoundCloud track within an app section, styled by that section's
 * settings. The arguments bundle carries the section index and the track. onCreate copies them
 * into fields, and onCreateView then reads those fields to fill in the title, play and like
 * counts, duration, age, tinted icons, background and two track images. onCreateView reads mSound
 * with no null check, so the arguments must always carry a track.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

public class SoundCloudNewDetailFragment extends Fragment {

    static final String TAG = SoundCloudNewDetailFragment.class.getSimpleName();
    public static final String SECTION_INDEX_BUNDLE = "section_index";
    private static final String SOUND_BUNDLE = "sound";
    public static final String MARGIN_BOTTOM_BUNDLE = "margin_bottom";
    public static final String TEXT_SIZE_BUNDLE = "text_size";
    static final int ID = R.layout.sound_cloud_new_detail_classic_fragment;

    /**
     * Section index passed to every Settings lookup. It stays 0 when the arguments are absent or
     * lack the key.
     */
    private int mSectionIndex;

    private GBSoundCloud mSound;

    /**
     * A null bundle leaves both fields unchanged. A missing key yields 0 for the index and null
     * for the track.
     */
    private void recoverBundle(Bundle bundle) {
        //restores the fields from the fragment arguments
        if (bundle == null) {
            return;
        }
        this.mSectionIndex = bundle.getInt(SECTION_INDEX_BUNDLE);
        this.mSound = bundle.getParcelable(SOUND_BUNDLE);
    }

    /**
     * Constructeur vide nécessaire
     */
    public SoundCloudNewDetailFragment() {
        // A newly constructed fragment has no arguments yet, so this call returns early. The real
        // restore happens in onCreate, after the framework has attached the arguments.
        recoverBundle(getArguments());
    }

    /**
     * Constructeur
     *
     * @param sectionIndex
     * @param sound
     */
    public SoundCloudNewDetailFragment(int sectionIndex, GBSoundCloud sound) {
        // The values go into the arguments bundle rather than straight into fields. The framework
        // keeps this bundle and hands it back when it recreates the fragment through the
        // no-argument constructor.
        Bundle args = new Bundle();
        args.putInt(SECTION_INDEX_BUNDLE, sectionIndex);
        args.putParcelable(SOUND_BUNDLE, sound);

        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the arguments here, before onCreateView, makes sure mSectionIndex and mSound are
        // set before any view uses them.
        this.recoverBundle(this.getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sound_cloud_new_detail_classic_fragment, container, false);

        ImageView background = (ImageView) rootView.findViewById(R.id.souncloud_main_background);
        ImageView cover_background = (ImageView) rootView.findViewById(R.id.souncloud_cover_background);
        TextView title = (TextView) rootView.findViewById(R.id.soundcloud_title);
        RoundedImageView thumbnail = (RoundedImageView) rootView.findViewById(R.id.soundcloud_thumb);
        TextView play_count = (TextView) rootView.findViewById(R.id.soundcloud_play_count);
        TextView separator1 = (TextView) rootView.findViewById(R.id.soundcloud_separator1);
        TextView like_count = (TextView) rootView.findViewById(R.id.soundcloud_like_count);
        TextView separator2 = (TextView) rootView.findViewById(R.id.soundcloud_separator2);
        TextView duration = (TextView) rootView.findViewById(R.id.soundcloud_duration);
        TextView separator3 = (TextView) rootView.findViewById(R.id.soundcloud_separator3);
        TextView ago = (TextView) rootView.findViewById(R.id.soundcloud_ago);
        ImageView play_icon = (ImageView) rootView.findViewById(R.id.soundcloud_play_icon);
        ImageView like_icon = (ImageView) rootView.findViewById(R.id.soundcloud_like_icon);

        // The info row (counts, duration, age and separators) takes the section's subtitle colour
        // and font, and the title takes the title settings below.
        int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionIndex);
        Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionIndex));

        int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionIndex);
        int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionIndex);
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionIndex));

        // A fixed size, unlike the title size, which comes from settings. setTextSize(float)
        // treats it as 14 sp.
        int infosSize = 14;

        separator1.setTextColor(infosColor);
        separator1.setTypeface(infosTypeface);
        separator1.setTextSize(infosSize);
        separator2.setTextColor(infosColor);
        separator2.setTypeface(infosTypeface);
        separator2.setTextSize(infosSize);
        separator3.setTextColor(infosColor);
        separator3.setTypeface(infosTypeface);
        separator3.setTextSize(infosSize);
        play_count.setTextColor(infosColor);
        play_count.setTypeface(infosTypeface);
        play_count.setTextSize(infosSize);
        like_count.setTextColor(infosColor);
        like_count.setTypeface(infosTypeface);
        like_count.setTextSize(infosSize);
        duration.setTextColor(infosColor);
        duration.setTypeface(infosTypeface);
        duration.setTextSize(infosSize);
        ago.setTextColor(infosColor);
        ago.setTypeface(infosTypeface);
        ago.setTextSize(infosSize);

        // Counts are shown unformatted, so a track played 1500 times shows "1500".
        play_count.setText(Integer.toString(mSound.getPlaybackCount()));
        like_count.setText(Integer.toString(mSound.getNbFavoritings()));
        duration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));
        ago.setText(mSound.getAgoString());

        // Both icons are recoloured with the info colour so they match the text next to them.
        Bitmap nbLikesBitmap = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_favbutton), infosColor);
        Bitmap nbPlaybacksBitmap = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail), infosColor);

        play_icon.setImageBitmap(nbPlaybacksBitmap);
        like_icon.setImageBitmap(nbLikesBitmap);

        // The section background comes from the section's background image URL and background
        // colour.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex), Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex));

        background.setImageDrawable(backgroundDrawable);

        // API 16 and above get the large thumbnail, and older devices get the regular one. This
        // image fills the backdrop behind the cover.
        String thumbnail_url = Utils.hasJellyBean_API16() ? mSound.getLargeThumbnail() : mSound.getThumbnail();

        DataManager.instance().loadItemImage(thumbnail_url, cover_background, null, false, true, true);
        // Half opacity lets the main background show through the blown-up thumbnail.
        ViewHelper.setAlpha(cover_background, 0.5f);

        thumbnail.setImageRadius(1);
        // The 300-size cover goes in the rounded thumbnail, with the bundled soundcloud_default
        // bitmap passed to the loader as well.
        DataManager.instance().loadItemImage(mSound.getCover300(), thumbnail, DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));

        // The title uses the section's title size, font and colour.
        title.setTextSize(titleSize);
        title.setTypeface(titleTypeface);
        title.setTextColor(titleColor);
        title.setText(mSound.getTitle());

        return rootView;
    }


}

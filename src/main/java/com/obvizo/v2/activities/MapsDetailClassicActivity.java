/*
 * Shows a swipeable list of map entries, one MapsDetailFragment per page, under a navbar with back
 * and share buttons and a section-specific background. onCreate reads the section, the selected
 * index and the maps, taking them from a parcel extra or else rebuilding them from the DataManager
 * cache by string keys, and then wires the pager. Each page change records stats and, when the
 * caller asked for it, reports the page through setResult. The share button and the stats calls
 * always act on the pager's current item. onScroll moves and shrinks the navbar, and the ad view
 * under it, as content scrolls, but only under the HIDE navbar effect.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

public class MapsDetailClassicActivity extends DetailSwipeActivity {

    /**
     * Maps shown by the pager; its size is the page count and its indices are page positions.
     */
    private List<GBMaps> mMaps;
    /**
     * Index of the page to open first; afterwards it follows the page last selected.
     */
    private int mSelectedIndex;
    private int mSectionIndex;
    private CommonNavbar nb;
    private boolean mHasAdView;
    private ViewGroup mAdView;
    private Activity mActivity;
    private AdsBannerManager bannerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        mSectionIndex = b.getInt("sectionIndex");
        mSelectedIndex = b.getInt("selectedItem");
        int subsectionIndex = b.getInt("subsectionIndex");

        // The parcelled list is preferred; the keyed extras are used only to rebuild the list from
        // the cache when that extra is absent.
        mMaps = getIntent().getParcelableArrayListExtra("items_parcel");
        if (mMaps == null) {
            ArrayList<String> stringList = b.getStringArrayList("items");
            // The raw List cast makes the cache's result a List<GBMaps> unchecked, so an element
            // of another type would only fail with ClassCastException when it is read.
            mMaps = (List<GBMaps>) (List) DataManager.instance().getItemsFromCacheForDetails(stringList, mSectionIndex, subsectionIndex);
        }
        setContentView(R.layout.maps_detail_activity);

        nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(this, mSectionIndex, -1);

        CommonNavbarButton back = CommonNavbarButton.createBackButton(this, mSectionIndex);
        nb.addLeftButton(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonNavbarButton share = CommonNavbarButton.createShareButton(this, mSectionIndex);
        nb.addRightButton(share, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares whichever page is showing when tapped, not the index the activity opened
                // on.
                GBMaps currentMap = mMaps.get(mPager.getCurrentItem());
                SharingManagerActivity.startActivity(MapsDetailClassicActivity.this, mSectionIndex, currentMap.getAddress(), currentMap.getUrl(), currentMap.getId());
            }
        });

        ImageView background = (ImageView) findViewById(R.id.main_background);
        // The background comes from section settings: an image URL, with the section color as the
        // fallback, resolved by DataManager.
        int defaultColor = Settings.getGbsettingsSectionsBackgroundcolor(mSectionIndex);
        String url = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionIndex);
        Drawable defaultDrawable = DataManager.getDefaultDrawable(url, defaultColor);
        background.setImageDrawable(defaultDrawable);

        mPager = (ViewPager) findViewById(R.id.viewpager);

        // analytics

        // At this point the pager has no adapter, so getCurrentItem() returns 0: the first item is
        // counted here only when it is the selected one (onPageSelected counts any other); an
        // empty list throws here.
        if (mSelectedIndex == 0) {
            GBApplication.mStatsManager.trackPageView("MapDetail");
            GBApplication.mStatsManager.checkListAndAddItemForStats(mMaps.get(mPager.getCurrentItem()), mMaps.get(mPager.getCurrentItem()).getThumbnail(), Settings.getGbsettingsSectionsId(mSectionIndex));
        }

        // Read once and captured by the listener, so the result behavior is fixed for the life of
        // this activity.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                if (needToReturnPageNumber) {
                    // Page 0 is reported as -555 and every other page as its own index, so a
                    // caller reading the result must map -555 back to 0; with the flag unset, no
                    // result is set here.
                    MapsDetailClassicActivity.this.setResult(position == 0 ? -555 : position);
                }

                mSelectedIndex = position;
                GBApplication.mStatsManager
                        .trackPageView("MapDetail");
                // Counts a page view and records the shown map as a stats item, tagged with the
                // section id.
                GBApplication.mStatsManager
                        .checkListAndAddItemForStats(
                                mMaps.get(mPager
                                        .getCurrentItem()),
                                mMaps.get(mPager
                                        .getCurrentItem()).getThumbnail(),
                                Settings.getGbsettingsSectionsId(mSectionIndex));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The listener is attached before setCurrentItem, so jumping to a non-zero selected index
        // fires onPageSelected, which counts that page.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);

        mAdView = (ViewGroup) findViewById(R.id.ad_view);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected Fragment newFragment(int i) {
        // Builds page i around mMaps.get(i); together with nbFragments this defines the pager's
        // pages, so mMaps must be set before the adapter is attached, as onCreate does.
        return new MapsDetailFragment(mSectionIndex, mMaps.get(i), mHasAdView);
    }

    @Override
    protected int nbFragments() {
        return mMaps.size();
    }

    /**
     * Receives the previous and new vertical scroll offsets of the content; under any navbar
     * effect other than HIDE it does nothing.
     */
    public void onScroll(float oldY, float newY) {
        if (nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
            // on calcule la taille de la navbar selon l'effet choisi (HIDE uniquement ici)
            Resources r = getResources();
            float navbarmaxHeight = r.getDimension(R.dimen.navbar_height);
            SettingsConstants.TemplateType template = Settings.getGbsettingsSectionDetailTemplate(mSectionIndex);
            // The toolbar-up detail template uses the toolbar height instead of the navbar height
            // as the full height.
            if (template == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
                navbarmaxHeight = r.getDimension(R.dimen.toolbar_height);

            // Scale falls linearly with scroll: with a 100px height and newY = 30 the scale is
            // 0.7; it reaches 0 at 100 and goes negative beyond that.
            float scaley = 1 - (Math.abs(newY) / navbarmaxHeight);
            float oldScaley = 1 - (Math.abs(oldY) / navbarmaxHeight);

            int width = r.getDisplayMetrics().widthPixels;
            // Shifts the navbar up by newY while keeping its height, so newY = 30 places it from
            // -30 to 70.
            nb.layout(0, (int) -newY, width, (int) (-newY + navbarmaxHeight));

            setAspectScaleAnim(nb, oldScaley, scaley);

            if (mAdView != null && mAdView.isShown()) {
                // The ad view sits right under the shifted navbar, so newY = 30 gives a top of 70;
                // once newY passes the full height, the clamp holds it at the top edge.
                int bottom = (int) (navbarmaxHeight - newY);
                if (bottom < 0) {
                    bottom = 0;
                }
                mAdView.layout(0, bottom, width, bottom + r.getDimensionPixelSize(R.dimen.toolbar_height));
            }
        }
    }

    // effet de fondu et de mise à l'échelle des éléments de la navbar

    private void setAnim(Animation anim, int iAnimDuration, View vid) {
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(iAnimDuration);
        vid.setAnimation(anim);
        vid.startAnimation(anim);
    }

    /**
     * Shrinks and fades every navbar child except the banner from fFromXY to fToXY, pivoting on
     * each child's horizontal center and bottom edge; one value drives both scale and alpha, so
     * 0.7 means 70% size and 70% opacity.
     */
    private void setAspectScaleAnim(ViewGroup vg, float fFromXY, float fToXY) {
        Animation anim, fadeAnim;
        View vid;
        AnimationSet s;

        for (int i = 0; i < vg.getChildCount(); ++i) {
            vid = vg.getChildAt(i);

            if (vid.getId() != R.id.template_navbar_banner) {
                // true makes the scale and alpha animations share one interpolator.
                s = new AnimationSet(true);
                anim = new ScaleAnimation(fFromXY, fToXY, fFromXY, fToXY,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                s.addAnimation(anim);

                fadeAnim = new AlphaAnimation(fFromXY, fToXY);
                s.addAnimation(fadeAnim);

                setAnim(s, 0, vid);
            }
        }
    }


}

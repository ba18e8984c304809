/*
 * Shows a swipeable set of sounds or podcasts, one pager page per item, with toolbar actions for
 * font size, favorites, sharing, Facebook likes and Pocket, plus a mini player that follows
 * scrolling. onCreate reads the section index, selected item and sound list from the launching
 * intent, and the pager then builds one SoundPodcastNewDetailFragment per position through
 * newFragment. Like flags and like counts arrive later through FacebookSharer callbacks and are
 * kept in two lists indexed by pager position, which the like button and subclasses read.
 * Fragments report scrolling through onScroll, which moves and scales the navbar and shows, places
 * or hides the mini player depending on the navbar effect.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.facebook.Session;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.fragments.sound.SoundPodcastNewDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so a subclass supplies the layout; onScroll needs nb and mPlayer to be set before it
 * is first called, and the previous and next handlers need currentPosition to track the visible
 * page.
 */
public abstract class SoundPodcastNewDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener, 
FacebookSharer.FacebookSharerListener,
FacebookSharer.FacebookSharerLikesListener,
SoundPodcastPlayer.PodcastPlayerListener{
    
    private static final String TAG = SoundPodcastNewDetailActivity.class.getSimpleName();

    // font size referential for settings
    protected static int FONT_SIZE_GAP = 3;
    /**
     * Bounds for the font buttons: a press moves the size by FONT_SIZE_GAP and then clamps it into
     * this range.
     */
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    /**
     * Used when the section has no stored size, which the settings report as 0.
     */
    private static int FONT_SIZE_DEFAULT = 15;

    /**
     * One entry per pager page, so a pager position is also an index into this list and into both
     * like lists below.
     */
    protected List<GBSound> mSounds;
    protected int mSectionIndex;
    protected int mSelectedIndex;
    protected int mSoundTextSize;
    protected CommonToolbarItem mLastFontItem;
    protected SoundPodcastMiniPlayer mPlayer;
    protected CommonNavbar nb;
    /**
     * Read by clickOnPrevious and clickOnNext as the page to step from.
     */
    protected int currentPosition;
    private SharedPreferences mSharedPreferences;
    protected boolean isDownloadSectionPresent;
    /**
     * Set just before a pager move so that the newly selected page starts playing.
     */
    protected boolean shouldAutoplay;
    /**
     * Empty until updateLikedItems receives a non-empty answer. Once filled, entry i is the like
     * state of the sound at pager position i.
     */
    private ArrayList<Boolean> mSoundsLikedByUser = new ArrayList<Boolean>();
    /**
     * Filled by updateNbLikes in the same position order as mSounds; an empty list means no counts
     * are known yet.
     */
    private ArrayList<Integer> mSoundNbLikes = new ArrayList<Integer>();

    /**
     * Becomes true when launchLikeInit runs, even if the user is not yet logged on to Facebook.
     */
    protected boolean isLikeEnabled = false;
    /** The pager position of the sound whose like or unlike was last sent */
    protected int mLikePosition;

    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Bundle b = getIntent().getExtras();
        // The extras bundle must be present, otherwise getInt is called on null; a missing key
        // yields 0.
        mSectionIndex = b.getInt("sectionIndex");
        mSelectedIndex = b.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        // get font size setting for article
        //TODO Verify if we need to provide textfontsize for sound
        mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionIndex);
        // Example: no stored setting gives 0, so the size becomes 15; a stored 18 is kept as it
        // is.
        mSoundTextSize = (mSoundTextSize == 0) ? FONT_SIZE_DEFAULT : mSoundTextSize;
        isDownloadSectionPresent = Settings.isModulePresent(SettingsConstants.ModuleType.DOWNLOADS);

    }
    
    @Override
    protected Fragment newFragment(int position) {
        // The fragment gets a snapshot of the current font size; later changes reach it only
        // through updateFontSize in setFontSizeInFragments.
        return new SoundPodcastNewDetailFragment(mSectionIndex, mSounds.get(position), mSoundTextSize, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem i) {
        // Resolved from the pager before the switch, so every action applies to the sound on the
        // visible page.
        GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        switch (i.getType()) {
        case FONT_MINUS:
            // Re-enables the previously pressed font button, so a button disabled at a limit
            // becomes usable again once the other one is pressed.
            if (mLastFontItem != null)
                mLastFontItem.setEnabled(true);
            mLastFontItem = i;
            // Example from the default 15: one press gives 12, which reaches FONT_SIZE_MIN, so the
            // size stays 12 and this button is disabled.
            mSoundTextSize -= FONT_SIZE_GAP;
            if (mSoundTextSize <= FONT_SIZE_MIN) {
                mSoundTextSize = FONT_SIZE_MIN;
                i.setEnabled(false);
            }
            else {
                i.setEnabled(true);
            }
            GBApplication.mStatsManager.trackEvent("Article font", "Decreased", currentSound.getTitle());
            setFontSizeInFragments();
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FONT_PLUS:
            if (mLastFontItem != null)
                mLastFontItem.setEnabled(true);
            mLastFontItem = i;
            // Example from 15: presses give 18, 21, 24, then 27, which is clamped to 25 and
            // disables the button.
            mSoundTextSize += FONT_SIZE_GAP;
            if (mSoundTextSize >= FONT_SIZE_MAX) {
                mSoundTextSize = FONT_SIZE_MAX;
                i.setEnabled(false);
            }
            else {
                i.setEnabled(true);
            }
            GBApplication.mStatsManager.trackEvent("Article font", "Increased", currentSound.getTitle());
            setFontSizeInFragments();
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FAVORITE:
            // The button's selected state stands for "already a favorite": selected removes it,
            // unselected adds it. The state is then read back from DataManager instead of being
            // flipped.
            if (i.isSelected()) {
                DataManager.instance().deleteFavorite(currentSound);
            }
            else {
                DataManager.instance().addFavorite(currentSound, mSectionIndex);
                GBApplication.mStatsManager.trackItemFavorite(currentSound, Settings.getGbsettingsSectionsId(mSectionIndex), currentSound.getThumbnail());
            }
            i.setSelected(DataManager.instance().isFavorite(currentSound));
            break;
        case SHARE:
        	//TODO Check share for other medias
            SharingManagerActivity.startActivity(this, mSectionIndex, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
            break;
        case LIKE:
            if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                // Stored so the like or unlike callback can update the right page even if the user
                // swipes before it returns.
                mLikePosition = mPager.getCurrentItem();
                // With no like data yet the list is empty, so the press is treated as a like
                // rather than indexing into an empty list.
                if(mSoundsLikedByUser.size()!=0 && mSoundsLikedByUser.get(mPager.getCurrentItem())) 
                    FacebookSharer.getInstance().doUnlike(this, currentSound.getUrl(), this);
                else 
                    FacebookSharer.getInstance().doLike(this, currentSound.getUrl(), this);
            }
            else {
                // After login FacebookSharer calls back updateUIAfterFacebookLogin, which loads
                // the like states.
                FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
            }
            break;
        case POCKET:
            if (PocketSharer.getInstance().isLoggedWithPocket()) {
                PocketSharer.getInstance().addItemToPocket(currentSound.getUrl(), this);
            }
            else {
                PocketSharer.getInstance().loginWithPocket(this);
            }
            break;
        default:
            break;
        }
    }
    /**
     * Only fragments still held in mFragList are updated; pages built later get the new size from
     * newFragment, because they read mSoundTextSize.
     */
    private void setFontSizeInFragments() {
        for (int j=0; j<mFragList.size(); j++){
            int key = mFragList.keyAt(j);
            WeakReference<Fragment> wrf = mFragList.get(key);
            if(wrf != null && wrf.get() != null) {
                ((SoundPodcastNewDetailFragment)wrf.get()).updateFontSize(mSoundTextSize);
            }
        }
        // The size is stored under "textSize" only when a preferences object is present; otherwise
        // the change lasts only as long as this activity.
        if (mSharedPreferences != null) {
            SharedPreferences.Editor e = mSharedPreferences.edit();
            e.putInt("textSize", mSoundTextSize);
            e.commit();
        }
    }

    public int getmSoundTextSize() {
        return mSoundTextSize;
    }

    /**
     * Sends one URL per sound to Facebook; the counts come back through updateNbLikes in the same
     * order.
     */
    protected void getNumberLikesForAllSounds(){

        ArrayList<String> urls = new ArrayList<String>();
        for (GBSound sound : mSounds){
            String soundUrl = sound.getUrl();
            // A sound without a URL keeps its place with an empty one, whose count stays unknown,
            // so the counts line up with pager positions as in getUrlsListOfSounds.
            if (soundUrl==null || soundUrl.length() == 0){
                urls.add("");
            }else{
                urls.add(soundUrl);
            }
        }

        FacebookSharer.getInstance().getNbLikesOnUrl(urls,this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is passed to the fragment on the visible page, looked up by its pager
        // position. Every other request goes to the superclass and to the Facebook session.
        if (requestCode == 101){
            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
            if(wrf != null && wrf.get() != null) {
                ((SoundPodcastNewDetailFragment)wrf.get()).onActivityResult(requestCode, resultCode, data);
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
            // Any exception from the Facebook session, for example when there is no active
            // session, is swallowed so the remaining result handling still runs.
            try {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }catch(Exception e) {
            }
            // For request 100, permissions are checked again only when the user did not cancel and
            // is logged on.
            if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) {
                // Need to re-authorize?
                if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                    GBLog.d(TAG, "Reauthorizing...");
                    FacebookSharer.getInstance().checkForPermissions();
                }
            }
        }

    }
    
    @Override
    public void clickOnPrevious() {
        // Nothing happens on the first page; elsewhere the pager animates one page back.
        if (currentPosition > 0){
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition-1, true);
        }
    }
    
    @Override
    public void clickOnNext() {
        // Navigation sets autoplay so the newly selected page starts playing; the last page has no
        // next one.
        if (currentPosition < mSounds.size()-1){
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition+1, true);
        }
    }
    @Override
    public void clickOnFavorite(View v) {
        // Same toggle as the FAVORITE toolbar case, driven here by the view's selected state.
        GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        if( v.isSelected() ){
            DataManager.instance().deleteFavorite(currentSound);
        }
        else{
            DataManager.instance().addFavorite(currentSound, mSectionIndex);
            GBApplication.mStatsManager.trackItemFavorite(currentSound, Settings.getGbsettingsSectionsId(mSectionIndex), currentSound.getThumbnail());
        }
        v.setSelected(DataManager.instance().isFavorite(currentSound));

    }
    @Override
    public void clickOnShare() {
        GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        SharingManagerActivity.startActivity(this, mSectionIndex, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
    }

    protected void launchLikeInit(){
        isLikeEnabled = true;
        // Like states are requested only when logged on; if not, they load after login through
        // updateUIAfterFacebookLogin.
        if (FacebookSharer.getInstance().isLoggedOnFacebook() ){
            FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfSounds(mSounds), this);
        }
    }
    /**
     * Keeps one entry per sound, including null URLs, so the returned like flags line up with
     * pager positions.
     */
    private ArrayList<String> getUrlsListOfSounds(List<GBSound> listOfSounds){
        ArrayList<String> listOfUrls = new ArrayList<String>(listOfSounds.size());

        for (GBSound sound : listOfSounds){
            listOfUrls.add(sound.getUrl());
        }

        return listOfUrls;
    }

    protected boolean isItemLikedWithItsPosition(int itemPosition){
        boolean result = false;
        // Returns false for any position while no like data has arrived. Once filled, the position
        // must be within the list.
        if (mSoundsLikedByUser.size() != 0){
            result = mSoundsLikedByUser.get(itemPosition);
        }
        return result;
    }
    protected int getNbLikesItemWithITsPosition(int itemPosition){
        // -1 means the counts are not known yet, which differs from a real count of 0.
        int result = -1;
        if (mSoundNbLikes.size() != 0){
            result = mSoundNbLikes.get(itemPosition);
        }
        return result;
    }

    @Override
    public void updateUIAfterFacebookLogin() {
        launchLikeInit();
    }
    @Override
    public void updateNbLikes(List<Integer> likes) {
        // An empty answer leaves the previous counts in place; a non-empty one replaces them all.
        if (likes.size() != 0){
            mSoundNbLikes.clear();
            mSoundNbLikes.addAll(likes);
        }
    }
    @Override
    public void updateLikedItems(List<Boolean> areLiked) {
        // Same rule as updateNbLikes: only a non-empty answer replaces the stored flags.
        if (areLiked.size()!=0){
            mSoundsLikedByUser.clear();
            mSoundsLikedByUser.addAll(areLiked);
        }
    }

    /**
     * Meant for use once like data is loaded; on an empty list set throws for any index.
     */
    protected void setItemLikedOnList(int index, boolean isLiked){
        mSoundsLikedByUser.set(index, isLiked);
    }
    /**
     * Shows a modal message whose OK button only dismisses it; the text comes from Languages
     * according to statusSuccess.
     */
    protected void showLikeStatus(Context c, boolean statusSuccess){
        String s = null;
        if (statusSuccess)
            s = Languages.getLikeSuccess();
        else
            s = Languages.getLikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();
    }
    protected void showUnlikeStatus(Context c, boolean statusSuccess){
        String s = null;
        if (statusSuccess)
            s = Languages.getUnlikeSuccess();
        else
            s = Languages.getUnlikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();

    }

    /**
     * The offset is measured against the navbar height, which is the toolbar height for the
     * toolbar-up article template and the navbar height otherwise.
     */
    public void onScroll(float oldY, float newY, int podcastPlayerBottom) {
        Resources res = getResources();

        float nbHeight = 0;
        SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionIndex);
        if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
            nbHeight = res.getDimension(R.dimen.toolbar_height);
        } else {
            nbHeight = res.getDimension(R.dimen.navbar_height);
        }

        int screenWidth = res.getDisplayMetrics().widthPixels;        
        if (nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
            // Example: nbHeight 100 and newY 30 give scale 0.7 and a navbar laid out from -30 to
            // 70, so it slides up as the content scrolls.
            float newScaleY = 1 - Math.abs(newY)/nbHeight;
            float oldScaleY = 1 - Math.abs(oldY)/nbHeight;

            nb.layout(0, (int) (-1 * newY), screenWidth, (int) (-1 * newY + nbHeight));
            setAspectScaleAnim(nb, oldScaleY, newScaleY);
        }
        // A negative podcastPlayerBottom means the in-page player has scrolled out of view, so the
        // mini player takes its place.
        if (nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE && podcastPlayerBottom < 0){
            float miniplayerHeight = res.getDimension(R.dimen.sound_miniplayer_height);
            // Captured before forcing visibility, because after setVisibility isShown can no
            // longer tell whether a fade-in is due.
            boolean wasHidden = !mPlayer.isShown();
            mPlayer.setVisibility(View.VISIBLE);
            // Pins the mini player under the moving navbar, clamped so it never goes above the
            // screen top. Example: nbHeight 100, newY 30 and height 50 give 70 to 120; a large
            // offset gives 0 to 50.
            mPlayer.layout(0, Math.max((int) (-1 * newY + nbHeight), 0), screenWidth, Math.max((int) (-1 * newY + nbHeight + miniplayerHeight), (int)miniplayerHeight));
            manageVisibilityAndAnimationOfMiniplayer(wasHidden);
        }    
	    else if (nb.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < 0){
	        manageVisibilityAndAnimationOfMiniplayer(false);
	    }
	    else if (nb.mNavbarEffect != SettingsConstants.NavbarEffect.HIDE && nb.mNavbarEffect != SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < nbHeight){
	        manageVisibilityAndAnimationOfMiniplayer(false);
	    }
        else {
            // In every other case the in-page player is visible, so the mini player is hidden.
            if (mPlayer.isShown()){
            	mPlayer.setVisibility(View.GONE);
            }
        }	
	}

    private void manageVisibilityAndAnimationOfMiniplayer(boolean forceAnim){
        // Fades in over 400 ms only when the player was hidden or forceAnim is set, so repeated
        // scroll events do not restart the fade.
        if((!mPlayer.isShown()) || forceAnim){
        	AlphaAnimation aa = new AlphaAnimation( 0f, 1f);
        	aa.setDuration(400L);
        	mPlayer.setVisibility(View.VISIBLE);
        	mPlayer.refreshUI();
        	mPlayer.startAnimation(aa);
        }
    }
    
    /**
     * Permet d'exécuter une animation
     *
     * @param aniNav      - l'animation à exécuter
     * @param aAnimDuree  la vitesse de l'animation
     * @param view       - La view sur laquelle faire l'animation
     */
    private void setAnim(Animation aniNav, int aAnimDuree, final View view){
    	// Fill-after keeps the final frame applied after the animation ends, so the scaled state
    	// persists between scroll events.
    	aniNav.setFillEnabled(true);
    	aniNav.setFillAfter(true);
    	aniNav.setDuration(aAnimDuree);
    	view.setAnimation(aniNav);
    	view.startAnimation(aniNav);
    }
    
    /**
     * Anime les enfants directs de la navbar
     *
     * @param aViewGroup  La viewGroup à animer
     */
    private void setAspectScaleAnim(ViewGroup aViewGroup, float from, float to){
        for (int i = 0  ;  i < aViewGroup.getChildCount()  ;  i++){
        	View child = aViewGroup.getChildAt(i);
        	// The banner child is excluded, so it keeps its size and opacity while the other
        	// children shrink.
        	if(child.getId() != R.id.template_navbar_banner){
        		final AnimationSet  set  =  new  AnimationSet(true);
        		// The pivot is the horizontal center and the bottom edge, so children shrink
        		// toward the navbar's bottom. The same factors drive the alpha, and setAnim
        		// applies it with duration 0, at once.
        		Animation aNavAnim = new ScaleAnimation(from, to, from, to, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        		set.addAnimation(aNavAnim);
        		Animation alphaAnim = new AlphaAnimation(from, to);
        		set.addAnimation(alphaAnim);
        		setAnim(set, 0, child);
        	}
        }
    }

}

/*
 * Shows one photo full screen inside PhotoDetailActivity, with an optional caption strip drawn
 * over a coloured, semi-transparent background. A tap slides the activity's navbar and the caption
 * out of view or back in, and a long press can save the shown image to the gallery.
 * mDetailIsVisible records whether the caption is currently placed on screen. refreshUI keeps the
 * caption in step with the navbar's visibility flag, so it can run for a page that was built while
 * the navbar was hidden. The host activity must be a PhotoDetailActivity, because every navbar
 * access casts to it.
 */
package com.obvizo.v2.fragments.photos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.TouchImageView;
import com.nineoldandroids.view.ViewHelper;

public class PhotoDetailFragment extends Fragment {

    static final int ID = R.layout.photo_detail_fragment;
    static final String TAG = PhotoDetailFragment.class.getSimpleName();

    public static final String SECTION_INDEX_BUNDLE = "section_index";
    private static final String PHOTO_BUNDLE = "photo";

    private GBPhoto mPhoto;
    private TouchImageView mImage;
    private TextView mDesc;
    private View mDescBg;
    private boolean mDetailIsVisible = true;
    private int mSectionIndex;

    private TranslateAnimation mAnimNavBarIn;
    private TranslateAnimation mAnimNavBarOut;
    private TranslateAnimation mAnimDescIn;
    private TranslateAnimation mAnimDescOut;
    private int heightDesc;

    private RelativeLayout.LayoutParams mDescBgParams;
    private FrameLayout.LayoutParams mDescParams;

    int durationAnimation = 200;

    public PhotoDetailFragment() {
        // recoverBundle ignores a null bundle, and onCreate reads the arguments again.
        recoverBundle(getArguments());
    }

    /**
     * Only stores the arguments; onCreate copies them into mSectionIndex and mPhoto.
     */
    public PhotoDetailFragment(int sectionIndex, GBPhoto photo) {

        final Bundle bundle = new Bundle();
        bundle.putInt(SECTION_INDEX_BUNDLE, sectionIndex);
        bundle.putParcelable(PHOTO_BUNDLE, photo);
        setArguments(bundle);

    }

    private void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mSectionIndex = bundle.getInt(SECTION_INDEX_BUNDLE);
            mPhoto = bundle.getParcelable(PHOTO_BUNDLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recoverBundle(getArguments());
    }

    public void setPhoto(GBPhoto mPhoto) {
        this.mPhoto = mPhoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mPhoto must be set by now, either from the arguments or through setPhoto, because it is
        // dereferenced straight away.
        Log.i(TAG, "PhotoDetailFragment onCreateView " + mPhoto.getContent());
        View v = inflater.inflate(ID, container, false);

        mImage = (TouchImageView) v.findViewById(R.id.photo_image);

        // The original image is used only when the setting allows it and the photo has one;
        // otherwise the standard photo image is loaded.
        if (Settings.getGbsettingsuseOriginalImageIfPossible() && mPhoto.getOriginalImage() != null) {
            DataManager.instance().loadItemImage(mPhoto.getOriginalImage().getUrl(), mImage, null);

        } else {
            DataManager.instance().loadItemImage(mPhoto.getPhotoImage().getUrl(), mImage, null);
        }

        // Fall back to the title when the photo has no content
        String content = mPhoto.getContent();
        if (content == null || content.length() == 0) {
            content = mPhoto.getTitle();
        }

        // The caption views are looked up only when there is text to show, so mDesc stays null for
        // a photo with neither content nor title. Every later use of the caption checks mDesc
        // first.
        if (content != null && content.length() > 0) {
            mDesc = (TextView) v.findViewById(R.id.desc_text);
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(content);

            if (Settings.getGbsettingsSectionsIsrtl(mSectionIndex)) {
                mDesc.setGravity(Gravity.RIGHT);
            }
            mDescBg = v.findViewById(R.id.desc_bg);
            mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionIndex));
            ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionIndex));
        }

        TouchImageView.ImageTouchListener imageTouchListener = new TouchImageView.ImageTouchListener() {

            @Override
            public void setOnLongPress() {
                // A long press offers the save dialog only when the section allows saving images.
                if (Settings.getGbsettingsSectionsSaveImageEnabled(mSectionIndex)) {
                    Log.i(TAG, "PhotoDetailFragment onLongPress");
                    showAlertDialog(getActivity());
                }
            }

            @Override
            public void setOnClick() {
                onClickImage();
            }
        };

        mImage.setListener(imageTouchListener);

        // Both the slide distance of the caption animations and the negative bottom margin in
        // removeDetail use this height.
        heightDesc = (int) getResources().getDimension(R.dimen.photo_content_height);

        if (mDesc != null) {
            // Out slides the caption down by heightDesc and in slides it up from the same offset.
            // Both animations last durationAnimation, 200 ms.
            mAnimDescOut = new TranslateAnimation(0, 0, 0, heightDesc);
            mAnimDescOut.setDuration(durationAnimation);

            mAnimDescIn = new TranslateAnimation(0, 0, heightDesc, 0);
            mAnimDescIn.setDuration(durationAnimation);

            mAnimDescIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide-in ends, the caption is settled at bottom margin 0 with its
                    // background colour and opacity re-applied, the same state addDetail sets.
                    mDescBgParams.bottomMargin = 0;
                    mDescBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mDescBg.setLayoutParams(mDescBgParams);

                    mDescParams.bottomMargin = 0;
                    mDesc.setLayoutParams(mDescParams);

                    mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionIndex));
                    ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionIndex));
                }
            });
        }

        int heightNb = (int) getResources().getDimension(R.dimen.navbar_height);
        // The navbar slides up by its own height to leave the screen and back down to return.
        mAnimNavBarOut = new TranslateAnimation(0, 0, 0, -heightNb);
        mAnimNavBarOut.setDuration(durationAnimation);

        mAnimNavBarIn = new TranslateAnimation(0, 0, -heightNb, 0);
        mAnimNavBarIn.setDuration(durationAnimation);

        if (mDesc != null) {
            mDescBgParams = new RelativeLayout.LayoutParams(mDescBg.getWidth(), mDescBg.getHeight());
            // The layout params object built on the line before is replaced at once by the view's
            // own params. This means later edits to mDescBgParams act on the params the view
            // already holds. The cast requires the background's parent to be a RelativeLayout.
            mDescBgParams = (RelativeLayout.LayoutParams) mDescBg.getLayoutParams();

            mDescParams = new FrameLayout.LayoutParams(mDesc.getWidth(), mDesc.getHeight());
            // Same for the caption text, whose parent must be a FrameLayout.
            mDescParams = (FrameLayout.LayoutParams) mDesc.getLayoutParams();
        }

        // The fragment starts with the caption shown. If the navbar is already hidden, for example
        // after the user hid it on another page, refreshUI moves the caption off screen at once.
        mDetailIsVisible = true;
        refreshUI();

        return v;
    }

    private void onClickImage() {
        CommonNavbar navbar = ((PhotoDetailActivity) getActivity()).getDetailPhotoNavbar();

        // The navbar's own flag decides the direction. When hiding, the animation starts before
        // the views become invisible. When showing, the views become visible first so the slide-in
        // can be seen.
        if (navbar.getIsVisible()) {
            navbar.setIsVisible(false);
            navbar.startAnimation(mAnimNavBarOut);
            navbar.setVisibility(View.INVISIBLE);
            if (mDesc != null) {
                mDesc.startAnimation(mAnimDescOut);
                mDescBg.startAnimation(mAnimDescOut);
                mDescBg.setVisibility(View.INVISIBLE);
                mDesc.setVisibility(View.INVISIBLE);
            }
            mDetailIsVisible = false;
        } else {
            navbar.setIsVisible(true);
            navbar.setVisibility(View.VISIBLE);
            navbar.startAnimation(mAnimNavBarIn);
            if (mDesc != null) {
                mDescBg.setVisibility(View.VISIBLE);
                mDesc.setVisibility(View.VISIBLE);
                mDesc.startAnimation(mAnimDescIn);
                mDescBg.startAnimation(mAnimDescIn);
            }
            mDetailIsVisible = true;
        }

        ((PhotoDetailActivity) getActivity()).refreshUI();
    }

    public void refreshUI() {
        // Runs only once the activity has a navbar. It then follows that navbar's visibility flag.
        if (((PhotoDetailActivity) getActivity()).getDetailPhotoNavbar() != null) {
            if (!((PhotoDetailActivity) getActivity()).getDetailPhotoNavbar().getIsVisible()) {
                removeDetail();
            } else {
                addDetail();
            }
        }
    }

    private void removeDetail() {
        // Skipped when the caption is absent or already hidden, so repeated calls change nothing.
        // A bottom margin of minus heightDesc places the caption strip just below the bottom edge.
        if (mDesc != null && mDetailIsVisible) {

            mDescBgParams.bottomMargin = -heightDesc;
            mDescBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mDescBg.setLayoutParams(mDescBgParams);

            mDescParams.bottomMargin = -heightDesc;
            mDesc.setLayoutParams(mDescParams);

            mDesc.setVisibility(View.INVISIBLE);
            mDescBg.setVisibility(View.INVISIBLE);
            mDetailIsVisible = false;
        }
    }

    private void addDetail() {
        // The reverse of removeDetail: it runs only while the caption is hidden and brings it back
        // to margin 0.
        if (mDesc != null && !mDetailIsVisible) {
            mDesc.setVisibility(View.VISIBLE);
            mDescBg.setVisibility(View.VISIBLE);

            mDescBgParams.bottomMargin = 0;
            mDescBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mDescBg.setLayoutParams(mDescBgParams);

            mDescParams.bottomMargin = 0;
            mDesc.setLayoutParams(mDescParams);

            mDescBg.setBackgroundColor(Settings.getGbsettingsSectionDetailTextBackgroundColor(mSectionIndex));
            ViewHelper.setAlpha(mDescBg, Settings.getGbsettingsSectionDetailTextBackgroundOpacity(mSectionIndex));

            mDetailIsVisible = true;
        }
    }

    /**
     * The dialog can be cancelled, and only OK saves the image.
     */
    private void showAlertDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(true);
        // Setting Dialog Message
        alertDialog.setMessage(Languages.getSavePictureInGallery());

        // Setting Positive Button
        alertDialog.setPositiveButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveImageToGallery();
            }
        });

        // Setting Negative Button
        alertDialog.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void saveImageToGallery() {
        Bitmap bitmap = null;
        // A BitmapDrawable hands over its bitmap directly. Any other drawable is drawn into a new
        // ARGB_8888 bitmap at its intrinsic size.
        if (mImage.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mImage.getDrawable()).getBitmap();
        } else {
            Drawable drawable = mImage.getDrawable();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }

        // The photo's title is used as the saved image's title, and no description is given.
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, mPhoto.getTitle(), null);
    }
}

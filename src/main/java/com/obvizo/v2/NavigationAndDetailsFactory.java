package com.obvizo.v2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.fragments.live.LiveRadioNewClassic;
import com.obvizo.v2.fragments.map.MapsNewClassic;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;

import java.util.ArrayList;

/**
 * Makes the screens of the app: a section's screen by its type, and the detail screen of an item
 * by the item's type and the section's detail template.
 */
public class NavigationAndDetailsFactory {

    /**
     * The fragment showing section sectionIndex, or null for a sound section (podcast, SoundCloud),
     * which has no list screen: its items are loaded and the detail of the first one is opened.
     */
    public static Fragment createSectionFragment(Activity activity, int sectionIndex) {
        // Callers must handle null: for podcast and soundcloud sections the detail screen is
        // started instead and no fragment is shown.
        switch (Settings.getGbsettingsSectionsType(sectionIndex)) {
            case "live":
                return new LiveRadioNewClassic(sectionIndex);
            case "liveplus":
                return new LivePlusRadioNewClassic(sectionIndex);
            case "maps":
                return new MapsNewClassic(sectionIndex);
            case "photos":
                return new PhotoListPinterest(sectionIndex, -1);
            case "podcast":
            case "soundcloud":
                openFirstItem(activity, sectionIndex);
                return null;
            default:
                return new SimpleNavbarFragment(sectionIndex, -1);
        }
    }

    private static void openFirstItem(final Activity activity, final int sectionIndex) {
        // The load is not forced to the network, so a cached first page opens the detail at once.
        DataManager.instance().getItems(new IDataManager.ItemsListener() {
            @Override
            public void itemsRetrieved(IDataManager.ItemsContainer container) {
                // An empty section opens nothing.
                if (container.items.isEmpty()) return;
                // Copied into an ArrayList because putParcelableArrayListExtra only takes an
                // ArrayList.
                Intent detail = createDetailActivityIntentToDisplayItem(activity, sectionIndex, new ArrayList<GBItem>(container.items), 0);
                // Null when the first item is of a kind that has no detail screen.
                if (detail != null) activity.startActivity(detail);
            }

            @Override
            public void itemsNotRetrieved() {
            }
        }, sectionIndex, -1, false);
    }

    /**
     * The Intent opening the detail screen of items at selectedIndex, with the extras the detail
     * activities read; null when no detail screen shows that kind of item.
     */
    public static Intent createDetailActivityIntentToDisplayItem(Activity ctx, int sectionIndex, ArrayList<GBItem> items, int selectedIndex) {
        GBItem item = items.get(selectedIndex);
        Class<?> detail = null;
        // Tested before GBSound, so a SoundCloud item gets its own screen even if it is also a
        // GBSound.
        if (item instanceof GBSoundCloud) detail = SoundCloudNewDetailActivity.class;
        else if (item instanceof GBSound) {
            switch (Settings.getGbsettingsSectionDetailTemplate(sectionIndex)) {
                case ARTICLE_DETAIL_TOOLBARSWIPE: detail = SoundPodcastDetailToolbarSwipeActivity.class; break;
                case ARTICLE_DETAIL_TOOLBARANDROID: detail = SoundPodcastDetailToolbarAndroidActivity.class; break;
                // Any other template, or none, uses the up toolbar screen.
                default: detail = SoundPodcastDetailToolbarUpActivity.class;
            }
        }
        if (detail == null) return null;
        // The detail activities read these extras under these exact keys, so renaming one breaks
        // them.
        Intent i = new Intent(ctx, detail);
        i.putParcelableArrayListExtra("items", items);
        i.putExtra("selectedItem", selectedIndex);
        i.putExtra("sectionIndex", sectionIndex);
        return i;
    }
}

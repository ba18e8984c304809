package com.obvizo.v2.views;

import android.view.View;

/**
 * Holds what a podcast player tells its host.
 */
public interface SoundPodcastPlayer {

    /** Told when the user asks for the next or previous sound, to share it or to favour it. */
    interface PodcastPlayerListener extends SoundCloudPlayer.SoundCloudPlayerListener {
        void clickOnShare();

        /**
         * The tapped view is passed along with the request.
         */
        void clickOnFavorite(View v);
    }
}

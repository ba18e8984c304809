package com.obvizo.v2.views;

/**
 * Holds what a mini player tells its host.
 */
public interface SoundCloudPlayer {

    /** Told when the user asks for the next or previous sound. */
    interface SoundCloudPlayerListener {
        /**
         * The player only reports the request; what plays next is left to the host.
         */
        void clickOnNext();

        void clickOnPrevious();
    }
}

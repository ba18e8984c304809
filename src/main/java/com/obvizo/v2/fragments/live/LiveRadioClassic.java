package com.obvizo.v2.fragments.live;

/**
 * Names the log of the live plus screen (LivePlusRadioNewClassic), which shares this tag.
 */
public class LiveRadioClassic {
}

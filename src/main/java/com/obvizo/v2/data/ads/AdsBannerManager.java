package com.obvizo.v2.data.ads;

/**
 * Stand-in for the banner ad service of a detail screen (the ad service is not rebuilt). No ads are shown in this app: MapsDetailClassicActivity only
 * holds a field of this type.
 */
public class AdsBannerManager {
}

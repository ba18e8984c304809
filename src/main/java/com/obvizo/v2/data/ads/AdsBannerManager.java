package com.obvizo.v2.data.ads;

/**
 * Banner ads of a detail screen. No ads are shown in this app: MapsDetailClassicActivity only
 * holds a field of this type.
 */
public class AdsBannerManager {
}

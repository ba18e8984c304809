package com.obvizo.v2.fragments.map;

/**
 * The single map screen. Its name is the log tag of MapSingleClassic, the map screen made here.
 */
public class MapSingle {
}

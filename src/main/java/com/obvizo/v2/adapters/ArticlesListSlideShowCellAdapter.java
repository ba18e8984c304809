package com.obvizo.v2.adapters;

/**
 * Names the log of the live plus track pagers (LiveplusInfosCellAdapter), which share this tag.
 */
public class ArticlesListSlideShowCellAdapter {
}

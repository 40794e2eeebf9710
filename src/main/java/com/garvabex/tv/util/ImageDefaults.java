package com.garvabex.tv.util;

/**
 * Icon URLs. The home answer replaces each one it sends non-empty.
 */
public class ImageDefaults {

    public static final String IMDB_ICON = "android.resource://com.garvabex.tv/drawable/imdb_icon";

    public static String imdbIconUrl = IMDB_ICON;
    public static String premiereIconUrl = "";
    public static String episodesIconUrl = "";
    public static String moreIconUrl = "";
    public static String plusIconUrl = "";
    public static String episodeIconUrl = "";
}

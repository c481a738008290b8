/*
 * Supplies the key names that Preferences reads and writes. The prefixed names are built once,
 * when the class loads, from Globals.sAppName. The images-version key is the only one without that
 * prefix.
 */
package com.pelreno.model;

import android.app.Application;

import com.pelreno.Globals;

/**
 * Custom preference keys
 */
public class GlobalConstants extends Application {
	public static String sRecentEmojis = Globals.sAppName + "_favorite_emojis";
	public static String sRecentGifs = Globals.sAppName + "_favorite_gifs";
	public static String sLastSavedFileName = Globals.sAppName + "_last_saved_file_name";
	public static String sImagesVersion =  "images_version";


    public void onCreate() {
        super.onCreate();
    }

}

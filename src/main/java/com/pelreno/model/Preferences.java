/*
 * Wraps the app's private SharedPreferences file, named after Globals.sAppName. It stores the last
 * saved file name, the images version and two tab names. The SharedPreferences handle is static
 * and shared with getInstance, while each instance keeps its own editor. Setters use apply, which
 * commits to disk asynchronously.
 */
package com.pelreno.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelreno.Globals;

public class Preferences {

    /**
     * Reassigned by every constructor call; getInstance opens it only while it is still null.
     */
    public static SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(Globals.sAppName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SharedPreferences getInstance(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(Globals.sAppName, Context.MODE_PRIVATE);

        return preferences;
    }

    public void setLastSavedFileName(String sFileName) {
        editor.putString(GlobalConstants.sLastSavedFileName, sFileName).apply();
    }

    public String getLastSavedFileName() {
        return preferences.getString(GlobalConstants.sLastSavedFileName, "");
    }

    public void setImagesVersion(int version) {
        editor.putInt(GlobalConstants.sImagesVersion, version).apply();
    }

    public int getImagesVersion() {
        // Reads 0 until a version has been saved.
        return preferences.getInt(GlobalConstants.sImagesVersion, 0);
    }

    public void setEmojiTabname(String val) {
        editor.putString("EmojiTabname", val).apply();
    }

    public String getEmojiTabname() {
        // The defaults EMOJIS and GIFS stand until saveSections stores tab names from a catalogue.
        return preferences.getString("EmojiTabname", "EMOJIS");
    }

    public void setGifTabname(String val) {
        editor.putString("GifTabname", val).apply();
    }

    public String getGifTabname() {
        return preferences.getString("GifTabname", "GIFS");
    }

}

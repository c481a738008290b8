/*
 * Keeps the app's image catalogue in static state that its methods share. getItemSections hands
 * fetching to RetrieveImagesTask. readSections parses image_result.json with Gson, taking the
 * saved copy or else the bundled asset, and caches the result. saveSections writes a new catalogue
 * to disk, replaces the cache and copies its version and tab names into preferences.
 * filteredSections then picks the cached sections of the current imageType.
 */
package com.pelreno.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelreno.ProgressHandler;
import com.pelreno.RetrieveImagesTask;
import com.pelreno.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class GlobalScope extends Application {

    private static final String TAG = "PELRENO";

    public static boolean isGifMode = false;
    public static int nEmojis = 6;
    public static int nGifs = 6;
    /**
     * Selects which sections filteredSections returns; while it is null, no valid section matches.
     */
    public static ImageType imageType;

    /**
     * Cached catalogue that readSections fills, saveSections replaces and filteredSections reads.
     */
    public static ImageResult result;

    /**
     * Must be assigned before saveSections runs, since it writes through this object.
     */
    public static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // get the images
    public static void getItemSections(Context applicationContext, Activity parentContext, Intent intent, Bundle bundle, ProgressHandler handler) {
        try {
            new RetrieveImagesTask().execute(applicationContext, parentContext, intent, bundle, handler);
        } catch (Throwable e) {
            Log.e(TAG, "problem reading sections", e);
        }
    }

    /**
     * Prefers the copy that saveSections writes to the files directory. It falls back to the
     * bundled asset of the same name, opened through Utils.globalContext rather than the passed
     * context.
     */
    private static InputStream _getResultStream(Context context) throws IOException {
        File resultFile = new File(context.getFilesDir(), "image_result.json");
        if (resultFile.exists())
            return new FileInputStream(resultFile);
        else {
            // load from assets
            AssetManager am = Utils.globalContext.getAssets();
            return am.open("image_result.json");
        }
    }

    public static ImageResult readSections(Context activity) throws Exception {
        // Once a load or save has set the cache, the file is not read again until the cache is
        // replaced.
        if (result != null)
            return result;

        InputStream stream = _getResultStream(activity);
        if (stream == null)
            throw new Exception("problem reading json, input null");

        Gson gson = new Gson();
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));

        // If parsing throws, result stays unset and the next call reads the file again. The
        // reader, and with it the stream, is closed either way.
        try {
            result = gson.fromJson(br, ImageResult.class);
        } finally {
            br.close();
        }

        // todo: check for decoding errors??

        return result;

    }

    /**
     * The JSON is written before the cache changes, so if writing throws, the cache and
     * preferences keep their old values.
     */
    public static void saveSections(Context activity, ImageResult inputResult) throws IOException {
        File resultFile = new File(activity.getFilesDir(), "image_result.json");
        Writer writer = new FileWriter(resultFile);
        Gson gson = new GsonBuilder().create();
        gson.toJson(inputResult, writer);
        writer.close();

        result = inputResult;

        preferences.setImagesVersion(result.getVersion());

        preferences.setEmojiTabname(result.getEmojiTabname());
        preferences.setGifTabname(result.getGifTabname());
    }

    /**
     * Returns a new array, empty when nothing is cached. Each section's imageType string must
     * exactly match a constant name, since valueOf throws otherwise. Example: sections typed gif,
     * emoji and gif with imageType gif give two entries.
     */
    public static ImageSection[] filteredSections() {
        List<ImageSection> filteredSections = new ArrayList<ImageSection>();

        if (result != null) {
            for (ImageSection section : result.getSections()) {
                if (imageType == ImageType.valueOf(section.getImageType()))
                    filteredSections.add(section);
            }
        }
        return filteredSections.toArray(new ImageSection[filteredSections.size()]);
    }

}

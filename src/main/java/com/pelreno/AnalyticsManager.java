/*
 * Wraps Firebase Analytics in a lazily created singleton. setup must run with a Context before
 * getInstance returns anything but null. After that, appStarted logs a fixed launch event and
 * sharedImage logs one event per shared image and share source.
 */
package com.pelreno;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelreno.model.ImageData;

import org.apache.commons.io.FilenameUtils;

public class AnalyticsManager {
	
	private static AnalyticsManager instance;
	private static String TAG = "PELRENO";
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Only the first call creates the instance; later calls, even with another Context, keep the
	 * existing one.
	 */
	public static void setup(Context context)
	{
		if (instance == null)
		{
			instance = new AnalyticsManager(context);
		}
	}
	
	public static AnalyticsManager getInstance()
	{
		return instance;
	}
	
	private AnalyticsManager(Context context)
	{
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	public void appStarted()
	{
		String name = "select_content";
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "launch");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "launch_app");
		mFirebaseAnalytics.logEvent(name, bundle);
	}
	
	public void sharedImage(String source, ImageData image)
	{
		// The event name is built from the file extension, the image base name and the share source.
		String path = image.toResourcePath();
		// The base name drops the directory and the extension, then every occurrence of
		// Globals.reduceEvent is removed from it.
		String imageNumber = FilenameUtils.getBaseName(path).replace(Globals.reduceEvent, "");
		String extension = FilenameUtils.getExtension(path);
	   
		
		// Example: extension gif, image number 12 and source app give the event name
		// share_gif_12_app, so each image and source pair is counted as its own event.
		String name =  "share_" + extension + "_" + imageNumber + "_" + source;
		Bundle bundle = new Bundle();
		bundle.putString("extension", extension);
		bundle.putString("image_number", imageNumber);
		bundle.putString("source", source);
		mFirebaseAnalytics.logEvent(name, bundle);
	}
}

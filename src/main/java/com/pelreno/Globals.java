/*
 * Holds app-wide constant strings used across the activities: the main color, link targets for web
 * views, the share text, and the token AnalyticsManager strips from image names. It also has a
 * helper that builds a store rating URI.
 */
package com.pelreno;

import android.net.Uri;

public class Globals {

	public static String AboutLink = "http://studio.example";
	public static String ShareText = "Campus emojis are here! Get them now on the App Store: https://play.google.com/store/apps/details?id=com.example.campusmoji";
	public static String MainColor = "#57068C";
	public static String MessagesUrl = "http://messages.stickers.example/campus-stickers";
	public static String CtaUrl = "http://www.campus.example";
	public static String ImagesUrl = "https://assets.imagestore.example";
	public static String appid = "com.example.campusmoji";
	public static String assetSubpath = "/Pictures/nyu-moji";
	public static String baseShareUrl = "content://com.example.campusmoji/";
	public static String sAppName = "purrmoji";
	public static String reduceEvent = "httpart.pelreno.comnyu";
	
	/**
	 * Appends the package id as the id query parameter, so a base becomes base?id=<package>;
	 * MainActivity.rateIntentForUrl passes the market and web bases.
	 */
	public static Uri rateUri(String url) {
	    return Uri.parse(String.format("%s?id=%s", url, "com.example.campusmoji"));
	}
}

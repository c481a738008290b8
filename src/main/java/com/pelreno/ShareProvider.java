/*
 * Answers read requests for content URIs by their path. If a file exists at that absolute path, it
 * is opened read-only. Otherwise the path without its leading slash is opened as an app asset. The
 * other provider operations return null or 0 and change nothing.
 */
package com.pelreno;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the images that ImageData.toShareUrl names under Globals.baseShareUrl: the path of a
 * downloaded file, else the name of a bundled asset.
 */
public class ShareProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// A URI path such as /smile_hd.png that names no file on disk becomes the asset name
		// smile_hd.png below.
		File file = new File(uri.getPath());
		if (file.isFile()) {
			// Offset 0 with an unknown length lets the reader go from the start of the file to its
			// end.
			return new AssetFileDescriptor(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
					AssetFileDescriptor.UNKNOWN_LENGTH);
		}
		try {
			// openFd works only for assets stored uncompressed in the package; a compressed one
			// throws and ends in the exception below.
			return getContext().getAssets().openFd(uri.getPath().substring(1));
		} catch (IOException e) {
			// Any asset failure surfaces as FileNotFoundException, the only checked exception this
			// method declares.
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

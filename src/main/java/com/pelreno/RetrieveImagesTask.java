/*
 * Fetches image metadata from a server on a background thread and returns the resulting
 * ImageResult. When the server's version is newer than the stored one, it downloads each image's
 * standard and HD files into the app's files directory. doInBackground makes the Retrofit request,
 * then either calls downloadImages, which calls downloadLink twice per image and publishes
 * progress, or calls GlobalScope.readSections instead. Progress reaches the UI thread through
 * onProgressUpdate and the ProgressHandler, and onPostExecute starts the given Intent at the end.
 * Only an execute call with five arguments fills the context, activity, intent, bundle and handler
 * fields that the later steps read.
 */
package com.pelreno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelreno.model.GlobalScope;
import com.pelreno.model.ImageData;
import com.pelreno.model.ImageResult;
import com.pelreno.model.ImageSection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * Download all image files from the server and write them to disk
 *
 */
public class RetrieveImagesTask extends AsyncTask<Object,Integer,ImageResult> {

	private static final String TAG = "PELRENO";
	public static final String PREFS_NAME = "MyPrefsFile";

	// Used to connect to UIs
	private Context context;
	private Activity targetActivity;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Set to the failure caught in doInBackground, which then returns null.
	 */
	private Exception exception;
	private ProgressHandler progressHandler;

	// The number of image downloads to report progress against.
	private int totalImages = 0;

	@Override
	protected ImageResult doInBackground(Object... params) {
		// Arguments are read by position: context, activity, intent, bundle, handler. Any other
		// count leaves all these fields null. totalImages starts at 1 so that the single progress
		// step on the no-update path reports 1 of 1.
		if (params.length == 5) {
            context      = (Context)params[0];
            targetActivity = (Activity)params[1];
            intent       = (Intent)params[2];
            bundle       = (Bundle)params[3];
            progressHandler = (ProgressHandler)params[4];
			totalImages = 1;
		}

		ImageResult imageResult = null;
		try {

            // Retrofit resolves the service path against Globals.ImagesUrl and uses Gson to turn
            // the response JSON into an ImageResult.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Globals.ImagesUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            PelrenoService service = retrofit.create(PelrenoService.class);
            Call<ImageResult> call = service.listImagesections(Globals.appid);

            // execute runs the request synchronously, which is allowed because doInBackground is
            // off the main thread. body() is null when the response was not successful.
            Response<ImageResult> result = call.execute();
            imageResult = result.body();

            int currentVersion = GlobalScope.preferences.getImagesVersion();
			// A null body falls back to GlobalScope.readSections, and a newer server version
			// downloads and then saves; otherwise the stored sections are read. For example,
			// stored version 3 against server version 4 downloads, while 4 against 4 reads.
			if(imageResult == null) {
                imageResult =  GlobalScope.readSections(context);
            } else if (currentVersion < imageResult.getVersion()) {
                // download new image files and write to disk
                downloadImages(imageResult);
				// Persist the data we just got from the network
                GlobalScope.saveSections(context, imageResult);
			} else {
                // no update since we already have the latest version
                imageResult =  GlobalScope.readSections(context);
				// A single step against a totalImages of 1 tells the handler that work is complete
				// without any download.
				this.publishProgress(1);
			}

		} catch (Exception e) {
			// Any failure in the request, a download or the save ends here. Because saving comes
			// only after every download returns, a download that throws skips
			// GlobalScope.saveSections.
			Log.e(TAG, "problem fetching sections", e);
			exception = e;
			imageResult = null;
		}
		return imageResult;
	}

	/**
	 * Runs on the UI thread for each publishProgress call and passes the count together with the
	 * current total. The null check covers tasks started without the five arguments.
	 */
	@Override
	public void onProgressUpdate(Integer... values) {
		if (progressHandler != null) {
			progressHandler.didDownload(values[0], totalImages);
		}
	}

	//  The meat of where images are being downloaded
	protected void downloadImages(ImageResult data) throws Exception {
        int imageCount = 0;
        // Each image counts twice, once for its standard file and once for its HD file. So 2
        // sections of 3 and 4 images give a totalImages of 14, and progress runs from 1 to 14.
        totalImages = 0;
        for (ImageSection section : data.getSections()) {
            totalImages += section.getImages().length * 2;
        }
        for (ImageSection section : data.getSections()) {
            for (ImageData image : section.getImages()) {
                // A file that was not downloaded (null) keeps its server address.
                File f = downloadLink(image.getResourcePath());
                if (f != null)
                    image.setResourcePath("file://" + f.getAbsolutePath());
                // Progress is published after each attempt whether or not a file was saved, so the
                // count reaches totalImages unless an exception stops the loop.
                publishProgress(++imageCount);
                f = downloadLink(image.getResourcePathHd());
                if (f != null)
                    image.setResourcePathHd("file://" + f.getAbsolutePath());
                publishProgress(++imageCount);
            }
        }
    }

    private String toFilename(String imagePath) {
        return imagePath.replaceAll("[:/]*", "");
    }

	@SuppressWarnings("deprecation")
    private File downloadLink(String target) throws Exception {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		File localFile = null;

		try{
		    URL url = new URL(target);
		    connection = (HttpURLConnection) url.openConnection();
		    connection.connect();

			// Expect the response code 200 if successful
		    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
		    }
		    Log.i("DownloadTask", "Response " + connection.getResponseCode() );

		    input = connection.getInputStream();

			// Each download is stored in the app's files directory under a name derived from its
			// URL.
			localFile = new File(context.getFilesDir(), toFilename(target));

			// Opening with append set to false overwrites any earlier file of the same name.
			output = new FileOutputStream(localFile, false);

		    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		    byte data[] = new byte[4096];
		    int count;
		    while ((count = input.read(data)) != -1) {

				// Checking per chunk lets cancel() stop a large download midway. Returning null
				// leaves the image with its server path.
				if(isCancelled()) {
					localFile = null;
					Log.i("DownloadTask", "Cancelled");
					input.close();
					return null;
				}

			    output.write(data, 0, count);
		    }// While write to stream

		} finally {
		    // Runs on every path, including the early returns and exceptions. A failed close is
		    // ignored so that it cannot replace the method's own outcome.
		    try {
		        if (output != null)
		            output.close();
		        if (input != null)
		            input.close();
		    }
		    catch (IOException ignored) {
				// Files may not actually even be closed in the case of an error
		    }
		    if (connection != null)
		        connection.disconnect();
		}
		return localFile;
	}

	/**
	 * Runs on the UI thread after doInBackground and ignores the result. The Intent is started
	 * from targetActivity, with the bundle as its options, only when one was passed.
	 */
	@Override
	protected void onPostExecute(ImageResult theData) {
        if (intent != null) {
            targetActivity.startActivity(intent, bundle);
        }
	}
}

/*
 * Holds a standard and an HD path for one image. It turns each path into three forms: a loadable
 * URI string or URL, a share Uri based on Globals.baseShareUrl, or an open InputStream. Paths that
 * begin with the ${assetPath} placeholder refer to bundled assets. Other paths are used as they
 * are.
 */
package com.pelreno.model;

import android.content.res.AssetManager;
import android.net.Uri;

import com.pelreno.Globals;
import com.pelreno.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageData {

    /**
     * Either begins with ${assetPath} for a bundled asset or is treated as a URL when opened as a
     * stream.
     */
    public String resourcePath;
    public String resourcePathHd;

    public ImageData() {}
    public ImageData(String resourcePath, String resourcePathHd) {
        this.resourcePath = resourcePath;
        this.resourcePathHd = resourcePathHd;
    }

    public InputStream getResourceInputStream() throws IOException {
        return toInputStream(this.getResourcePath());
    }

    public InputStream getResourceHdInputStream() throws IOException {
        return toInputStream(this.getResourcePathHd());
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public URL toResourcePathUri() throws MalformedURLException {
        return new URL(toUri(this.resourcePath));
    }

    public String toResourcePath() {
        return toUri(this.resourcePath);
    }

    public String toResourcePathHd() {
        return toUri(this.resourcePathHd);
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePathHd() {
        return resourcePathHd;
    }

    public URL toResourcePathHdUri() throws MalformedURLException {
        return new URL(toUri(this.resourcePathHd));
    }

    public Uri toResourcePathHdShareUri() throws MalformedURLException {
        return toShareUrl(this.resourcePathHd);
    }

    public Uri toResourcePathShareUri() throws MalformedURLException {
        return toShareUrl(this.resourcePath);
    }

    public void setResourcePathHd(String resourcePathHd) {
        this.resourcePathHd = resourcePathHd;
    }

    /**
     * Uses only the standard path, so resourcePath must be set before hashing.
     */
    @Override
    public int hashCode() {
        return resourcePath.hashCode();
    }


    public static Uri toShareUrl(String input) {
        Uri retVal;

        if (input.indexOf("${assetPath}") == 0) {
            String output = input.replace("${assetPath}", Globals.baseShareUrl);
            retVal = Uri.parse(output);
        } else if (input.indexOf("file://") == 0) {
            String output = input.replace("file:///", Globals.baseShareUrl);
            retVal = Uri.parse(output);
        } else {
            retVal = Uri.parse(input);
        }

        return retVal;
    }


    public static String toUri(String input) {
        String retVal = input;

        if (input.indexOf("${assetPath}") == 0) {
            String baseurl = "file:///android_asset/";
            retVal = input.replace("${assetPath}", baseurl);
        }

        return retVal;
    }

    private InputStream toInputStream(String input) throws IOException {
        InputStream retVal;

        // Removing the placeholder leaves a path relative to the asset root, which is what
        // AssetManager.open expects; for example, ${assetPath}gifs/x.gif opens the asset
        // gifs/x.gif.
        if (input.indexOf("${assetPath}") == 0) {
            String baseurl = "";
            input = input.replace("${assetPath}", baseurl);
            AssetManager am = Utils.globalContext.getAssets();
            retVal = am.open(input);
        } else {
            // Every other path is opened as a URL, so a bare relative path fails here with
            // MalformedURLException.
            URL url = new URL(input);
            retVal = url.openStream();
        }

        return retVal;
    }
}

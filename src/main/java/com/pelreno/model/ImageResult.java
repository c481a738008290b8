package com.pelreno.model;

/**
 * The image catalog as the server and image_result.json give it; fields are named as in the JSON.
 */
public class ImageResult {

    public int version;
    public String emojiTabname;
    public String gifTabname;
    public ImageSection[] sections;

    public int getVersion() {
        return version;
    }

    public ImageSection[] getSections() {
        return sections;
    }

    public String getEmojiTabname() {
        return emojiTabname;
    }

    public String getGifTabname() {
        return gifTabname;
    }
}

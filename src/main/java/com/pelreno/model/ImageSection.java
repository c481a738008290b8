/*
 * A named group of images of one type, laid out in a grid that is columns wide. getRows and
 * imagesForRow split the image array into rows for display.
 */
package com.pelreno.model;

import java.util.ArrayList;
import java.util.List;

public class ImageSection {

    public String name;
    public ImageData[] images;
    public String imageType;
    public int columns = 6;

    public ImageSection(String name, ImageData[] images, String imageType, int columns) {
        this.name = name;
        this.images = images;
        this.imageType = imageType;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ImageData[] getImages() {
        return images;
    }

    public void setImages(ImageData[] images) {
        this.images = images;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        // Rounds up so a partial last row counts; 14 images in 6 columns give 3 rows.
        return (int)Math.ceil((double) images.length / columns);
    }

    /**
     * Row 2 with 6 columns spans indices 12 to 17. With 14 images it returns only images 12 and
     * 13, and a row past the end returns an empty array.
     */
    public ImageData[] imagesForRow(int row) {
        int firstImageIndex = row * columns;
        int lastImageIndex = row * columns + (columns-1);

        List<ImageData> result = new ArrayList<ImageData>();
        for (int x=firstImageIndex; x <= lastImageIndex && x < images.length; x++)
            result.add(images[x]);

        return result.toArray(new ImageData[result.size()]);
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}

/*
 * Checks how an image section splits 13 images into rows of 6, in order, with the last row holding
 * only the leftover image.
 */
package com.pelreno.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ImageSectionTest {

    @Test
    public void rowsHoldColumnsImagesAndTheLastRowTheRest() {
        ImageData[] images = new ImageData[13];
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageData("${assetPath}" + i + ".png", "${assetPath}" + i + "_hd.png");
        }
        ImageSection section = new ImageSection("Campus", images, "emoji", 6);

        // 13 images at 6 per row gives 3 rows: row 1 starts at index 6, and row 2 holds only index
        // 12.
        assertEquals(3, section.getRows());
        assertEquals(6, section.imagesForRow(1).length);
        assertSame(images[6], section.imagesForRow(1)[0]);
        assertEquals(1, section.imagesForRow(2).length);
        assertSame(images[12], section.imagesForRow(2)[0]);
    }
}

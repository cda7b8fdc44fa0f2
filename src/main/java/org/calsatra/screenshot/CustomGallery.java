package org.calsatra.screenshot;

/**
 * One image of the device that the picker lists.
 */
public class CustomGallery {

    /**
     * A file path, read from the media store's DATA column.
     */
    public String sdcardPath;
}

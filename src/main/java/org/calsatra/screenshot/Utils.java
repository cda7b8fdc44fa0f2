/*
 * Sets up the Universal Image Loader singleton and returns it. The first attempt enables memory
 * and disk caching, using an unlimited disk cache in a ".multipleImage/Cache" folder. If any step
 * throws, the error is printed and a second attempt runs without that disk cache and without
 * in-memory caching of display images. The result is null only when neither attempt reaches
 * getInstance.
 */
package org.calsatra.screenshot;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * The Class Utils.
 */
public class Utils {

    /**
     * Inits the image loader.
     *
     * @param context the context
     * @return the initialized image loader, or null if initialization failed
     */
    public static ImageLoader initImageLoader(Context context) {
        ImageLoader imageLoader = null;
        try {
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, ".multipleImage/Cache");
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .diskCache(new UnlimitedDiskCache(cacheDir)).memoryCache(new WeakMemoryCache())
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // Turns off the library's own logging.
            L.writeLogs(false);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
            // retry without disk cache and memory caching of display images
            try {
                // The fallback leaves out cacheInMemory and the custom disk cache, so the loader
                // uses its built-in defaults for both.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(options)
                        .memoryCache(new WeakMemoryCache())
                        .build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
                L.writeLogs(false);
            } catch (Exception e1) {
                Utils.sendExceptionReport(e1);
            }
        }
        return imageLoader;
    }


    /**
     * Send exception report.
     *
     * @param exception the exception
     */
    public static void sendExceptionReport(Exception exception) {
        // Reporting only prints the stack trace; nothing is sent anywhere.
        exception.printStackTrace();
    }


}

package org.calsatra.screenshot;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The application: holds the app context, the intent that starts getScreenshotService, and the
 * roll of bitmaps that a stitched image is made from.
 */
public class G extends Application {

    public static Context context;
    public static Intent intent;
    /**
     * Static, so the roll is shared by every ControlActivity and lasts only as long as the
     * process.
     */
    public static final ArrayList<Bitmap> bitmaps = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        intent = new Intent(context, getScreenshotService.class);
    }
}

/*
 * Tests both ways of building a stitched image: images picked from the media store through the
 * picker, and screenshots that the service notices and opens in ControlActivity. Each test fills
 * the provider, drives home and the activities it opens, then decodes the file the viewer got to
 * check its size and where each colour lies.
 */
package org.calsatra.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StitchTest {

    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;
    /**
     * JUnit builds a new instance for each test, so each test registers a fresh provider with no
     * rows.
     */
    final Phone.MediaProvider media = Phone.MediaProvider.register();
    /**
     * In seconds, the unit DATE_ADDED uses.
     */
    final long now = System.currentTimeMillis() / 1000;

    /** Checks the size of the image that the viewer was opened with, and the colour at two points. */
    private static void assertOpened(int width, int height, int x1, int y1, int x2, int y2) {
        Intent view = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().contains("/Pictures/ChatScreenshot/"));
        Bitmap image = BitmapFactory.decodeFile(view.getData().getPath());
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // A channel above 240 rather than an exact value allows for JPEG compression. The roll
        // must also be empty after a stitch.
        assertTrue(Color.red(image.getPixel(x1, y1)) > 240 && Color.blue(image.getPixel(x2, y2)) > 240);
        assertTrue(G.bitmaps.isEmpty());
    }

    /** Taps the pick button, then the grid at the given positions, then OK. */
    private static void pick(HomeActivity home, int... positions) throws Exception {
        home.findViewById(R.id.btnGalleryPickMul).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        Activity picker = Phone.open(request.intent);
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // Every pick test stores three images, so the grid has three tiles.
        assertEquals(3, grid.getCount());
        for (int position : positions) {
            grid.performItemClick(null, position, position);
        }
        ShadowLooper.idleMainLooper();
        if (positions.length > 0) {
            // Only the first position is checked for the blue frame, because every caller leaves
            // it picked.
            assertEquals(Color.BLUE, ((ColorDrawable) grid.getChildAt(positions[0]).getBackground()).getColor());
        }
        picker.findViewById(R.id.btnGalleryOk).performClick();
        // The picker's result code and intent go to home as its activity result, as the system
        // would deliver them on return.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedImagesAreStackedInPickOrder() throws Exception {
        media.add(Phone.image("DCIM/wide.png", 30, 20, RED), now - 3);
        media.add(Phone.image("DCIM/other.png", 10, 10, Color.GREEN), now - 2);
        media.add(Phone.image("DCIM/tall.png", 20, 40, BLUE), now - 1);
        // Newest first: tall, other, wide; other is picked and unpicked again.
        pick(Phone.launch(true), 0, 1, 2, 1);
        // tall then wide stacks to 30 wide and 40+20 high. tall fills y 0 to 40 and wide fills y
        // 40 to 60, so (15,50) is red and (10,20) is blue.
        assertOpened(30, 60, 15, 50, 10, 20);
    }

    @Test
    public void picksThatDoNotDecodeAreLeftOut() throws Exception {
        media.add(Phone.image("DCIM/wide.png", 30, 20, RED), now - 2);
        media.add(new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png").getPath(), now - 1);
        media.add(Phone.image("DCIM/tall.png", 20, 40, BLUE), now);
        HomeActivity home = Phone.launch(true);
        pick(home, 1);
        // Picking only the missing file is expected to give the failure toast. Then wide, gone,
        // tall is expected to stack wide over tall at 30x60, with red at y 10 and blue at y 40.
        assertEquals("Could not merge the images.", getTextOfLatestToast());
        pick(home, 2, 1, 0);
        assertOpened(30, 60, 15, 10, 10, 40);
    }

    @Test
    public void okWithNothingPickedLeavesHomeAsItWas() throws Exception {
        for (int i = 0; i < 3; i++) {
            media.add(Phone.image("DCIM/" + i + ".png", 10, 10, RED), now);
        }
        pick(Phone.launch(true));
        // With nothing picked, the folder must hold no saved image.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Pictures/ChatScreenshot").list().length);
    }

    /** A screenshot added to the media store, as the service sees it: the roll's screen for it. */
    private ControlActivity screenshot(int number, int width, int height, int color) throws Exception {
        // The path lies under the screenshots folder and is dated now, so the service is expected
        // to open ControlActivity with it.
        String path = Phone.image("Pictures/Screenshots/Screenshot_" + number + ".png", width, height, color);
        media.add(path, now);
        Intent control = Phone.nextStarted();
        assertEquals(path, control.getStringExtra("path"));
        return (ControlActivity) Phone.open(control);
    }

    @Test
    public void rollIsStitchedInTheChosenDirection() throws Exception {
        HomeActivity home = Phone.launch(true);
        Phone.runStartedService();
        ControlActivity first = screenshot(1, 30, 20, RED);
        first.findViewById(R.id.btn_add).performClick();
        assertTrue(first.isFinishing());
        assertEquals(1, G.bitmaps.size());
        screenshot(2, 20, 40, BLUE).findViewById(R.id.btn_done).performClick();
        assertOpened(30, 60, 15, 10, 10, 40);

        // The first roll stacked red 30x20 over blue 20x40 at 30x60. After the flip, red spans x 0
        // to 30 and blue x 30 to 50, giving 50x40.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.mnu_mergeDirection, 0);
        screenshot(3, 30, 20, RED).findViewById(R.id.btn_add).performClick();
        screenshot(4, 20, 40, BLUE).findViewById(R.id.btn_done).performClick();
        assertOpened(50, 40, 15, 10, 40, 30);
    }

    @Test
    public void staleOrOtherImagesOpenNothing() throws Exception {
        Phone.launch(true);
        Phone.runStartedService();
        media.add(Phone.image("DCIM/photo.png", 10, 10, RED), now);
        media.add(Phone.image("Pictures/Screenshots/Screenshot_old.png", 10, 10, RED), now - 60);
        media.add(Phone.image("Pictures/Screenshots/Screenshot_5.jpg", 10, 10, RED), now);
        // One image is outside the screenshots folder, one is a minute old and one has a .jpg
        // name. None of them is expected to open an activity.
        assertNull(Phone.nextStarted());
    }
}

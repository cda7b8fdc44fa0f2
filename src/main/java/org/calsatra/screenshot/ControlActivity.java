/*
 * Decodes the file named by the "path" extra, previews it, and lets the user append it to the roll
 * in G.bitmaps. Add only appends and closes, so the roll can grow over several screenshots. Done
 * also appends, then finishRoll sizes a canvas for every part, draws the parts end to end, saves a
 * JPEG and opens it in a viewer. The roll lives in G between these activity instances. It is
 * cleared after a stitch is saved and opened, or after an IOException.
 */
package org.calsatra.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Opened by getScreenshotService for each new screenshot at extra "path": adds it to the roll in
 * G.bitmaps, or adds it and stitches the roll into one JPEG in Pictures/ChatScreenshot.
 */
public class ControlActivity extends AppCompatActivity {

    /**
     * The bitmap is decoded once in onCreate. Both button listeners add this same bitmap.
     */
    Bitmap screenshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);

        screenshot = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        ((ImageView) findViewById(R.id.iv_screenshot)).setImageBitmap(screenshot);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.bitmaps.add(screenshot);
                finish();
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.bitmaps.add(screenshot);
                try {
                    finishRoll();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ControlActivity.this, "Could not merge the images.", Toast.LENGTH_SHORT).show();
                    // Clearing here drops the parts already added, so the next screenshot starts a
                    // fresh roll instead of retrying the failed one.
                    G.bitmaps.clear();
                }
                finish();
            }
        });
    }

    /**
     * Stitches G.bitmaps in their order: side by side when IS_DOWNWARD_DIRECTION is set (left to
     * right, as the home menu tells), else stacked up to down. Then opens the JPEG and empties
     * the roll.
     */
    void finishRoll() throws IOException {
        boolean leftToRight = PreferencesHelper.readFromPreferences(G.context, "IS_DOWNWARD_DIRECTION", false);
        // This first pass sizes the result. Side by side, the widths add and the height is the
        // tallest part; stacked, the heights add and the width is the widest. Example: parts of
        // 30x20 then 20x40 give 50x40 side by side and 30x60 stacked.
        int width = 0;
        int height = 0;
        for (Bitmap part : G.bitmaps) {
            width = leftToRight ? width + part.getWidth() : Math.max(width, part.getWidth());
            height = leftToRight ? Math.max(height, part.getHeight()) : height + part.getHeight();
        }
        Bitmap roll = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roll);
        // offset is where the next part starts along the joining axis. Stacked, the 30x20 part is
        // drawn at y 0 and the 20x40 part at y 20. Area that a narrower part leaves uncovered is
        // not drawn on.
        int offset = 0;
        for (Bitmap part : G.bitmaps) {
            canvas.drawBitmap(part, leftToRight ? offset : 0, leftToRight ? 0 : offset, null);
            offset += leftToRight ? part.getWidth() : part.getHeight();
        }

        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + "ChatScreenshot");
        folder.mkdirs();
        File imageFile = new File(folder, DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()) + ".jpg");
        FileOutputStream fos = new FileOutputStream(imageFile);
        roll.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
        startActivity(intent);
        G.bitmaps.clear();
    }
}

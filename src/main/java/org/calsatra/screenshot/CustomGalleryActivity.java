/*
 * Reads every image path from the media store, newest first by date added, into images. The grid
 * shows them as cropped tiles 200 pixels high, loaded by the image loader. images is filled once
 * in onCreate. picked holds the same CustomGallery objects, in the order taps picked them. Each
 * tap toggles an item in picked and redraws the grid so getView can frame it; OK copies picked's
 * paths into the result.
 */
package org.calsatra.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Answers luminous.ACTION_MULTIPLE_PICK: lists the device's images, a tap picks or unpicks one, and
 * OK returns the picked paths as "all_path" in the order they were picked.
 */
public class CustomGalleryActivity extends AppCompatActivity {

    final ArrayList<CustomGallery> images = new ArrayList<>();
    /**
     * contains and remove compare by identity, since CustomGallery does not override equals, so
     * two rows with the same path are picked separately.
     */
    final ArrayList<CustomGallery> picked = new ArrayList<>();
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        imageLoader = Utils.initImageLoader(getApplicationContext());

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The null check covers a query that returns no cursor. Only the DATA column was
        // requested, so it is column 0.
        while (cursor != null && cursor.moveToNext()) {
            CustomGallery item = new CustomGallery();
            item.sdcardPath = cursor.getString(0);
            images.add(item);
        }
        if (cursor != null) {
            cursor.close();
        }

        final ArrayAdapter<CustomGallery> adapter = new ArrayAdapter<CustomGallery>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The grid passes back a recycled tile as convertView. The tile is built only when
                // that is null, and its frame and image are set again for every position.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setPadding(8, 8, 8, 8);
                }
                // A picked image is framed in blue.
                imageView.setBackgroundColor(picked.contains(getItem(position)) ? Color.BLUE : Color.TRANSPARENT);
                if (imageLoader != null) {
                    imageLoader.displayImage("file://" + getItem(position).sdcardPath, imageView);
                }
                return imageView;
            }
        };

        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomGallery item = images.get(position);
                // remove returns false when the item was not picked, so one call both unpicks and
                // decides to pick. A re-picked item goes to the end: taps on 0, 1, 2, 1 leave 0
                // then 2.
                if (!picked.remove(item)) {
                    picked.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing picked no result is set, so the caller gets the default cancelled
                // result and no paths.
                if (!picked.isEmpty()) {
                    String[] all_path = new String[picked.size()];
                    for (int i = 0; i < all_path.length; i++) {
                        all_path[i] = picked.get(i).sdcardPath;
                    }
                    setResult(Activity.RESULT_OK, new Intent().putExtra("all_path", all_path));
                }
                finish();
            }
        });
    }
}

/*
 * Lists the files of the screenshot folder under external storage and hands them to an
 * ImagesAdapter, which a vertical RecyclerView shows one row per file.
 */
package org.calsatra.screenshot;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;

import org.calsatra.screenshot.screenshots.ImagesAdapter;

/**
 * The album: the saved images of Pictures/ChatScreenshot, one to a row at full width.
 */
public class AlbumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + "ChatScreenshot");
        // mkdirs creates the folder on first open. listFiles returns null when the path is not a
        // directory, as when a plain file sits there, or on an I/O error; null becomes an empty
        // list, so the album shows nothing.
        folder.mkdirs();
        File[] files = folder.listFiles();
        ImagesAdapter adapter = new ImagesAdapter();
        adapter.setNames(Arrays.asList(files == null ? new File[0] : files));

        RecyclerView albumRecyclerView = (RecyclerView) findViewById(R.id.albumRecyclerView);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        albumRecyclerView.setAdapter(adapter);
    }
}

/*
 * Runs the app's home screen. On API 23 and up it first asks for external storage write access,
 * then lists saved images from the Pictures/ChatScreenshot folder in a grid, and wires buttons
 * that open other screens, the store page, a share sheet and a multi-image picker. Paths returned
 * by the picker are decoded into G.bitmaps, which mergeBitmaps stacks top to bottom into one JPEG
 * in the same folder. openScreenshot then shows that JPEG in an image viewer and empties the list.
 * The options menu stops the service started in onCreate and toggles a boolean flag stored through
 * PreferencesHelper.
 */
package org.calsatra.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.calsatra.screenshot.screenshots.ImagesAdapter;

public class HomeActivity extends AppCompatActivity {

    RecyclerView imagesRecyclerView;
    /**
     * Request code passed to requestPermissions in getPerm and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 15;
    Button weburl;
    Button capture;
    Button btnGalleryPickMul;
    /**
     * Paths from the most recent multi-pick result; each OK result overwrites it.
     */
    String[] all_path;
    /**
     * Last bitmap decoded in onActivityResult; mergeBitmaps declares its own local of the same
     * name for the combined image.
     */
    Bitmap bitmap;
    /**
     * File of the most recent merged JPEG, set in mergeBitmaps.
     */
    File imageFile;
    Button btn_album;
    Button btn_rate;
    Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        imagesRecyclerView = (RecyclerView) findViewById(R.id.imagesRecyclerView);
        weburl = (Button) findViewById(R.id.weburl);
        capture = (Button) findViewById(R.id.capture);
        btnGalleryPickMul = (Button) findViewById(R.id.btnGalleryPickMul);
        btn_album = (Button) findViewById(R.id.btn_album);
        btn_rate = (Button) findViewById(R.id.btn_rate);
        btn_share = (Button) findViewById(R.id.btn_share);
        // getPerm must run after the views are bound, because it may call showImages at once, and
        // showImages uses imagesRecyclerView.
        getPerm();
        //Start Service

        startService(G.intent);

        // The capture button only shows a notice and closes this screen; nothing is captured here.
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HomeActivity.this, "Service Started \n You can take screenshots now.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });


        weburl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// instant full screen ads
                // The full-screen ad is requested only when Utility reports a network; the notice
                // and the WebActivity launch below happen either way.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    Utility.fullScreenAd(getApplicationContext());
                }


                Toast.makeText(HomeActivity.this, "Service Started \n You can take screenshots now.", Toast.LENGTH_LONG).show();
                Intent launch = new Intent(HomeActivity.this, WebActivity.class);
                startActivity(launch);
            }
        });

        btnGalleryPickMul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// instant full screen ads
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    Utility.fullScreenAd(getApplicationContext());
                }

                // The result arrives in onActivityResult under request code 200, with the chosen
                // paths in the "all_path" string-array extra.
                Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(intent, 200);
            }
        });

        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent launch = new Intent(HomeActivity.this, AlbumActivity.class);
                startActivity(launch);

            }
        });

        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the store listing link from this app's own package id, so it follows the
                // package name without edits.
                Intent in = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(in);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String shareText = "Hey Check Out Best "+getString(R.string.app_name)+" App ";

                // For a package named x.y, the shared text ends in details?id=x.y.
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + HomeActivity.this.getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                // createChooser shows the app picker on every share, even if the user has set a
                // default app for this action.
                startActivity(Intent.createChooser(i, "Choose one"));
            }
        });

        final RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);

        // The banner is requested only when a network is reported; otherwise rl_ads stays empty.
        if (Utility.isNetworkAvailable(getApplicationContext())) {

            Utility.bannerAds(getApplicationContext(), rl_ads);
        }

    }

    /**
     * Lists the ChatScreenshot folder in a two-column grid. The folder is created first so it
     * exists before listing; if it still can't be listed, the grid is left empty.
     */
    private void showImages() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "ChatScreenshot" + File.separator);
        folder.mkdirs();
        File allFiles[] = folder.listFiles();
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ImagesAdapter adapter = new ImagesAdapter();
        adapter.setNames(Arrays.asList(allFiles == null ? new File[0] : allFiles));

        imagesRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 matches the picker started by btnGalleryPickMul; a cancelled pick
        // returns a code other than RESULT_OK and is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            // The loop below iterates this array directly, so an OK result is expected to carry
            // the "all_path" extra.
            all_path = data.getStringArrayExtra("all_path");

            ArrayList<CustomGallery> dataT = new ArrayList<>();

            for (String path : all_path) {

                CustomGallery item = new CustomGallery();
                item.sdcardPath = path;

                // Decodes at full size with no sampling; each bitmap stays in memory in G.bitmaps
                // until the merge ends.
                bitmap = BitmapFactory.decodeFile(path);

                // A path that doesn't decode, such as a missing file, is left out of the merge.
                if (bitmap == null) {
                    continue;
                }
                dataT.add(item);
                // Bitmaps are appended in pick order, and that order becomes the top-to-bottom
                // order in the merged image.
                G.bitmaps.add(bitmap);

            }

            // Both outcomes leave G.bitmaps empty. On success openScreenshot clears it after
            // launching the viewer. On a caught failure the catch clears it, so the next pick
            // starts fresh.
            try {
                mergeBitmaps();
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: no picked path decoded, so there is nothing to merge.
                e.printStackTrace();
                Toast.makeText(this, "Could not merge the images.", Toast.LENGTH_SHORT).show();
                G.bitmaps.clear();
            }
        }

    }

    /**
     * Draws every bitmap in G.bitmaps left-aligned, top to bottom, onto a canvas as wide as the
     * widest and as tall as all heights summed. It writes the result as a quality-100 JPEG named
     * by the current time, then opens it. Example: 720x1280 then 1080x600 gives 1080x1880, with
     * the second drawn from y=1280. The 360-pixel strip to the right of the first keeps the new
     * bitmap's initial pixels.
     */
    public void mergeBitmaps() throws IOException {
        int whole_height = 0;
        int max_width = 0;

        // The timestamp names the file, so two merges within the same second write to the same
        // path. "kk" is the hour of the day, 00-23, on every API level.
        String timeStamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
        // Same folder that showImages lists, so a new merge shows up there the next time the grid
        // is built.
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "ChatScreenshot" + File.separator;

        final String myPath = folderPath + timeStamp + ".jpg";

        File destinationFile = new File(folderPath);
        // mkdir creates only the last path level, unlike the mkdirs call in showImages.
        if (!destinationFile.exists()) {
            destinationFile.mkdir();
        }
        for (int i = 0; i <= G.bitmaps.size() - 1; i++) {
            if (G.bitmaps.get(i).getWidth() > max_width) {
                max_width = G.bitmaps.get(i).getWidth();
            }
            whole_height += G.bitmaps.get(i).getHeight();
        }
        // A width or height of zero, as when G.bitmaps is empty, makes createBitmap throw
        // IllegalArgumentException. ARGB_8888 takes 4 bytes per pixel, so the 1080x1880 example
        // needs about 8.1 MB.
        Bitmap bitmap = Bitmap.createBitmap(max_width, whole_height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(bitmap);
        int topAfter = 0;
        // Each bitmap is drawn at x=0 and at the running sum of the earlier heights, so images
        // never overlap.
        for (int i = 0; i <= G.bitmaps.size() - 1; i++) {

            comboImage.drawBitmap(G.bitmaps.get(i), 0f, topAfter, null);

            topAfter += G.bitmaps.get(i).getHeight();
        }
        imageFile = new File(myPath);

        // createNewFile returns false rather than failing when the file already exists, and
        // FileOutputStream then overwrites it.
        imageFile.createNewFile();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
        }
        // 100 is the highest JPEG quality setting; JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        // The viewer is launched only after the stream is closed, so it reads the complete file.
        openScreenshot(imageFile);
    }

    /**
     * Hands the file, as a file Uri, to any app that views images, in a new task. It then clears
     * G.bitmaps so the next merge starts from an empty list.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
        G.bitmaps.clear();
    }

    /**
     * Below API 23 storage access comes from the manifest, so nothing is asked and the grid is
     * shown at once. On newer versions the grid is shown at once if access is held, or else after
     * onRequestPermissionsResult grants it.
     */
    private void getPerm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showImages();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(G.context, "Allow to continue.", Toast.LENGTH_LONG).show();

                if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }

            } else {
                showImages();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Uses the same G.intent that onCreate passed to startService, then closes this screen.
        MenuItem mnu_stopService = menu.findItem(R.id.mnu_stopService);
        mnu_stopService.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                stopService(G.intent);
                Toast.makeText(HomeActivity.this, "Service Stopped.", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });

        final MenuItem mnu_mergeDirection = menu.findItem(R.id.mnu_mergeDirection);

        // A forward arrow shows when the stored flag is true; a downward arrow shows when it is
        // false or was never set, since reads default to false.
        if(PreferencesHelper.readFromPreferences(G.context,"IS_DOWNWARD_DIRECTION",false)){
            mnu_mergeDirection.setIcon(R.drawable.ic_arrow_forward_white_24dp);
        }else{
            mnu_mergeDirection.setIcon(R.drawable.ic_arrow_downward_white_24dp);

        }

        mnu_mergeDirection.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Writes the negation of the stored flag, then reads it back for the notice and
                // the icon. apply updates the in-memory value at once, so the reread already sees
                // the new value.
                PreferencesHelper.saveToPreferences(G.context,"IS_DOWNWARD_DIRECTION",!PreferencesHelper.readFromPreferences(G.context,"IS_DOWNWARD_DIRECTION" ,false));
                Toast.makeText(HomeActivity.this, "Role build direction has changed to "+ (PreferencesHelper.readFromPreferences(G.context,"IS_DOWNWARD_DIRECTION",false)?"left to right":"up to down"), Toast.LENGTH_SHORT).show();

                if(PreferencesHelper.readFromPreferences(G.context,"IS_DOWNWARD_DIRECTION",false)){
                    mnu_mergeDirection.setIcon(R.drawable.ic_arrow_forward_white_24dp);
                }else{
                    mnu_mergeDirection.setIcon(R.drawable.ic_arrow_downward_white_24dp);

                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the storage request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImages();
                } else {


                    // When access is denied or the request is cancelled, the home screen closes
                    // instead of showing the grid.
                    finish();

                }
                return;
            }
        }
    }
}

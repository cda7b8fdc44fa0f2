/*
 * Plays the phone's part for Robolectric tests. It opens activities by resolving intents through
 * the package manager, so the manifest picks the class, and launches home with storage access
 * granted or not. It also runs the service that home started, writes one-colour image files under
 * external storage, and provides a media-store provider. Tests chain launch, nextStarted and open
 * to follow each intent that was started.
 */
package org.calsatra.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric as the phone: opens the activity that an intent resolves to, as the system does,
 * runs the service that home starts, and serves a media store of image files.
 */
public class Phone {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent nextStarted() {
        // Pops the next intent passed to startActivity, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The manifest's intent filters decide the activity class, as the system would. A copy of
        // the intent is built into the activity, and setup runs the activity through to resumed.
        String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup().get();
    }

    /** The launcher's tap on the app's icon, with storage access held or not. */
    public static HomeActivity launch(boolean storageGranted) throws ClassNotFoundException {
        // The grant comes before open so that home's permission check sees it.
        if (storageGranted) {
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return (HomeActivity) open(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()));
    }

    public static ServiceController<getScreenshotService> runStartedService() {
        // Builds the service from the intent that home passed to startService, then creates it and
        // delivers start id 1.
        return Robolectric.buildService(getScreenshotService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Writes a PNG of one colour under external storage and returns its path. */
    public static String image(String name, int width, int height, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Parent folders are made first. The content is always PNG, so files with a .jpg name
        // still hold PNG data.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The media store's images, newest first; add sends the change notice for the new row. */
    public static class MediaProvider extends ContentProvider {
        /**
         * _ID is the row's index, so each id matches its position in rows.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{Media.DATA, Media.DATE_ADDED, Media._ID});

        public static MediaProvider register() {
            // "media" is the authority of MediaStore's content URIs, so the app's queries on those
            // URIs reach this provider.
            return Robolectric.setupContentProvider(MediaProvider.class, "media");
        }

        public void add(String path, long dateAdded) {
            rows.addRow(new Object[]{path, dateAdded, rows.getCount()});
            // The notice goes to the URI of the new row, whose id is the count minus one after the
            // add.
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rows.getCount() - 1), null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(rows.getColumnNames());
            // Walks from the last row back until moveToPosition fails at -1, so rows come out
            // newest-added first; projection, selection and sort order are ignored. The base URI
            // returns every row, an id URI only the row at that index: with three rows, .../1
            // returns one row.
            for (int i = rows.getCount() - 1; rows.moveToPosition(i); i--) {
                if (uri.equals(Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i) {
                    cursor.addRow(new Object[]{rows.getString(0), rows.getLong(1), i});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

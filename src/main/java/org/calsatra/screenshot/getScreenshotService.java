/*
 * Watches the external images table in MediaStore while showing an ongoing notification. On each
 * change it queries the changed Uri newest first and checks the first row. If that row's path
 * contains "screenshot" in any case, was added within 10 seconds of now and ends in ".png", it
 * starts ControlActivity with the path in the "path" extra. onStartCommand re-posts the
 * notification and re-registers the observer. onDestroy cancels notifications, unregisters the
 * observer and kills the process.
 */
package org.calsatra.screenshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

public class getScreenshotService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service runs only through startService and onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Taken from G.context in the constructor, so G.context must be set before the system creates
     * this service.
     */
    final ContentResolver contentResolver;
    /**
     * Largest gap, in seconds, between a row's DATE_ADDED and now for the row to count as a new
     * screenshot.
     */
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;
    /**
     * Newest rows come first, so moveToFirst in onChange lands on the latest image under the
     * notified Uri.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private static final String EXTERNAL_CONTENT_URI_MATCHER =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME, // 0
            MediaStore.Images.Media.DATA,         // 1
            MediaStore.Images.Media.DATE_ADDED,   // 2
    };
    FileObserver fileObserver;
    Notification myNotification;
    NotificationManager manager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        setNotify();

        // Each start command registers again, so the earlier registration is removed first.
        contentResolver.unregisterContentObserver(contentObserver);
        contentResolver.
                registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

        // The base implementation returns a sticky mode, so the system may restart the service
        // after killing it.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * With a null Handler, onChange runs on whichever thread delivers the notification rather than
     * being posted to a looper.
     */
    final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("SCREEN", "onChange: " + selfChange + ", " + uri.toString());
            Cursor cursor = null;
            try {
                cursor = getScreenshotService.this.contentResolver.query(
                        uri, PROJECTION, null, null, SORT_ORDER);
                if (cursor != null && cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.d("SCREEN", "path : " + filePath + ", " + uri.toString());
                    long dateAdded = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // DATE_ADDED is in seconds, so now is converted from milliseconds. Example:
                    // with now at 1000, a row added at 995 gives a gap of 5 and passes, while one
                    // added at 985 gives 15 and is skipped.
                    long currentTime = System.currentTimeMillis() / 1000;
                    Log.d("SCREEN", "path: " + filePath + ", dateAdded: " +
                            dateAdded + ", currentTime: " + currentTime);
                    // only react to fresh screenshot images
                    if (filePath.toLowerCase().contains("screenshot") && Math.abs(currentTime - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS) {

                        Log.i("MATCHSCREENSHOT", filePath);
                        // This test is case-sensitive, so a path ending in ".PNG" does not open
                        // ControlActivity even though the "screenshot" test ignores case.
                        if (filePath.endsWith(".png")) {
                            Log.i("Tag", filePath);

                            Intent intent = new Intent(getScreenshotService.this, ControlActivity.class);
                            // NEW_TASK is required when starting an activity from a non-activity
                            // context such as this service.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("path", filePath);
                            startActivity(intent);
                        }
                    }
                }
                // The cursor is closed on the normal path and in both catch blocks. Any Throwable
                // is swallowed after closing, so one bad change does not stop the observer.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("SCREEN", "open cursor fail \n" + e.getMessage());
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
            }

            super.onChange(selfChange, uri);
        }
    };

    public getScreenshotService() {
        super();
        this.contentResolver = G.context.getContentResolver();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setNotify() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Tapping the notification opens HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, new Intent(
                getApplicationContext(), HomeActivity.class), 0);

        Notification.Builder builder = new Notification.Builder(
                this);
        builder.setAutoCancel(false);
        builder.setTicker(getString(R.string.service_enabled));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.service_enabled));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(contentIntent);
        // An ongoing notification cannot be swiped away. Because setNotify runs on every start
        // command, reusing id 11 replaces the earlier notification instead of adding another.
        builder.setOngoing(true);
        builder.setSubText(getString(R.string.do_screenshot));
        builder.setNumber(100);
        builder.build();
        myNotification = builder.getNotification();
        manager.notify(11, myNotification);

    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removes every notification this app has posted, including id 11.
        manager.cancelAll();

        contentResolver.
                unregisterContentObserver(contentObserver);

        stopForeground(true);
        // Ends the whole app process right after cleanup, so all in-memory state of every
        // component in it is lost.
        Process.killProcess(Process.myPid());
    }


}

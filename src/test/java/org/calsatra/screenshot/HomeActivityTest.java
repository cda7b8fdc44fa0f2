/*
 * Drives HomeActivity through the Phone helpers as a user would: launching with or without storage
 * access, its buttons, its options menu, and the service it starts. Each test reads Robolectric's
 * shadows to check what reached the system: toasts, started or stopped intents, the notification,
 * the count of content observers, stored preferences and counts of interstitials.
 */
package org.calsatra.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import ads.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final String STARTED = "Service Started \n You can take screenshots now.";

    /**
     * Counts the observers registered on the external images URI. The service is expected to hold
     * exactly one while it runs and none after it is destroyed.
     */
    private static int observers(Context context) {
        return shadowOf(context.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
    }

    private static int shownImages(Object list) {
        // Running the queued main-thread work lets the RecyclerView lay out and bind its rows
        // first. Only children with a drawable are counted.
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            shown += ((ImageView) ((ViewGroup) list).getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void launcherStartsHomeAndItsService() throws Exception {
        HomeActivity home = Phone.launch(true);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.imagesRecyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // A second start command, as when home opens again, keeps one observer.
        Phone.runStartedService().startCommand(0, 2);
        // Notification id 11 is the one the service is expected to post. Sending its content
        // intent must bring home back.
        Notification notification = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("Chat Screenshot", shadowOf(notification).getContentTitle());
        assertEquals(1, observers(home));
        notification.contentIntent.send();
        assertEquals(HomeActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void storageIsAskedForAndDenialClosesHome() throws Exception {
        HomeActivity home = Phone.launch(false);
        // Without the grant, home shows a toast and requests storage with its own request code.
        assertEquals("Allow to continue.", getTextOfLatestToast());
        assertEquals(HomeActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. A grant fills the grid, which is
        // empty here since no images are saved, and keeps home open. A denial finishes home.
        home.onRequestPermissionsResult(HomeActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, STORAGE, new int[]{0});
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.imagesRecyclerView)).getAdapter().getItemCount());
        assertFalse(home.isFinishing());
        home.onRequestPermissionsResult(HomeActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, STORAGE, new int[]{-1});
        assertTrue(home.isFinishing());
    }

    @Test
    public void captureClosesHomeAndLeavesTheService() throws Exception {
        HomeActivity home = Phone.launch(true);
        home.findViewById(R.id.capture).performClick();
        assertEquals(STARTED, getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // Capture must leave the service running, so no stop intent is expected.
        assertNull(shadowOf(Phone.app()).getNextStoppedService());
    }

    @Test
    public void directionMenuFlipsTheStoredDirection() throws Exception {
        HomeActivity home = Phone.launch(true);
        Menu menu = shadowOf(home).getOptionsMenu();
        // The icon shows the current direction: downward before the flip, forward after it. The
        // flip stores true under IS_DOWNWARD_DIRECTION, and a second flip reports up to down
        // again.
        assertEquals(R.drawable.ic_arrow_downward_white_24dp, shadowOf(menu.findItem(R.id.mnu_mergeDirection).getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.mnu_mergeDirection, 0);
        assertTrue(PreferencesHelper.readFromPreferences(home, "IS_DOWNWARD_DIRECTION", false));
        assertEquals("Role build direction has changed to left to right", getTextOfLatestToast());
        assertEquals(R.drawable.ic_arrow_forward_white_24dp, shadowOf(menu.findItem(R.id.mnu_mergeDirection).getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.mnu_mergeDirection, 0);
        assertEquals("Role build direction has changed to up to down", getTextOfLatestToast());
    }

    @Test
    public void stopServiceMenuEndsTheService() throws Exception {
        HomeActivity home = Phone.launch(true);
        ServiceController<getScreenshotService> service = Phone.runStartedService();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.mnu_stopService, 0);
        assertEquals("Service Stopped.", getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // Stopping is expected to send the same intent that started the service. Destroying the
        // service must remove its notification and its observer, and the process is expected to be
        // killed.
        assertEquals(G.intent, shadowOf(Phone.app()).getNextStoppedService());
        service.destroy();
        assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, observers(home));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rateAndShare() throws Exception {
        HomeActivity home = Phone.launch(true);
        String page = "play.google.com/store/apps/details?id=org.calsatra.screenshot";
        home.findViewById(R.id.btn_rate).performClick();
        Intent rate = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://" + page, rate.getDataString());
        home.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, and the share intent is its EXTRA_INTENT. Rate links
        // to an http page, share to an https one.
        Intent share = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey Check Out Best Chat Screenshot App https://" + page, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adsShowOnlyWithANetwork() throws Exception {
        // The counter is read first and compared as an offset, so interstitials counted elsewhere
        // do not matter.
        int shown = AdStandIn.interstitialsShown;
        HomeActivity home = Phone.launch(true);
        assertEquals("Ad", ((TextView) ((ViewGroup) home.findViewById(R.id.rl_ads)).getChildAt(0)).getText());
        home.findViewById(R.id.weburl).performClick();
        home.findViewById(R.id.btnGalleryPickMul).performClick();
        // With a network, the banner puts one child in rl_ads, and the web and pick buttons each
        // show one interstitial.
        assertEquals(shown + 2, AdStandIn.interstitialsShown);

        // With no active network, the relaunched home gets no banner and the web button adds no
        // interstitial.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = Phone.launch(true);
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.rl_ads)).getChildCount());
        home.findViewById(R.id.weburl).performClick();
        assertEquals(shown + 2, AdStandIn.interstitialsShown);
    }

    @Test
    public void webPageLoadsEachTypedAddress() throws Exception {
        // The web button also starts the service, hence the same toast, and the intent it starts
        // opens WebActivity.
        Phone.launch(true).findViewById(R.id.weburl).performClick();
        assertEquals(STARTED, getTextOfLatestToast());
        WebActivity web = (WebActivity) Phone.open(Phone.nextStarted());
        WebView page = (WebView) web.findViewById(R.id.webView);
        ((EditText) web.findViewById(R.id.et_url)).setText("example.com");
        web.findViewById(R.id.btn_go).performClick();
        assertEquals("http://example.com", shadowOf(page).getLastLoadedUrl());
        ((EditText) web.findViewById(R.id.et_url)).setText("https://example.org/a");
        web.findViewById(R.id.btn_go).performClick();
        assertEquals("https://example.org/a", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void savedImagesShowInTheGridAndTheAlbum() throws Exception {
        // A file where the folder goes can't be listed; the first round shows nothing, then deletes it.
        File unlistable = new File(Phone.image("Pictures/ChatScreenshot", 1, 1, 0));
        // images is 0 in the first round and 2 in the second. Between them the folder gets a
        // 40x300 red and a 300x40 blue image, which both the grid and the album must show; the
        // second round rewrites the same two files.
        for (int images = 0; images <= 2; images += 2) {
            HomeActivity home = Phone.launch(true);
            assertEquals(images, shownImages(home.findViewById(R.id.imagesRecyclerView)));
            home.findViewById(R.id.btn_album).performClick();
            assertEquals(images, shownImages(Phone.open(Phone.nextStarted()).findViewById(R.id.albumRecyclerView)));
            unlistable.delete();
            Phone.image("Pictures/ChatScreenshot/a.jpg", 40, 300, 0xFFFF0000);
            Phone.image("Pictures/ChatScreenshot/b.jpg", 300, 40, 0xFF0000FF);
        }
    }
}

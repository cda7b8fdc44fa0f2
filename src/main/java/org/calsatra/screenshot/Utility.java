/*
 * Static helpers. One tells whether an active network is connected; the other two pass a context,
 * plus a layout for the banner, on to AdStandIn.
 */
package org.calsatra.screenshot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import ads.AdStandIn;

public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void fullScreenAd(Context context) {
        AdStandIn.showInterstitial(context);
    }

    public static void bannerAds(Context context, RelativeLayout layout) {
        AdStandIn.showBanner(context, layout);
    }
}

package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network, which is outside code and not rebuilt here: the banner is a plain
 * labelled strip, and the full-screen ad is only counted, it opens no screen.
 */
public class AdStandIn {

    public static int interstitialsShown;

    public static void showInterstitial(Context context) {
        interstitialsShown++;
    }

    public static void showBanner(Context context, ViewGroup container) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.YELLOW);
        container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, 60);
    }
}

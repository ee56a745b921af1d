/*
 * Gates every ad the app shows on two conditions: a per-screen static flag and a purchase flag
 * kept in the private "ads" SharedPreferences. showBannerAd and showInterstitialAd read the
 * purchase flag on each call, so setInAppPurchage takes effect the next time a screen asks for an
 * ad. The per-screen flags are public mutable statics, all initialised to true and shared across
 * the process.
 */
package com.elvania.flipvideo.firebase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Which screen shows which ad, and whether ads are removed by the in-app purchase.
 */
public class AdsFlag {
    public static boolean videoFolder_activity_banner = true;
    public static boolean videoFolder_activity_interstitial = true;
    public static boolean videoinputlist_activity_banner = true;
    public static boolean videoinputlist_activity_interstitial = true;
    public static boolean editVideo_activity_banner = true;
    public static boolean editVideo_activity_interstitial = true;
    public static boolean progress_activity_banner = true;
    public static boolean progress_activity_interstitial = true;

    private static final String PREFERENCES = "ads";
    private static final String IN_APP_PURCHAGE = "inAppPurchage";

    public static boolean getInAppPurchage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(IN_APP_PURCHAGE, false);
    }

    public static void setInAppPurchage(Context context, boolean purchased) {
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // at once, so a following getInAppPurchage in the same process already sees it.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(IN_APP_PURCHAGE, purchased).apply();
    }

    public static void showBannerAd(Activity activity, boolean flag, AdView adView) {
        if (flag && !getInAppPurchage(activity)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // GONE also releases the banner's layout space when ads are off or removed.
            adView.setVisibility(View.GONE);
        }
    }

    public static void showInterstitialAd(Activity activity, boolean flag) {
        if (!flag || getInAppPurchage(activity))
            return;
        // A new ad object is made on each call and is shown from onAdLoaded, so it appears only
        // once loading completes.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

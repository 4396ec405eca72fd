/*
 * Creates one AdView per call, sizes it from a numeric code, appends it to the held layout, and
 * requests an ad flagged for the configured test devices.
 */
package com.elberen.kfs.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner into a layout, as PlayGame does for its own banners.
 */
public class AdBannerLoader {
    private Activity activity;
    private LinearLayout layout;

    public AdBannerLoader(Activity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    /**
     * Size 1 is the bar banner (AdSize.BANNER), any other the box (AdSize.MEDIUM_RECTANGLE).
     */
    public void loadBanner(int size) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AppConfig.rewardedAdUnitId);
        adView.setAdSize(size == 1 ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        // The view is added before loading, so it takes its place at the end of the layout even
        // before an ad arrives; each call adds another view.
        layout.addView(adView);
        // The request reads indexes 0 to 2, so testDeviceIds must have at least three entries.
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice(AppConfig.testDeviceIds[0])
                .addTestDevice(AppConfig.testDeviceIds[1])
                .addTestDevice(AppConfig.testDeviceIds[2])
                .build());
    }
}

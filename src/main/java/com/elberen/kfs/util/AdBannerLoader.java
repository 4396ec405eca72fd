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
     * Size 1 is the bar banner (AdSize.m), any other the box (AdSize.k).
     */
    public void loadBanner(int size) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AppConfig.rewardedAdUnitId);
        adView.setAdSize(size == 1 ? AdSize.m : AdSize.k);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder()
                .b(AppConfig.testDeviceIds[0])
                .b(AppConfig.testDeviceIds[1])
                .b(AppConfig.testDeviceIds[2])
                .build());
    }
}

// Stand-in for the Google Mobile Ads entry point: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the SDK's initialisation.
     */
    public static void initialize(Context context) {
    }
}

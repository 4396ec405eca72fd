// Stand-in for the Google Mobile Ads listener: onAdClosed() does nothing here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}

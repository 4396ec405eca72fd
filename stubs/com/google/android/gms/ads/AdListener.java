// Stand-in for the Google Mobile Ads listener: a() is "ad closed" and does nothing here.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }
}

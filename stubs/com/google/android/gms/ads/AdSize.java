// Stand-in for a Google Mobile Ads banner size: k is 300x250, m is 320x50.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize k = new AdSize(300, 250);
    public static final AdSize m = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not rebuilt here: see README.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * A fixed 50dp here; a real smart banner's height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}

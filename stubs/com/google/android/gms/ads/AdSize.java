/* Stand-in for the Google Mobile Ads banner sizes. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Height only; the real BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}

// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** The small AdChoices mark beside a native ad: a plain grey square. */
public class AdChoicesView extends View {
    /**
     * nativeAd and expandable are ignored here, unlike the SDK's.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setBackgroundColor(Color.GRAY);
    }
}

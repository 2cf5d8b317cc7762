// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    /** An ad's image; nothing can be downloaded here, so it is shown as a plain placeholder. */
    public static class Image {
    }

    private final String placementId;
    private final int number;

    NativeAd(String placementId, int number) {
        this.placementId = placementId;
        this.number = number;
    }

    public String getAdTitle() {
        return "Ad " + number + " of " + placementId;
    }

    public String getAdBody() {
        return "Native ad number " + number + " from placement " + placementId + ".";
    }

    public String getAdCallToAction() {
        return "Open ad " + number;
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // The image is ignored; the SDK downloads and shows the real picture.
        imageView.setImageDrawable(new ColorDrawable(Color.rgb(255, 143, 0)));
    }

    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setClickable(true);
        }
    }
}

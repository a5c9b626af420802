// Stand-in for Google Mobile Ads' NativeExpressAdView: no ad network exists here, so the view is
// an empty FrameLayout, loading an ad leaves it empty and its video never plays.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /** No ad is ever served here: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}

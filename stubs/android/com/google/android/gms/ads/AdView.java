// Stand-in for Google Mobile Ads' AdView (banner): no ad network exists here, so the view is an
// empty FrameLayout and loading an ad leaves it empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served here: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}

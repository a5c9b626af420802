// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), a zoomable image view: the app only
// uses it as an ImageView (inflated from XML, given a bitmap or a Glide image), so it is a plain
// ImageView without pinch-zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

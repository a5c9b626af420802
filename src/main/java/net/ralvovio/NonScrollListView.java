/*
 * A ListView that measures itself tall enough to show every row, so it does not scroll on its own.
 */
package net.ralvovio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // AT_MOST with Integer.MAX_VALUE >> 2, the largest size that fits beside the two mode bits,
    // lets the list grow to the full height of its rows.
    int heightSpec = MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightSpec);
    ViewGroup.LayoutParams params = getLayoutParams();
    // The measured height is written into the layout params.
    params.height = getMeasuredHeight();
}
}

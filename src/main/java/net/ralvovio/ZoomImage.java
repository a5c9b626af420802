/*
 * Shows the "image" extra string in a pinch-zoomable PhotoView, loaded by Glide with full disk
 * caching, and closes at once when that extra is absent.
 */
package net.ralvovio;

import android.app.Activity;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

public class ZoomImage extends Activity {

    String image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_img_dlg);
        PhotoView imageView = findViewById(R.id.imgZoom);

        // getExtras is null when no extras were sent, so callers must always pass a bundle.
        Bundle extras = getIntent().getExtras();
        image = extras.getString("image");

        if (image != null) {

            Glide.with(this)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

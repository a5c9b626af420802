/*
 * Shows one image in a zoomable PhotoView, taking the first source present in a fixed order. That
 * order is a Base64 image stored in PreferenceHelper when "hugeString" is true, then an "image"
 * string loaded by Glide, then a Bitmap extra, then a Base64 "decodedString" extra. When none is
 * present, or Base64 decoding throws, the activity finishes.
 */
package net.ralvovio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import net.ralvovio.refresh.utils.PreferenceHelper;

public class ZoomImageActivity extends Activity {

    String image,decodedString;
    boolean hugeString=false;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_image_activity);
        PhotoView imageView = findViewById(R.id.imgZoom);

        Bundle extras = getIntent().getExtras();
        image = extras.getString("image");
        bitmap=getIntent().getParcelableExtra("bitmap");
        decodedString= getIntent().getStringExtra("decodedString");
        hugeString = getIntent().getBooleanExtra("hugeString",false);

        // A large image travels through PreferenceHelper rather than the intent, so the caller
        // stores it first and sets "hugeString"; with the flag false the stored image is ignored.
        if (hugeString && PreferenceHelper.getBase64Image() != null) {
            try {
                byte[] decodedByteArray = Base64.decode(PreferenceHelper.getBase64Image(), Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length));

            } catch (Exception e) {
                finish();
            }

        }
        else if (image != null) {
            Log.d("TAG", "Zoom image path: " + image);

            Glide.with(this)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);

        }
        else if(bitmap!=null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else {
            // If decodeByteArray cannot read the decoded bytes it returns null rather than
            // throwing, so the view stays empty instead of the activity finishing.
            if(decodedString!=null) {
                try {
                    byte[] decodedByteArray = Base64.decode(decodedString, Base64.DEFAULT);
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length));
                }
                catch(Exception e){
                    finish();
                }
            }
           else finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

/*
 * Shows an explanation at the bottom of the screen as a dialog, either as an image or as
 * HTML-formatted text. onCreate takes the text from the arguments, onCreateView decides how to
 * show it, and onActivityCreated shapes the dialog window once it exists.
 */
package net.ralvovio.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.ralvovio.R;
import net.ralvovio.ZoomImageActivity;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.Utils;

/*
 * Description - Shows bottom explanation
 */
public class ExplainationBottomSheet extends DialogFragment {
    private String description;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, otherwise getArguments() is null
        // here; a missing key leaves description null, which onCreateView treats like empty text.
        description = getArguments().getString("explainationText");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view;
        // Theme value "2" picks the night layout; any other value uses the default one.
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            view = inflater.inflate(R.layout.bottom_sheet_explaination_night, container, false);
        } else {
            view = inflater.inflate(R.layout.bottom_sheet_explaination, container, false);
        }

        TextView tvExplanation = view.findViewById(R.id.tvExplainInBottomSheet);
        ImageView ivExplanation = view.findViewById(R.id.ivImageExplanation);

        if (description != null && description.length() > 0) {
            // Text holding the PNG data prefix is shown as an image: it goes through
            // Utils.getConvertedString, is Base64-decoded and turned into a bitmap, and the text
            // view is hidden.
            if (description.contains("data:image/png;base64,")) {
                tvExplanation.setVisibility(View.GONE);
                ivExplanation.setVisibility(View.VISIBLE);

                byte[] imageAsBytes = Base64.decode(Utils.getConvertedString(description), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                ivExplanation.setImageBitmap(bitmap);

                ivExplanation.setOnClickListener(v -> {
                    // decodeByteArray returns null for bytes that are not an image, so a tap then
                    // does nothing instead of opening the zoom screen.
                    if (bitmap != null) {
                        Intent imageIntent = new Intent(getContext(), ZoomImageActivity.class);
                        imageIntent.putExtra("bitmap", bitmap);
                        getContext().startActivity(imageIntent);
                    }
                });
            } else {
                tvExplanation.setVisibility(View.VISIBLE);
                ivExplanation.setVisibility(View.GONE);
                tvExplanation.setText(Utils.fromHTML(description));
            }
        } else {
            // Empty or missing text falls back to the no-content string resource.
            description = getString(R.string.no_content_found);
            tvExplanation.setVisibility(View.VISIBLE);
            tvExplanation.setText(description);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window settings are applied here because the dialog and its window exist only by this
        // point; they pin it to the bottom at full width with a transparent background.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }
}

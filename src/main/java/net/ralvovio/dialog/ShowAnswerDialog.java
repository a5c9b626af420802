/*
 * Shows the result after an answer is submitted, with an optional explanation, share and close
 * actions, and buttons to go to the next question or next level. onCreate reads the result label,
 * explanation, share text and two level numbers from the arguments. onCreateView builds the view
 * and wires every button, passing navigation and ad requests back through Listener. When the
 * eligible level differs from the selected one, it also stores the eligible level on the saved
 * user.
 */
package net.ralvovio.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import net.ralvovio.R;
import net.ralvovio.ZoomImageActivity;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.Utils;

/*
 * Description - shows dialog after submit answer
 */
public class ShowAnswerDialog extends DialogFragment {

    /**
     * Implemented by the host; the explanation and navigation buttons call it only when a listener
     * has been set.
     */
    public interface Listener {
        void nextQuestionClick();
        void nextLevelClick(int currentLevel);
        void showAdInterstetial();
    }

    private Listener listener;
    private String correct;
    private String explain;
    private int eligibility;
    private int selectedLevel;

    /**
     * The click handlers read this field when tapped, so while it is null those taps skip the
     * callback.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private String shareUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        correct = getArguments().getString("isCorrectLabel");
        explain = getArguments().getString("explain");
        shareUrl = getArguments().getString("shareUrl");
        // Bundle.getInt returns 0 for a missing key, so absent level arguments both read as 0 and
        // count as equal below.
        eligibility = getArguments().getInt("eligibility");
        selectedLevel = getArguments().getInt("selectedLevel");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Done here because the dialog window exists only by this point; it gets a transparent
        // background, full width and content height.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView;
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            rootView = inflater.inflate(R.layout.dialog_after_answer_submit_night, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_after_answer_submit, container, false);
        }

        TextView tvAnswer = rootView.findViewById(R.id.correctAnsTxt);
        ImageView shareBtn = rootView.findViewById(R.id.shareBtn);
        ImageView closeBtn = rootView.findViewById(R.id.closeBtn);
        TextView explanationBtn = rootView.findViewById(R.id.explanationBtnB);
        TextView tvExplaination = rootView.findViewById(R.id.tvExplainationView);
        ImageView ivExplaination = rootView.findViewById(R.id.ivExplainationView);
        TextView nextBtn = rootView.findViewById(R.id.nextBtnB);
        TextView nextLevelBtn = rootView.findViewById(R.id.nextLevelBtnB);
        NativeExpressAdView adView = rootView.findViewById(R.id.adView);

        if (PreferenceHelper.showAd()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        tvAnswer.setText(correct);

        closeBtn.setOnClickListener(v -> dismiss());

        if (explain != null && explain.length() > 0) {
            explanationBtn.setVisibility(View.VISIBLE);
        } else {
            explanationBtn.setVisibility(View.GONE);
        }

        // Every tap first asks the host for an interstitial ad, then shows the explanation inline
        // in this dialog.
        explanationBtn.setOnClickListener(v -> {

            if (listener != null) {
                listener.showAdInterstetial();
            }

            if (explain != null && explain.length() > 0) {

                // Image explanations are decoded from Base64 after Utils.getConvertedString and
                // shown on every tap, and a null bitmap makes the zoom tap do nothing. Text
                // explanations instead toggle, so a first tap shows the HTML and a second tap
                // hides it.
                if (explain.contains("data:image/png;base64,")) {

                    byte[] imageAsBytes = Base64.decode(Utils.getConvertedString(explain), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    ivExplaination.setVisibility(View.VISIBLE);
                    tvExplaination.setVisibility(View.GONE);
                    ivExplaination.setImageBitmap(bitmap);

                    ivExplaination.setOnClickListener(v1 -> {
                        if (bitmap != null) {
                            Intent imageIntent = new Intent(getContext(), ZoomImageActivity.class);
                            imageIntent.putExtra("bitmap", bitmap);
                            getContext().startActivity(imageIntent);
                        }
                    });
                } else {
                    ivExplaination.setVisibility(View.GONE);
                    if (tvExplaination.getVisibility() == View.GONE) {
                        tvExplaination.setVisibility(View.VISIBLE);
                        tvExplaination.setText(Utils.fromHTML(explain));
                    } else {
                        tvExplaination.setVisibility(View.GONE);
                    }
                }
            } else {
                // Falls back to a fixed message, which then toggles the same way as text
                // explanations.
                explain = "No content found.";
                ivExplaination.setVisibility(View.GONE);
                if (tvExplaination.getVisibility() == View.GONE) {
                    tvExplaination.setVisibility(View.VISIBLE);
                    tvExplaination.setText(Utils.fromHTML(explain));
                } else {
                    tvExplaination.setVisibility(View.GONE);
                }
            }
        });

        // Comparing the string forms gives the same result as comparing the ints. With eligibility
        // 3 and selectedLevel 2, both buttons show, the second is labelled "Level 3" and "3" is
        // saved as the user's level. With eligibility 2 and selectedLevel 2, only the
        // next-question button shows.
        if (String.valueOf(eligibility).equals(String.valueOf(selectedLevel))) {
            nextBtn.setVisibility(View.VISIBLE);
            nextLevelBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
            nextLevelBtn.setVisibility(View.VISIBLE);

            nextLevelBtn.setText(String.valueOf("Level " + eligibility));

            //update level in storage
            User user = PreferenceHelper.getUser();
            // In that case the level is stored as a string each time this view is built.
            user.setLevel(String.valueOf(eligibility));
            PreferenceHelper.setUser(user);
        }

        shareBtn.setOnClickListener(v -> {
            // Shares shareUrl as plain text through the system chooser, with the app name as
            // subject and chooser title.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "RalvoVio");
            startActivity(Intent.createChooser(sendIntent, "RalvoVio"));
        });

        nextBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.nextQuestionClick();
            }
        });

        nextLevelBtn.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the eligible level, not the selected one, so the host gets the level
                // shown on the button.
                listener.nextLevelClick(eligibility);
            }
        });

        return rootView;
    }
}

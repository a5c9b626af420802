/*
 * Shows the results of a finished test: a correct/total count, a score, the date taken and a
 * scrollable list of every question with its options coloured by outcome. onCreate picks a day or
 * night layout from the stored theme, reads an AnalysisDTO from the intent extra "analysis" or
 * else from PreferenceHelper, binds the views and then calls populateData. populateData fills the
 * summary fields and hands the list from filterData to an AnalysisAdapter. filterData numbers each
 * question and sets its card, text, icon and option resource ids for the current theme, so the
 * adapter gets questions with their colours already chosen.
 */
package net.ralvovio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.ralvovio.refresh.adapter.AnalysisAdapter;
import net.ralvovio.refresh.models.AnalysisDTO;
import net.ralvovio.refresh.models.AnalysisQuestion;
import net.ralvovio.refresh.models.OptionQuestion;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.Utils;

public class AnalysisActivity extends AppCompatActivity {
    /**
     * Holds this activity as the Activity context passed to the adapter.
     */
    private Activity mActivity;
    private RecyclerView rvQuestions;
    private TextView tvHeader, tvTakenOnLabel, tvIQLabel, tvCorrectLabel, tvAnalysisLabel, tvTakenOn, tvIQ, tvCorrect;
    private LinearLayout vgAnalysis, vgHeaderAndList, vgTakenOn, vgIQ, vgCorrect, vgRecyclerView;
    private RelativeLayout vgHeader;
    private ImageView backBtn;

    private AnalysisAdapter analysisAdapter;
    private AnalysisDTO data;
    private NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme value of "1" selects the day layout and any other value selects the night
        // layout; filterData repeats the same check so the list colours match the layout that was
        // set here.
        if (PreferenceHelper.getThemeOfApp().equals("1")) {
            setContentView(R.layout.activity_analysis);
        } else {
            setContentView(R.layout.activity_analysis_night);
        }
        mActivity = this;

        // Data from the intent takes priority; the copy in PreferenceHelper is only a fallback and
        // is cleared in onDestroy once the screen finishes.
        data = (AnalysisDTO) getIntent().getSerializableExtra("analysis");
        if (data == null) {
            data = PreferenceHelper.getAnalysisDTO();
        }
        // finish() does not return from onCreate, so the view lookups below still run with null
        // data; the later null check is what keeps populateData from dereferencing it.
        if (data == null) {
            finish();
        }

        // rvQuestions, backBtn, the three value TextViews and nestedScrollView are used below, so
        // both layouts must define those ids; the other views are only stored.
        tvTakenOn = findViewById(R.id.tvTakenOn);
        backBtn = findViewById(R.id.backBtn);
        tvIQ = findViewById(R.id.tvIQ);
        tvCorrect = findViewById(R.id.tvCorrect);
        rvQuestions = findViewById(R.id.rvQuestions);
        vgAnalysis = findViewById(R.id.vgAnalysisParent);
        vgHeader = findViewById(R.id.vgHeader);
        tvHeader = findViewById(R.id.tvHeader);
        vgHeaderAndList = findViewById(R.id.vgHeaderAndList);
        tvTakenOnLabel = findViewById(R.id.tvTakenOnLabel);
        vgTakenOn = findViewById(R.id.vgTakenOn);
        vgIQ = findViewById(R.id.vgIQ);
        vgCorrect = findViewById(R.id.vgCorrect);
        tvIQLabel = findViewById(R.id.tvIQLabel);
        tvCorrectLabel = findViewById(R.id.tvCorrectLabel);
        tvAnalysisLabel = findViewById(R.id.tvAnalysisLabel);
        vgRecyclerView = findViewById(R.id.vgRecyclerView);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        // A LinearLayoutManager with default settings lays the questions out in one vertical
        // column.
        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        backBtn.setOnClickListener(v -> finish());

        if (data != null) {
            populateData();
        } else {
            finish();
        }
    }

    private void populateData() {
        // Shows the two counts joined by a slash, e.g. 7 correct of 10 gives "7/10"; a null score
        // or date is shown as an empty string.
        tvCorrect.setText(data.getCorrect() + "/" + data.getTotal());
        tvIQ.setText(data.getScore() != null ? data.getScore() : "");
        tvTakenOn.setText(data.getDate() != null ? data.getDate() : "");

        // filterData runs before the adapter is built, so every question already carries its
        // number and colours when first bound; the explanation-click callback is left empty.
        analysisAdapter = new AnalysisAdapter(mActivity, filterData(data.getData()), new AnalysisAdapter.ListenerAnalysisAdapter() {
            @Override
            public void onClickViewExplaination() {

            }
        });
        rvQuestions.setAdapter(analysisAdapter);

        // The no-argument Handler posts to the looper of the calling thread, the main thread in
        // onCreate; 1200 ms later the scroll view is moved to its top.
        new Handler().postDelayed(() -> {
            nestedScrollView.fullScroll(View.FOCUS_UP);
        }, 1200);
    }

    /**
     * Returns a new list with the same AnalysisQuestion objects in input order, after setting
     * display fields on each one in place; a null input gives an empty list, and no question is
     * left out.
     */
    private ArrayList<AnalysisQuestion> filterData(ArrayList<AnalysisQuestion> analysisQuestions) {
        ArrayList<AnalysisQuestion> finalList = new ArrayList<>();
        if (analysisQuestions != null) {
            // Numbering starts at 1 and follows list order, so the third question gets number 3.
            int i = 1;
            for (AnalysisQuestion analysisQuestion : analysisQuestions) {
                analysisQuestion.setQuestionNumber(i++);
                if (PreferenceHelper.getThemeOfApp().equals("1")) {
                    analysisQuestion.setCardBackground(R.color.white);
                    analysisQuestion.setQuestionTextColor(R.color.colorPrimaryNight);
                    analysisQuestion.setExplainationCardBackground(R.drawable.bg_explaination_white);
                    analysisQuestion.setViewExplainationLabelTextColor(R.color.black);
                    analysisQuestion.setExpandIcon(R.drawable.ic_expand_black);
                    analysisQuestion.setCollapseIcon(R.drawable.ic_collapse_black);
                    // Options are coloured only when a question has exactly four of them; any
                    // other count leaves the option colours as they were.
                    if (analysisQuestion.getOptions() != null && analysisQuestion.getOptions().size() == 4) {
                        // Both lists are cast unchecked to ArrayList of String, and their entries
                        // are matched against each option's getOpid value.
                        ArrayList<String> ansArrayList = (ArrayList) analysisQuestion.getAns();
                        ArrayList<String> answerArrayList = (ArrayList) analysisQuestion.getAnswered();

                        // Anstype "2" allows several answers: every correct id is green, and every
                        // chosen id that is not also correct is red. Both lists need at least one
                        // entry, otherwise the map stays empty and all options get the neutral
                        // colour.
                        if (analysisQuestion.getAnstype().equals("2")) {
                            // Example: ans [a, c] and answered [b, c] make a and c green, b red
                            // and d neutral; c stays green because the correct ids are written
                            // first and a chosen id never overwrites them.
                            HashMap<String, String> optionColourMap = new HashMap<>();
                            if (ansArrayList != null && ansArrayList.size() > 0 && answerArrayList != null && answerArrayList.size() > 0) {
                                for (String ansStr : ansArrayList) {
                                    optionColourMap.put(ansStr, "green");
                                }
                                for (String answeredStr : answerArrayList) {
                                    if (!optionColourMap.containsKey(answeredStr)) {
                                        optionColourMap.put(answeredStr, "red");
                                    }
                                }
                            }
                            for (OptionQuestion option : analysisQuestion.getOptions()) {
                                if (optionColourMap.containsKey(option.getOpid())) {
                                    if (optionColourMap.get(option.getOpid()).equals("green")) {
                                        option.setBackgroundColor(R.color.light_green);
                                        option.setBackgroundDrawable(R.drawable.bg_option_green);
                                    } else {
                                        option.setBackgroundColor(R.color.red);
                                        option.setBackgroundDrawable(R.drawable.bg_option_red);
                                    }
                                    option.setTextColor(R.color.white);
                                } else {
                                    option.setBackgroundColor(R.color.white);
                                    option.setBackgroundDrawable(R.drawable.bg_option_white);
                                    option.setTextColor(R.color.black);
                                }
                            }
                        } else {
                            // Only the first entry of each list is used. The correct id is tested
                            // first, so when the chosen id equals it the option is green, not red;
                            // e.g. ans [b] and answered [d] make b green, d red, a and c white. If
                            // either list is null or empty, no option has its colours set at all.
                            for (OptionQuestion option : analysisQuestion.getOptions()) {
                                if (ansArrayList != null && ansArrayList.size() > 0 && answerArrayList != null && answerArrayList.size() > 0) {
                                    if (option.getOpid().equals(ansArrayList.get(0))) {
                                        option.setBackgroundColor(R.color.light_green);
                                        option.setBackgroundDrawable(R.drawable.bg_option_green);
                                        option.setTextColor(R.color.white);
                                    } else if (option.getOpid().equals(answerArrayList.get(0))) {
                                        option.setBackgroundColor(R.color.red);
                                        option.setBackgroundDrawable(R.drawable.bg_option_red);
                                        option.setTextColor(R.color.white);
                                    } else {
                                        option.setBackgroundColor(R.color.white);
                                        option.setBackgroundDrawable(R.drawable.bg_option_white);
                                        option.setTextColor(R.color.black);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The night palette follows the same rules as the day branch; only the card,
                    // text and icon resources and the neutral option style differ, using
                    // colorPrimaryNight, the black option drawable and white text.
                    analysisQuestion.setCardBackground(R.color.black);
                    analysisQuestion.setQuestionTextColor(R.color.white);
                    analysisQuestion.setExplainationCardBackground(R.drawable.bg_explaination_black);
                    analysisQuestion.setViewExplainationLabelTextColor(R.color.white);
                    analysisQuestion.setExpandIcon(R.drawable.ic_expand_white);
                    analysisQuestion.setCollapseIcon(R.drawable.ic_collapse_white);

                    if (analysisQuestion.getOptions() != null && analysisQuestion.getOptions().size() == 4) {
                        ArrayList<String> ansArrayList = (ArrayList) analysisQuestion.getAns();
                        ArrayList<String> answerArrayList = (ArrayList) analysisQuestion.getAnswered();

                        if (analysisQuestion.getAnstype().equals("2")) {
                            HashMap<String, String> optionColourMap = new HashMap<>();
                            if (ansArrayList != null && ansArrayList.size() > 0 && answerArrayList != null && answerArrayList.size() > 0) {
                                for (String ansStr : ansArrayList) {
                                    optionColourMap.put(ansStr, "green");
                                }
                                for (String answeredStr : answerArrayList) {
                                    if (!optionColourMap.containsKey(answeredStr)) {
                                        optionColourMap.put(answeredStr, "red");
                                    }
                                }
                            }
                            for (OptionQuestion option : analysisQuestion.getOptions()) {
                                if (optionColourMap.containsKey(option.getOpid())) {
                                    if (optionColourMap.get(option.getOpid()).equals("green")) {
                                        option.setBackgroundColor(R.color.light_green);
                                        option.setBackgroundDrawable(R.drawable.bg_option_green);
                                    } else {
                                        option.setBackgroundColor(R.color.red);
                                        option.setBackgroundDrawable(R.drawable.bg_option_red);
                                    }
                                    option.setTextColor(R.color.white);
                                } else {
                                    // Options neither correct nor chosen get the night neutral
                                    // style here instead of the white day style.
                                    option.setBackgroundColor(R.color.colorPrimaryNight);
                                    option.setBackgroundDrawable(R.drawable.bg_option_black);
                                    option.setTextColor(R.color.white);
                                }
                            }
                        } else {
                            for (OptionQuestion option : analysisQuestion.getOptions()) {
                                if (ansArrayList != null && ansArrayList.size() > 0 && answerArrayList != null && answerArrayList.size() > 0) {
                                    if (option.getOpid().equals(ansArrayList.get(0))) {
                                        option.setBackgroundColor(R.color.light_green);
                                        option.setBackgroundDrawable(R.drawable.bg_option_green);
                                        option.setTextColor(R.color.white);
                                    } else if (option.getOpid().equals(answerArrayList.get(0))) {
                                        option.setBackgroundColor(R.color.red);
                                        option.setBackgroundDrawable(R.drawable.bg_option_red);
                                        option.setTextColor(R.color.white);
                                    } else {
                                        option.setBackgroundColor(R.color.colorPrimaryNight);
                                        option.setBackgroundDrawable(R.drawable.bg_option_black);
                                        option.setTextColor(R.color.white);
                                    }
                                }
                            }
                        }
                    }
                }

                // Only explanations containing a PNG or JPEG base64 data URI get base64String set
                // from Utils.getConvertedString; other explanations leave that field unchanged.
                if (analysisQuestion.getExp() != null && (analysisQuestion.getExp().contains("data:image/png;base64,") || analysisQuestion.getExp().contains("data:image/jpeg;base64,"))) {
                    analysisQuestion.setBase64String(Utils.getConvertedString(analysisQuestion.getExp()));
                }
                // Every question is added whichever branch ran, so the returned list always has
                // the same size as the input.
                finalList.add(analysisQuestion);
            }

            boolean isPresent = false;
            Log.d("TAG", "==> Is present: " + isPresent);
        }
        return finalList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the fallback copy once the screen is left, so a later launch without intent data
        // finishes at once instead of showing stale results; a recreation (e.g. rotation) keeps it.
        if (isFinishing()) {
            PreferenceHelper.setAnalysisDTO(null);
        }
    }
}

/*
 * Shows one timed quiz question for the level passed in the "level" extra, lets the user answer
 * it, and posts the answer to the server. onCreate picks a themed layout and calls initView to
 * bind views and listeners, then questionAPI fetches a LevelQuestionDTO whose answer type decides
 * whether single-choice rows, four checkboxes or a text box are shown. Pressing Submit or letting
 * the countdown end calls submitAnswerAPICall; its response opens ShowAnswerDialog, colours right
 * and wrong answers, locks the inputs and chooses between next-question and next-level buttons.
 * Moving on starts a new instance of this activity for the chosen level and finishes the current
 * one. The callbacks share questionType, dataResponse, the two submit flags, explainationText and
 * countDownTimer.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.ralvovio.dialog.ShowAnswerDialog;
import net.ralvovio.levelmodel.LevelQuestionDTO;
import net.ralvovio.levelmodel.Option;
import net.ralvovio.levelmodel.SubmitAnswer;
import net.ralvovio.models.CustomError;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.Utils;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionAnswerLevelActivity extends AppCompatActivity {

    /**
     * Context used for Glide, colour lookups, toasts and intents; set in onCreate before initView
     * runs.
     */
    private Activity activity;
    /**
     * Stored user read once in onCreate; its token goes in the Bearer header of both server calls.
     */
    private User user;

    private ImageView backBtn;
    private RelativeLayout loadLay;
    private NestedScrollView nestedScrollView;

    private TextView tvHeaderText;
    private TextView tvTimerText;
    private TextView tvIQScore;
    private TextView tvAttempts;
    private TextView tvQuestion;
    private ImageView ivQuestionImage;

    /**
     * Container for answer type 2, where each row pairs a checkbox with text or an image.
     */
    private LinearLayout vgFourChoice; // multiple option
    private RelativeLayout vgChoice1;
    private RelativeLayout vgChoice2;
    private RelativeLayout vgChoice3;
    private RelativeLayout vgChoice4;

    private TextView tvChoice1;
    private TextView tvChoice2;
    private TextView tvChoice3;
    private TextView tvChoice4;

    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;

    private ImageView ivChoice1;
    private ImageView ivChoice2;
    private ImageView ivChoice3;
    private ImageView ivChoice4;


    /**
     * Container for answer type 1, where tapping a row selects it and deselects the other three.
     */
    private LinearLayout vgFourOptions; // single option
    private RelativeLayout vgOption1;
    private RelativeLayout vgOption2;
    private RelativeLayout vgOption3;
    private RelativeLayout vgOption4;

    private TextView tvOption1;
    private TextView tvOption2;
    private TextView tvOption3;
    private TextView tvOption4;

    private ImageView ivOption1;
    private ImageView ivOption2;
    private ImageView ivOption3;
    private ImageView ivOption4;


    /**
     * Container for answer type 3; initView sets its height to a fifth of the screen height.
     */
    private RelativeLayout vgEditText;
    private EditText etEditText;

    private LinearLayout vgTwoButton;
    private TextView tvCorrectAnswer;
    private Button btnSubmit;

    /**
     * Lives inside vgTwoButton; its label is set to the eligible level and its click calls
     * gotoNextLevel(eligibleLevel).
     */
    private Button btnNextLevel;
    private Button btnNextBttonInVG;

    /**
     * Stand-alone Next button shown when the user stays on the same level; btnNextBttonInVG does
     * the same job inside vgTwoButton.
     */
    private Button btnNext;
    private TextView btnShowMoreBottom;

    private CardView cardExplaination;
    private TextView tvExplainInBottomSheet;
    private ImageView ivImageExplanation;


    /**
     * Level read from the "level" extra, or -1 when the extra is missing; gotoNextLevel also
     * overwrites it.
     */
    private int selectedLevel;
    /**
     * Set only by handleButton when the server's eligibility differs from selectedLevel, and read
     * only by the btnNextLevel click.
     */
    private int eligibleLevel;
    /**
     * Null until the question response is parsed; submitAnswerAPICall and handleRedGreenAnswer
     * read the question id, token and options from it, so they rely on that response having
     * arrived.
     */
    private LevelQuestionDTO dataResponse;

    /**
     * Set by loadQuestionData: 1 for single choice, 2 for checkboxes, 3 for text input. While it
     * is still -1, nextQuestion and submitAnswerAPICall take the checkbox branch, because they
     * only test for 1 and 3.
     */
    private int questionType = -1;
    /**
     * Becomes true once the server returns a parsable answer; it blocks further submissions and
     * stops the timer text from updating.
     */
    private boolean isAnswerSubmitted = false;
    /**
     * True only while an answer request is in flight, so a second tap or the timer cannot send a
     * duplicate.
     */
    private boolean submittingAnswer = false;
    /**
     * Empty until an answer response arrives; then it holds the server's explanation, which may be
     * null, for the explanation button and card.
     */
    private String explainationText = "";
    /**
     * Running count of checked boxes: each listener adds one on check and subtracts one on
     * uncheck, so it mirrors the number of checked boxes as long as every change passes through
     * those listeners.
     */
    private int howManyOptionSelected = 0;
    /**
     * Holds the running timer so stopCountdown can cancel it; handleButton and stopCountdown set
     * it back to null.
     */
    private MyCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme value "2" selects the night layout and any other value the light one;
        // handleRedGreenAnswer uses the same test, while the selectOption methods test for "1"
        // instead.
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            setContentView(R.layout.activity_question_answer_night);
        } else {
            setContentView(R.layout.activity_question_answer_light);
        }
        activity = QuestionAnswerLevelActivity.this;
        user = PreferenceHelper.getUser();

        // The screen size is measured before initView because the text-answer box height is
        // derived from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        initView(screenHeight, screenWidth);
        Intent intent = getIntent();
        // With no extra the level is -1, and that value is still sent to the server as the string
        // "-1".
        selectedLevel = intent.getIntExtra("level", -1);
        // The level goes out as a string here, whereas submitAnswerAPICall adds it as a number.
        questionAPI(String.valueOf(selectedLevel));
    }


    /**
     * Binds every view and wires the listeners; the lambdas read fields such as btnSubmit when a
     * click or text change happens, not when they are registered, so binding btnSubmit further
     * down is early enough. The method ends by hiding all three answer groups until
     * loadQuestionData reveals the one that matches the question.
     */
    private void initView(int screenHeight, int screenWidth) {
        backBtn = findViewById(R.id.backBtn);
        loadLay = findViewById(R.id.loadLay);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        tvHeaderText = findViewById(R.id.tvHeaderText);
        tvTimerText = findViewById(R.id.tvTimerText);
        tvIQScore = findViewById(R.id.tvIQScore);
        tvAttempts = findViewById(R.id.tvAttempts);
        tvQuestion = findViewById(R.id.tvQuestion);
        ivQuestionImage = findViewById(R.id.ivQuestionImage);

        // four choice with checkbox options
        vgFourChoice = findViewById(R.id.vgFourChoice);
        vgChoice1 = findViewById(R.id.vgChoice1);
        vgChoice2 = findViewById(R.id.vgChoice2);
        vgChoice3 = findViewById(R.id.vgChoice3);
        vgChoice4 = findViewById(R.id.vgChoice4);

        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);
        tvChoice1 = findViewById(R.id.tvChoice1);
        tvChoice2 = findViewById(R.id.tvChoice2);
        tvChoice3 = findViewById(R.id.tvChoice3);
        tvChoice4 = findViewById(R.id.tvChoice4);
        ivChoice1 = findViewById(R.id.ivChoice1);
        ivChoice2 = findViewById(R.id.ivChoice2);
        ivChoice3 = findViewById(R.id.ivChoice3);
        ivChoice4 = findViewById(R.id.ivChoice4);


        cardExplaination = findViewById(R.id.cardExplaination);
        tvExplainInBottomSheet = findViewById(R.id.tvExplainInBottomSheet);
        ivImageExplanation = findViewById(R.id.ivImageExplanation);

        // The four checkbox listeners are identical apart from the box: each updates the shared
        // count and recomputes Submit visibility. setChecked from code would fire them too and
        // change the count.
        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("TAG", "checkBox1: " + isChecked);
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            Log.d("TAG", "howManyOptionSelected: " + howManyOptionSelected);
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("TAG", "checkBox2: " + isChecked);
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            Log.d("TAG", "howManyOptionSelected: " + howManyOptionSelected);
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("TAG", "checkBox3: " + isChecked);
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            Log.d("TAG", "howManyOptionSelected: " + howManyOptionSelected);
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("TAG", "checkBox4: " + isChecked);
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            Log.d("TAG", "howManyOptionSelected: " + howManyOptionSelected);
            handleSubmitButtonVisibility(howManyOptionSelected);
        });


        // single choice
        vgFourOptions = findViewById(R.id.vgFourOptions);
        vgOption1 = findViewById(R.id.vgOption1);
        vgOption2 = findViewById(R.id.vgOption2);
        vgOption3 = findViewById(R.id.vgOption3);
        vgOption4 = findViewById(R.id.vgOption4);
        tvOption1 = findViewById(R.id.tvOption1);
        tvOption2 = findViewById(R.id.tvOption2);
        tvOption3 = findViewById(R.id.tvOption3);
        tvOption4 = findViewById(R.id.tvOption4);
        ivOption1 = findViewById(R.id.ivOption1);
        ivOption2 = findViewById(R.id.ivOption2);
        ivOption3 = findViewById(R.id.ivOption3);
        ivOption4 = findViewById(R.id.ivOption4);

        // Tapping a single-choice row shows Submit right away and marks that row as the one
        // selected; recordAnswerArray later reads the selected state.
        vgOption1.setOnClickListener(v -> {
            btnSubmit.setVisibility(View.VISIBLE);
            selectOption1Text();
        });
        vgOption2.setOnClickListener(v -> {
            btnSubmit.setVisibility(View.VISIBLE);
            selectOption2Text();
        });
        vgOption3.setOnClickListener(v -> {
            btnSubmit.setVisibility(View.VISIBLE);
            selectOption3Text();
        });
        vgOption4.setOnClickListener(v -> {
            btnSubmit.setVisibility(View.VISIBLE);
            selectOption4Text();
        });


        vgEditText = findViewById(R.id.vgEditText);
        // The height is a fixed fraction of the screen, computed in integer pixels: 1920 / 100 =
        // 19, then 19 * 20 = 380, so the remainder of the division is dropped. The cast assumes
        // the box's parent is a LinearLayout.
        if (screenHeight > 0) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) vgEditText.getLayoutParams();
            int calculateVgHeight = (screenHeight / 100) * 20;
            linearLayoutParams.height = calculateVgHeight;
            vgEditText.setLayoutParams(linearLayoutParams);
        }

        etEditText = findViewById(R.id.etEditText);
        // Only onTextChanged has a body: any non-empty text shows Submit, and clearing the box
        // hides it with GONE.
        etEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnSubmit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        vgTwoButton = findViewById(R.id.vgTwoButton);
        tvCorrectAnswer = findViewById(R.id.tvCorrectAnswer);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnNextLevel = findViewById(R.id.btnNextLevel);
        btnNextBttonInVG = findViewById(R.id.btnNextBttonInVG);
        btnNext = findViewById(R.id.btnNext);
        btnShowMoreBottom = findViewById(R.id.btnShowMoreBottom);


        backBtn.setOnClickListener(view -> {
            onBackPressed();
        });

        btnSubmit.setOnClickListener(v -> {
            submitAnswer();
        });

        // Both Next buttons restart this screen for the current level; btnNextLevel moves to
        // eligibleLevel instead.
        btnNext.setOnClickListener(v -> {
            nextQuestion(selectedLevel);

        });
        btnNextBttonInVG.setOnClickListener(v -> {
            nextQuestion(selectedLevel);
        });

        btnNextLevel.setOnClickListener(v -> {
            gotoNextLevel(eligibleLevel);
        });

        btnShowMoreBottom.setOnClickListener(v -> {
            openExplainationBottomSheet();
        });


        // All three answer groups start hidden, so nothing can be answered before the question
        // arrives.
        vgFourChoice.setVisibility(View.GONE);
        vgFourOptions.setVisibility(View.GONE);
        vgEditText.setVisibility(View.GONE);
    }

    /**
     * Submit appears only when exactly two boxes are checked. Checking a third box moves the count
     * to 3 and hides Submit, and unchecking one brings it back at 2. INVISIBLE keeps the button's
     * space in the layout, unlike GONE used elsewhere.
     */
    private void handleSubmitButtonVisibility(int howManyOptionSelected) {
        if (howManyOptionSelected == 2) {
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Uses the default behaviour, which finishes the screen; questionAPI calls it to close the
     * screen after an error response.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the card contents on every call, then toggles the card. When the card opens, the
     * scroll to the bottom is posted 500 ms later so the card has been laid out and the full
     * scroll can reach it.
     */
    private void openExplainationBottomSheet() {
        populateExplanationData(explainationText);
        if (cardExplaination.getVisibility() == View.VISIBLE) {
            cardExplaination.setVisibility(View.GONE);
        } else {
            cardExplaination.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                }
            };
            handler.postDelayed(r, 500);
        }
    }


    /**
     * Chooses between an image and a text explanation. If the text contains the base64 PNG data
     * prefix, it is passed through Utils.getConvertedString, Base64-decoded and turned into a
     * bitmap that zooms on tap. Otherwise it is rendered as HTML. A null or empty explanation
     * shows the no-content string instead.
     */
    private void populateExplanationData(String explain) {

        if (explain != null && explain.length() > 0) {
            if (explain.contains("data:image/png;base64,")) {
                tvExplainInBottomSheet.setVisibility(View.GONE);
                ivImageExplanation.setVisibility(View.VISIBLE);
                String base64String = Utils.getConvertedString(explain);
                byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image; the click check
                // below then makes the tap do nothing.
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ivImageExplanation.setImageBitmap(decodedImage);
                ivImageExplanation.setOnClickListener(v -> {
                    if (decodedImage != null) {
                        Intent intent = new Intent(activity, ZoomImageActivity.class);
                        // The bitmap itself travels as a Parcelable extra under "bitmap", while
                        // openZoomImageActivity sends a URL under "image".
                        intent.putExtra("bitmap", decodedImage);
                        startActivity(intent);
                    }
                });


            } else {
                tvExplainInBottomSheet.setVisibility(View.VISIBLE);
                ivImageExplanation.setVisibility(View.GONE);
                tvExplainInBottomSheet.setText(Utils.fromHTML(explain));
            }
        } else {
            // This branch sets only the text view and leaves the image view's visibility as it
            // was.
            String message = getString(R.string.no_content_found);
            tvExplainInBottomSheet.setVisibility(View.VISIBLE);
            tvExplainInBottomSheet.setText(message);
        }

    }


    /**
     * Submit tap entry point; the duplicate and in-flight guards live in submitAnswerAPICall.
     */
    private void submitAnswer() {
        submitAnswerAPICall();
    }

    /**
     * Builds and logs the current answer in the same form submitAnswerAPICall sends (text for type
     * 3, an id array otherwise), then opens a new instance for the given level.
     */
    private void nextQuestion(int level) {
        String answer = "";
        if (questionType == 3) {
            answer = recordAnswerEditText();
        } else if (questionType == 1) {
            JsonArray answerArray = recordAnswerArray(true);
            answer = answerArray.toString();
        } else {
            JsonArray answerArray = recordAnswerArray(false);
            answer = answerArray.toString();
        }
        Log.d("TAG", "==> Answer submitted: " + answer);

        Intent intent = new Intent(activity, QuestionAnswerLevelActivity.class);
        intent.putExtra("level", level);
        // startActivity followed by finish replaces this screen instead of stacking it, and the
        // finished instance cancels its timer in onDestroy.
        startActivity(intent);
        finish();
    }

    /**
     * Shows the loading overlay and posts {"level": level} with the Bearer token. Retrofit
     * delivers the callbacks on the main thread, so they update views directly; both callbacks
     * hide the overlay again.
     */
    private void questionAPI(String level) {
        loadLay.setVisibility(View.VISIBLE);
        JsonObject obj = new JsonObject();
        obj.addProperty("level", level);
        Log.d("TAG", "API: " + ServiceGenerator.baseUrl + "get-question");
        Log.d("TAG", "Param: " + obj.toString());
        Call<JsonObject> call = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl).get_question("Bearer " + user.getToken(), obj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("TAG", "Response: " + response.body());
                loadLay.setVisibility(View.GONE);
                // Gson returns null here when the body is null, for example on an HTTP error,
                // which sends the flow into the error branch below.
                dataResponse = new Gson().fromJson(response.body(), LevelQuestionDTO.class);
                // A status of 1 means a usable question. Any other status is read again as
                // CustomError to show its message, and then the screen is closed. An error status
                // with no body shows the general message and closes the screen too.
                if (dataResponse != null && dataResponse.getStatus() == 1) {
                    // The header, timer and score are filled before the question views, so the
                    // countdown starts as soon as the question is known.
                    loadHeader("Level " + selectedLevel);
                    loadTimer(dataResponse.getTime());
                    loadIQscoreAndAttempts(dataResponse.getScore(), dataResponse.getAttempted(), dataResponse.getCorrect());
                    loadQuestionData(dataResponse);
                } else {
                    CustomError responseBody = new Gson().fromJson(response.body(), CustomError.class);
                    if (responseBody != null && responseBody.getErr() != null) {
                        shotToast(responseBody.getErr());
                    } else {
                        showToast();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadLay.setVisibility(View.GONE);
                // On a network failure the screen stays open with no question shown and only a
                // toast explains it.
                showToast();
            }
        });
    }


    /**
     * Score goes into the IQ-score string; the attempts string receives the correct count first
     * and the attempted count second.
     */
    private void loadIQscoreAndAttempts(int score, int attempted, int correct) {
        tvIQScore.setText(getString(R.string.iq_score_s, score));
        tvAttempts.setText(getString(R.string.slash, correct, attempted));
    }

    /**
     * Opens the zoom screen with a full image URL under the "image" extra; question and
     * single-choice option images use it.
     */
    private void openZoomImageActivity(String imgLink) {
        Intent intent = new Intent(activity, ZoomImageActivity.class);
        intent.putExtra("image", imgLink);
        startActivity(intent);
    }

    /**
     * Fills the question text and image, then picks the answer UI from the answer type and option
     * count and records it in questionType.
     */
    private void loadQuestionData(LevelQuestionDTO data) {
        // A missing question object or text becomes an empty string, so setText never receives
        // null.
        String question = data.getQuestion() != null && data.getQuestion().getQuestion() != null ? data.getQuestion().getQuestion() : "";
        tvQuestion.setText(Utils.trim(Utils.fromHTML(question)));

        // Only the first name in the image list is shown; it is joined to a fixed upload URL
        // prefix, loaded with Glide and opens zoom on tap. A null first entry or an empty list
        // hides the image.
        if (data.getQuestion() != null && data.getQuestion().getQueimg() != null && data.getQuestion().getQueimg().size() > 0) {
            ivQuestionImage.setVisibility(View.VISIBLE);
            String queImage = data.getQuestion().getQueimg().get(0);
            if (queImage != null) {
                queImage = "https://www.brainquiz.example/uploads/questions/" + queImage;
                Glide.with(activity).load(queImage).into(ivQuestionImage);
                String finalQueImage = queImage;
                ivQuestionImage.setOnClickListener(v -> {
                    openZoomImageActivity(finalQueImage);
                });
            } else {
                ivQuestionImage.setVisibility(View.GONE);
            }

        } else {
            ivQuestionImage.setVisibility(View.GONE);
        }

        // Single choice needs answer type "1" and exactly four options. Answer type "1" with three
        // options fails this test and the "2" test too, so it ends in the text-input branch as
        // type 3.
        if (data.getQuestion().getAnstype().equals("1") && data.getOptions().size() == 4) {
            questionType = 1;
            vgFourChoice.setVisibility(View.GONE);
            vgFourOptions.setVisibility(View.VISIBLE);
            vgEditText.setVisibility(View.GONE);

            Option option1 = data.getOptions().get(0);
            Option option2 = data.getOptions().get(1);
            Option option3 = data.getOptions().get(2);
            Option option4 = data.getOptions().get(3);

            // The Option is stored on the row so recordAnswerArray can read its id later. Each row
            // shows text if opans is set, otherwise an image if opimg is set, otherwise neither.
            vgOption1.setTag(option1);
            if (option1.getOpans() != null) {
                tvOption1.setVisibility(View.VISIBLE);
                ivOption1.setVisibility(View.GONE);
                tvOption1.setText(Utils.fromHTML(option1.getOpans()));

            } else if (option1.getOpimg() != null) {
                tvOption1.setVisibility(View.GONE);
                ivOption1.setVisibility(View.VISIBLE);
                // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk,
                // so reopening the same option image avoids a second download.
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option1.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption1);
                ivOption1.setOnClickListener(v -> {
                    openZoomImageActivity("https://www.brainquiz.example/uploads/options/" + option1.getOpimg());
                });
            } else {
                tvOption1.setVisibility(View.GONE);
                ivOption1.setVisibility(View.GONE);
            }

            vgOption2.setTag(option2);
            if (option2.getOpans() != null) {
                tvOption2.setVisibility(View.VISIBLE);
                ivOption2.setVisibility(View.GONE);
                tvOption2.setText(Utils.fromHTML(option2.getOpans()));
            } else if (option2.getOpimg() != null) {
                tvOption2.setVisibility(View.GONE);
                ivOption2.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option2.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption2);
                ivOption2.setOnClickListener(v -> {
                    openZoomImageActivity("https://www.brainquiz.example/uploads/options/" + option2.getOpimg());
                });
            } else {
                tvOption2.setVisibility(View.GONE);
                ivOption2.setVisibility(View.GONE);
            }

            vgOption3.setTag(option3);
            if (option3.getOpans() != null) {
                tvOption3.setVisibility(View.VISIBLE);
                ivOption3.setVisibility(View.GONE);
                tvOption3.setText(Utils.fromHTML(option3.getOpans()));
            } else if (option3.getOpimg() != null) {
                tvOption3.setVisibility(View.GONE);
                ivOption3.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option3.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption3);
                ivOption3.setOnClickListener(v -> {
                    openZoomImageActivity("https://www.brainquiz.example/uploads/options/" + option3.getOpimg());
                });
            } else {
                tvOption3.setVisibility(View.GONE);
                ivOption3.setVisibility(View.GONE);
            }

            vgOption4.setTag(option4);
            if (option4.getOpans() != null) {
                tvOption4.setVisibility(View.VISIBLE);
                ivOption4.setVisibility(View.GONE);
                tvOption4.setText(Utils.fromHTML(option4.getOpans()));
            } else if (option4.getOpimg() != null) {
                tvOption4.setVisibility(View.GONE);
                ivOption4.setVisibility(View.VISIBLE);

                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option4.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption4);
                ivOption4.setOnClickListener(v -> {
                    openZoomImageActivity("https://www.brainquiz.example/uploads/options/" + option4.getOpimg());
                });
            } else {
                tvOption4.setVisibility(View.GONE);
                ivOption4.setVisibility(View.GONE);
            }

        } else if (data.getQuestion().getAnstype().equals("2")) {
            // Type 2 takes the first four options from the list and shows them next to checkboxes.
            questionType = 2;
            vgFourChoice.setVisibility(View.VISIBLE);
            vgFourOptions.setVisibility(View.GONE);
            vgEditText.setVisibility(View.GONE);

            Option option1 = data.getOptions().get(0);
            Option option2 = data.getOptions().get(1);
            Option option3 = data.getOptions().get(2);
            Option option4 = data.getOptions().get(3);

            // The Option is stored on the checkbox itself, because recordAnswerArray and
            // handleRedGreenAnswer read the tags from the boxes. Unlike the single-choice images,
            // these images get no zoom listener.
            checkBox1.setTag(option1);
            if (option1.getOpans() != null) {
                tvChoice1.setVisibility(View.VISIBLE);
                ivChoice1.setVisibility(View.GONE);
                tvChoice1.setText(Utils.fromHTML(option1.getOpans()));

            } else if (option1.getOpimg() != null) {
                tvChoice1.setVisibility(View.GONE);
                ivChoice1.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option1.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice1);
            } else {
                tvChoice1.setVisibility(View.GONE);
                ivChoice1.setVisibility(View.GONE);
            }

            checkBox2.setTag(option2);
            if (option2.getOpans() != null) {
                tvChoice2.setVisibility(View.VISIBLE);
                ivChoice2.setVisibility(View.GONE);
                tvChoice2.setText(Utils.fromHTML(option2.getOpans()));
            } else if (option2.getOpimg() != null) {
                tvChoice2.setVisibility(View.GONE);
                ivChoice2.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option2.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice2);
            } else {
                tvChoice2.setVisibility(View.GONE);
                ivChoice2.setVisibility(View.GONE);
            }

            checkBox3.setTag(option3);
            if (option3.getOpans() != null) {
                tvChoice3.setVisibility(View.VISIBLE);
                ivChoice3.setVisibility(View.GONE);
                tvChoice3.setText(Utils.fromHTML(option3.getOpans()));
            } else if (option3.getOpimg() != null) {
                tvChoice3.setVisibility(View.GONE);
                ivChoice3.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option3.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice3);
            } else {
                tvChoice3.setVisibility(View.GONE);
                ivChoice3.setVisibility(View.GONE);
            }

            checkBox4.setTag(option4);
            if (option4.getOpans() != null) {
                tvChoice4.setVisibility(View.VISIBLE);
                ivChoice4.setVisibility(View.GONE);
                tvChoice4.setText(Utils.fromHTML(option4.getOpans()));
            } else if (option4.getOpimg() != null) {
                tvChoice4.setVisibility(View.GONE);
                ivChoice4.setVisibility(View.VISIBLE);
                Glide.with(activity).load("https://www.brainquiz.example/uploads/options/" + option4.getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice4);
            } else {
                tvChoice4.setVisibility(View.GONE);
                ivChoice4.setVisibility(View.GONE);
            }


        } else {
            // Any other answer type falls back to free-text input, and recordAnswerEditText
            // supplies its answer.
            questionType = 3;
            vgFourChoice.setVisibility(View.GONE);
            vgFourOptions.setVisibility(View.GONE);
            vgEditText.setVisibility(View.VISIBLE);
        }
    }

    private void loadHeader(String header) {
        tvHeaderText.setText(header);
    }

    /**
     * The server time is read as whole seconds: "90" gives 90 * 1000 = 90 000 ms with a tick every
     * 1 000 ms. A non-numeric or null value makes Integer.valueOf throw NumberFormatException.
     */
    private void loadTimer(String second) {
        countDownTimer = new MyCountDownTimer(Integer.valueOf(second) * 1000, 1_000);
        countDownTimer.start();
    }

    /**
     * Collects the ids of the chosen options as a JSON array of strings. In single mode it reads
     * the rows' selected state, which the selectOption methods keep to at most one, so the array
     * holds zero or one id. Otherwise it takes every checked box in order 1 to 4: boxes 2 and 4
     * with ids "17" and "42" give ["17","42"]. Rows or boxes with no tag are skipped.
     */
    private JsonArray recordAnswerArray(boolean isSingleOption) {
        ArrayList<String> selectedIds = new ArrayList<>();
        if (isSingleOption) {
            if (vgOption1.getTag() != null && vgOption1.isSelected()) {
                Option option1 = (Option) vgOption1.getTag();
                selectedIds.add(option1.getOpid());
            }

            if (vgOption2.getTag() != null && vgOption2.isSelected()) {
                Option option2 = (Option) vgOption2.getTag();
                selectedIds.add(option2.getOpid());

            }

            if (vgOption3.getTag() != null && vgOption3.isSelected()) {
                Option option3 = (Option) vgOption3.getTag();
                selectedIds.add(option3.getOpid());

            }

            if (vgOption4.getTag() != null && vgOption4.isSelected()) {
                Option option4 = (Option) vgOption4.getTag();
                selectedIds.add(option4.getOpid());

            }
        } else {
            if (checkBox1.getTag() != null && checkBox1.isChecked()) {
                Option option1 = (Option) checkBox1.getTag();
                selectedIds.add(option1.getOpid());
            }

            if (checkBox2.getTag() != null && checkBox2.isChecked()) {
                Option option2 = (Option) checkBox2.getTag();
                selectedIds.add(option2.getOpid());
            }

            if (checkBox3.getTag() != null && checkBox3.isChecked()) {
                Option option3 = (Option) checkBox3.getTag();
                selectedIds.add(option3.getOpid());
            }

            if (checkBox4.getTag() != null && checkBox4.isChecked()) {
                Option option4 = (Option) checkBox4.getTag();
                selectedIds.add(option4.getOpid());
            }
        }
        JsonArray jsArray = new JsonArray();
        for (int i = 0; i < selectedIds.size(); i++) {
            jsArray.add(selectedIds.get(i));
        }
        return jsArray;
    }

    /**
     * Returns the text exactly as typed, without trimming.
     */
    private String recordAnswerEditText() {
        return etEditText.getText().toString();
    }

    /**
     * Sends the current answer once. The flag check makes taps during a request, and any call
     * after a successful answer, return at once. The body holds the level, the question id, "ans"
     * (a string for text questions, an id array otherwise) and the token from the question
     * response.
     */
    private void submitAnswerAPICall() {

        if (submittingAnswer || isAnswerSubmitted) {
            return;
        }
        submittingAnswer = true;
        Log.d("TAG", "==>submitAnswerAPICall");

        loadLay.setVisibility(View.VISIBLE);
        JsonObject obj = new JsonObject();
        obj.addProperty("level", selectedLevel);
        obj.addProperty("qid", dataResponse.getQuestion().getQid());
        if (questionType == 3) {
            obj.addProperty("ans", recordAnswerEditText());
        } else if (questionType == 1) {
            JsonArray answerArray = recordAnswerArray(true);
            obj.add("ans", answerArray);
        } else {
            JsonArray answerArray = recordAnswerArray(false);
            obj.add("ans", answerArray);
        }
        obj.addProperty("token", dataResponse.getQueToken());

        Log.d("TAG", "==> API: " + ServiceGenerator.baseUrl + "answer");
        Log.d("TAG", "==> Params: " + obj.toString());
        Call<JsonObject> call = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl).answer("Bearer " + user.getToken(), obj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Cleared before parsing so that a null or unparsable body still leaves the answer
                // open to a retry; isAnswerSubmitted stays false in that case.
                submittingAnswer = false;
                Log.d("TAG", "==> onResponse: " + response.body());
                loadLay.setVisibility(View.GONE);
                SubmitAnswer submitAnswer = new Gson().fromJson(response.body(), SubmitAnswer.class);
                if (submitAnswer != null) {
                    isAnswerSubmitted = true;
                    // The score still comes from the question response, while the attempted and
                    // correct counts come from this answer response.
                    loadIQscoreAndAttempts(dataResponse.getScore(), submitAnswer.getAttempted(), submitAnswer.getCorrect());// get updated data in submit object

                    // Only text questions print the correct answer as a line; choice questions
                    // show it through the colouring in handleRedGreenAnswer.
                    if (questionType == 3 && submitAnswer.getCorrectAns() != null) {
                        tvCorrectAnswer.setVisibility(View.VISIBLE);
                        tvCorrectAnswer.setText("Correct Answer is " + submitAnswer.getCorrectAns());
                    } else {
                        tvCorrectAnswer.setVisibility(View.GONE);
                    }

                    final ShowAnswerDialog showAnswerDialog = new ShowAnswerDialog();
                    Bundle args = new Bundle();
                    if (submitAnswer.getIsCorrect() == 1) {
                        args.putString("isCorrectLabel", getString(R.string.correct));
                    } else {
                        args.putString("isCorrectLabel", getString(R.string.incorrect));
                    }
                    args.putString("shareUrl", submitAnswer.getUrl());
                    // Stored before handleButton runs, because handleButton decides the
                    // explanation button's visibility from this field.
                    explainationText = submitAnswer.getExplaination();
                    args.putString("explain", submitAnswer.getExplaination());
                    args.putInt("selectedLevel", selectedLevel);
                    args.putInt("eligibility", submitAnswer.getEligibility());
                    showAnswerDialog.setArguments(args);
                    // For the next level, navigation starts before the dialog is dismissed; for
                    // the next question, the dialog is dismissed first. The interstitial callback
                    // does nothing here.
                    showAnswerDialog.setListener(new ShowAnswerDialog.Listener() {
                        @Override
                        public void nextLevelClick(int level) {
                            gotoNextLevel(level);
                            showAnswerDialog.dismiss();
                        }

                        @Override
                        public void nextQuestionClick() {
                            showAnswerDialog.dismiss();
                            nextQuestion(selectedLevel);

                        }

                        @Override
                        public void showAdInterstetial() {
                        }
                    });
                    showAnswerDialog.show(getSupportFragmentManager(), "dsf");
                    // The order after the dialog: cancel the timer, switch the buttons, lock the
                    // inputs, and then colour the answers, which reads selections that locking
                    // leaves unchanged.
                    stopCountdown();
                    handleButton(submitAnswer.getEligibility());
                    disableClickView();

                    handleRedGreenAnswer(submitAnswer);


                } else {
                    showToast();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The in-flight flag is cleared on a network failure and Submit is shown (the
                // timer hides it), so the answer can be sent again.
                submittingAnswer = false;
                Log.d("TAG", "==> onFailure: " + t.getMessage());
                loadLay.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                showToast();
            }
        });
    }

    /**
     * Stores the new level on the saved user, updates the field the parameter shadows, and
     * restarts the screen for that level. Any exception ends the method silently, with no
     * navigation.
     */
    private void gotoNextLevel(int selectedLevel) {
        try {
            User user = PreferenceHelper.getUser();
            user.setLevel(String.valueOf(selectedLevel));
            PreferenceHelper.setUser(user);
            this.selectedLevel = selectedLevel;
            nextQuestion(selectedLevel);
        } catch (Exception ignored) {
        }
    }

    /**
     * The explanation button shows only for a non-null, non-empty explanation; this runs after
     * handleButton has made it visible, so it decides the final state.
     */
    private void handleExplanationButtonVisibility(String explanation) {
        if (explanation != null && explanation.length() > 0) {
            btnShowMoreBottom.setVisibility(View.VISIBLE);
        } else {
            btnShowMoreBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Dims and disables the three answer groups. setEnabled on a ViewGroup does not reach its
     * children, so the loops also disable each direct child; deeper views keep their own state.
     */
    private void disableClickView() {
        vgFourOptions.setAlpha(0.8f);
        vgFourChoice.setAlpha(0.8f);
        vgEditText.setAlpha(0.8f);

        vgFourOptions.setEnabled(false);
        vgFourChoice.setEnabled(false);
        vgEditText.setEnabled(false);

        for (int i = 0; i < vgFourOptions.getChildCount(); i++) {
            vgFourOptions.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < vgFourChoice.getChildCount(); i++) {
            vgFourChoice.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < vgEditText.getChildCount(); i++) {
            vgEditText.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Colours the result for choice questions; text questions (type 3) get no colouring. For
     * single choice, the option whose id equals the correct answer turns green. On a wrong answer,
     * the user's option turns red and the rest get the theme's neutral colours.
     */
    private void handleRedGreenAnswer(SubmitAnswer submitAnswer) {
        boolean isNightMode = PreferenceHelper.getThemeOfApp().equals("2");
        if (questionType == 1) {
            if (submitAnswer.getIsCorrect() == 1) {
                // The loop index follows the order of the options list, and makeBackgroundChange
                // maps index 0 to 3 onto rows 1 to 4, so it matches the tags set in
                // loadQuestionData.
                if (dataResponse.getOptions() != null && dataResponse.getOptions().size() == 4) {
                    int count = 0;
                    for (Option option : dataResponse.getOptions()) {
                        if (option.getOpid().equals(submitAnswer.getCorrectAns())) {
                            makeBackgroundChange(count, R.color.green, R.color.white);
                        } else {
                            if (isNightMode) {
                                makeBackgroundChange(count, R.color.colorPrimaryNight, R.color.white);
                            } else {
                                makeBackgroundChange(count, R.color.white, R.color.black);
                            }
                        }
                        count++;
                    }

                }
            } else {
                if (dataResponse.getOptions() != null && dataResponse.getOptions().size() == 4) {
                    // Re-reads the user's pick from the rows. A JsonArray element prints with
                    // quotes, so "17" prints as "\"17\"", and removing the quotes gives "17" for
                    // the comparison with the option id.
                    JsonArray jsonArray = recordAnswerArray(true);
                    int count = 0;
                    for (Option option : dataResponse.getOptions()) {
                        if (option.getOpid().equals(submitAnswer.getCorrectAns())) {
                            makeBackgroundChange(count, R.color.green, R.color.white);
                        } else if (jsonArray.size() > 0 && option.getOpid().equals(jsonArray.get(0).toString().replace("\"", ""))) {
                            makeBackgroundChange(count, R.color.red, R.color.white);
                        } else {
                            if (isNightMode) {
                                makeBackgroundChange(count, R.color.colorPrimaryNight, R.color.white);
                            } else {
                                makeBackgroundChange(count, R.color.white, R.color.black);
                            }
                        }
                        count++;
                    }

                }

            }


        } else if (questionType == 2) {

            // Every checked box first turns red with white text and tint. The correct-id pass
            // below then turns correct boxes green, so a correctly checked box ends up green and a
            // wrong one stays red.
            if (checkBox1.isChecked()) {
                // setButtonTintList exists only from API 21, so older devices keep the default
                // checkbox tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkBox1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                }
                vgChoice1.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                tvChoice1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            if (checkBox2.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkBox2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                }
                vgChoice2.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                tvChoice2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            if (checkBox3.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkBox3.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                }
                vgChoice3.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                tvChoice3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            if (checkBox4.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkBox4.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                }
                vgChoice4.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                tvChoice4.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }

            String correctAns = submitAnswer.getCorrectAns();
            if (correctAns != null) {
                // Correct ids arrive as one space-separated string: "12 15" gives ["12","15"], and
                // each id is compared with all four tagged options.
                String[] correctIds = correctAns.split(" ");
                for (int i = 0; i < correctIds.length; i++) {
                    String id = correctIds[i];

                    Option option1 = (Option) checkBox1.getTag();
                    if (option1 != null && option1.getOpid().equals(id)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkBox1.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                        }
                        vgChoice1.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        tvChoice1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    Option option2 = (Option) checkBox2.getTag();
                    if (option2 != null && option2.getOpid().equals(id)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkBox2.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                        }
                        vgChoice2.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        tvChoice2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    Option option3 = (Option) checkBox3.getTag();
                    if (option3 != null && option3.getOpid().equals(id)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkBox3.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                        }
                        vgChoice3.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        tvChoice3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    Option option4 = (Option) checkBox4.getTag();
                    if (option4 != null && option4.getOpid().equals(id)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            checkBox4.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                        }
                        vgChoice4.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        tvChoice4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }

                }
            }

            // The boxes are disabled directly because disableClickView reaches only the group's
            // direct children.
            checkBox1.setEnabled(false);
            checkBox2.setEnabled(false);
            checkBox3.setEnabled(false);
            checkBox4.setEnabled(false);

        }
    }

    /**
     * Maps an option index 0 to 3 onto rows 1 to 4; any other index changes nothing. bg and
     * textColor are colour resource ids that ContextCompat resolves.
     */
    private void makeBackgroundChange(int count, int bg, int textColor) {
        if (count == 0) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, bg));
            tvOption1.setTextColor(ContextCompat.getColor(activity, textColor));
        } else if (count == 1) {
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, bg));
            tvOption2.setTextColor(ContextCompat.getColor(activity, textColor));

        } else if (count == 2) {
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, bg));
            tvOption3.setTextColor(ContextCompat.getColor(activity, textColor));
        } else if (count == 3) {
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, bg));
            tvOption4.setTextColor(ContextCompat.getColor(activity, textColor));
        }
    }


    /**
     * Marks row 1 as the only selected row, the state recordAnswerArray reads. Theme "1" uses
     * white backgrounds and black text for the other rows, while any other theme uses the night
     * card colour with white text. The selected row is blue in both. The next three methods follow
     * the same pattern for rows 2 to 4.
     */
    private void selectOption1Text() {
        vgOption1.setSelected(true);
        vgOption2.setSelected(false);
        vgOption3.setSelected(false);
        vgOption4.setSelected(false);
        String theme = PreferenceHelper.getThemeOfApp();
        if (theme.equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.black));

        } else {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

    }

    private void selectOption2Text() {
        vgOption1.setSelected(false);
        vgOption2.setSelected(true);
        vgOption3.setSelected(false);
        vgOption4.setSelected(false);
        String theme = PreferenceHelper.getThemeOfApp();
        if (theme.equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    private void selectOption3Text() {
        vgOption1.setSelected(false);
        vgOption2.setSelected(false);
        vgOption3.setSelected(true);
        vgOption4.setSelected(false);

        String theme = PreferenceHelper.getThemeOfApp();
        if (theme.equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    private void selectOption4Text() {
        vgOption1.setSelected(false);
        vgOption2.setSelected(false);
        vgOption3.setSelected(false);
        vgOption4.setSelected(true);

        String theme = PreferenceHelper.getThemeOfApp();
        if (theme.equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    /**
     * Clears every row's selection and restores the neutral colours for the current theme.
     */
    private void selectNoOption() {
        vgOption1.setSelected(false);
        vgOption2.setSelected(false);
        vgOption3.setSelected(false);
        vgOption4.setSelected(false);

        String theme = PreferenceHelper.getThemeOfApp();
        if (theme.equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            vgOption1.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryCardBackgroundColorNight));

            tvOption1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }


    /**
     * Switches the bottom area from Submit to navigation. The answer path cancels the timer
     * through stopCountdown before this clears the reference, and onFinish runs only after the
     * timer has already ended.
     */
    private void handleButton(int eligibility) {
        countDownTimer = null;
        btnSubmit.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        vgTwoButton.setVisibility(View.VISIBLE);
        btnShowMoreBottom.setVisibility(View.VISIBLE);
        handleExplanationButtonVisibility(explainationText);
        // Compares the levels as strings, which matches integer equality here. Eligibility 3 on
        // level 3 leaves only Next. Eligibility 4 on level 3 shows the two-button group labelled
        // "Level 4" and stores 4 in eligibleLevel.
        if (String.valueOf(eligibility).equals(String.valueOf(selectedLevel))) {
            btnNext.setVisibility(View.VISIBLE);
            vgTwoButton.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.GONE);
            vgTwoButton.setVisibility(View.VISIBLE);
            btnNextLevel.setText("Level " + eligibility);
            eligibleLevel = eligibility;
        }

    }

    /**
     * Safe to call repeatedly: after the first call the reference is null and the method does
     * nothing.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Cancelling here stops ticks and onFinish from running, and from submitting, after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    /**
     * An inner class so its callbacks can read and change the activity's fields and views on the
     * main thread.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once an answer is accepted the label freezes at its last value even if a tick still
            // arrives.
            if (isAnswerSubmitted) {
                return;
            }
            // Whole hours are removed from the minutes and whole minutes from the seconds. 125 000
            // ms gives 2 − 0 = 2 and 125 − 120 = 5, so "02:05". 3 700 000 ms gives 61 − 60 = 1 and
            // 3 700 − 3 660 = 40, so "01:40", with the hour dropped.
            String text = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            tvTimerText.setText(text);
        }

        /**
         * When time runs out, handleButton gets selectedLevel as the eligibility, so only the
         * plain Next button shows. Then whatever answer is on screen, possibly empty, is sent; if
         * a request is already in flight the guard in submitAnswerAPICall returns at once.
         */
        @Override
        public void onFinish() {
            handleButton(selectedLevel);
            submitAnswerAPICall();
        }
    }


    /**
     * Generic error toast used for network failures and unparsable responses.
     */
    private void showToast() {
        shotToast("Something went wrong, please try again.");
    }

    /**
     * Shows any message as a long toast; questionAPI passes the server's error text here.
     */
    private void shotToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }


}

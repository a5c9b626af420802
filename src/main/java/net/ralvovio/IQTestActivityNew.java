/*
 * Runs one timed IQ test attempt on screen. It takes the test from the launching intent, shows one
 * question at a time with a numbered strip for jumping between questions, and sends each answer to
 * the server. It requests the score when the user asks for it, or on its own when time runs out
 * after an accepted answer, and then opens the result screen. Progress is kept through
 * PreferenceHelper: the test with its question states, whether any answer was accepted and a
 * timeout flag. onCreate reads these back to resume at the first unanswered question, and
 * closeScreen and the timeout path reset them. loadQuestion must set currentQuestion before any
 * option handler runs, because the handlers and submitAnswer record the on-screen selection in it.
 */
package net.ralvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.ralvovio.adapter.HorizontalNumberAdapter;
import net.ralvovio.models.IQTest;
import net.ralvovio.models.Option;
import net.ralvovio.models.Question;
import net.ralvovio.models.ScoreIQ;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.PreferenceUtil;
import net.ralvovio.refresh.utils.Utils;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IQTestActivityNew extends AppCompatActivity {

    private TextView ivQuestion, tvChoice1, tvChoice2, tvChoice3, tvChoice4, tvOption1, tvOption2, tvOption3, tvOption4;
    private RelativeLayout loadLay, vgOption1, vgOption2, vgOption3, vgOption4, vgEditText;
    private EditText etEditText;
    private LinearLayout vgFourChoice, vgFourOptions;
    private ImageView ivOption1, ivOption2, ivOption3, ivOption4, backBtn, ivChoice1, ivChoice2, ivChoice3, ivChoice4, ivQuestionImage;
    private RecyclerView rvHorizontalNumber;
    private HorizontalNumberAdapter horizontalNumberAdapter;
    private IQTest iqTest;
    private TextView tvTimerText;
    /**
     * Static, so the running timer belongs to the class, not to one screen instance. stopCountdown
     * and onFinish set it back to null so that a finished timer is never cancelled twice; onDestroy
     * stops it, so no timer outlives its screen.
     */
    private static CountDownTimer countDownTimer;
    /**
     * The question now on screen. It is set by loadQuestion, and the option row handlers, the
     * selectOption methods and submitButtonClick all read or change it, so no handler may run
     * before the first loadQuestion call in onCreate.
     */
    private Question currentQuestion;
    private Button btnSubmit, btnCalculateIQ;
    private NestedScrollView nestedScrollView;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
    /**
     * Holds this activity so that lambdas and anonymous callbacks can pass it as the Context for
     * dialogs, toasts, Glide and intents.
     */
    private Activity mActivity;
    /**
     * The last score parsed by calculateIQ; openCalculateIQActivity hands it to the result screen,
     * so it must be set before that call.
     */
    private ScoreIQ scoreIQ;
    private boolean rewarded = false;
    /**
     * Running count of ticked checkboxes, changed only by the four checkbox listeners.
     * handleSubmitButtonVisibility compares it with 2, so every tick and untick must pass through
     * a listener for the count to stay equal to the number of ticked boxes.
     */
    private int howManyOptionSelected = 0;
    /**
     * Whether the server has accepted at least one answer in this attempt. When time runs out,
     * onFinish scores the test if this is true and discards the attempt if it is false.
     */
    private boolean isSingleAnswerSubmitted = false;
    /**
     * Set when the countdown ends or when a stored timeout is found in onCreate. Once true,
     * submitButtonClick sends nothing and loadQuestion shows the calculate button on every
     * question.
     */
    private boolean isTimeout = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme value "1" picks the light layout and any other value picks the night layout; the
        // selectOption methods apply the same test to choose their colours.
        if (PreferenceHelper.getThemeOfApp().equals("1")) {
            setContentView(R.layout.activity_iq_test_new_light_theme);
        } else {
            setContentView(R.layout.activity_iq_test_new_night_theme);
        }

        mActivity = this;

        // getSerializableExtra returns null when the launcher put no test under "iqTest". That
        // case closes the screen and returns before initView, so no view field is touched.
        iqTest = (IQTest) getIntent().getSerializableExtra("iqTest");
        if (iqTest != null) {
            // Stores the incoming test right away; the block below reads it back through
            // PreferenceHelper, so the rest of setup works on whatever copy PreferenceHelper
            // returns.
            PreferenceHelper.setIQTest(iqTest);
            // Restores the accepted-answer flag from an earlier run of the same attempt, which the
            // timeout handler then relies on.
            isSingleAnswerSubmitted = PreferenceHelper.isSingleAnswerSubmitted();
        } else {
            closeScreen();
            return;
        }

        initView();


        // A null or empty question list closes the screen. It also guarantees that
        // questions.get(selectedPosition) further down has at least one element to return.
        if (iqTest.getQuestions() != null && iqTest.getQuestions().size() > 0) {
            int selectedPosition = 0;
            if (PreferenceHelper.getIQTest() != null) {
                iqTest = PreferenceHelper.getIQTest();
            }

            // A stored timeout flag means no new countdown is started. The clock is frozen at
            // 00:00 and the calculate button stays available, so the user can still ask for a
            // score.
            if (PreferenceHelper.isTimeOut()) {
                tvTimerText.setText("00:00");
                isTimeout = true;
                btnCalculateIQ.setVisibility(View.VISIBLE);
            } else {
                // Otherwise the full time limit of the test, in seconds, is counted down again
                // from the start.
                loadTimer(iqTest.getTime());
            }
            // Picks the first question not yet answered and opens the test there. For example, if
            // the first two questions are answered and the third is not, selectedPosition becomes
            // 2. If all are answered, it stays at 0.
            ArrayList<Question> questions = getFilteredList(iqTest.getQuestions());
            for (int i = 0; i < questions.size(); i++) {
                if (!questions.get(i).isAnswered()) {
                    selectedPosition = i;
                    break;
                }
            }

            // The strip must be built before loadQuestion, because loadQuestion scrolls the strip
            // through its layout manager, which loadHorizontalNumbers installs.
            loadHorizontalNumbers(questions, selectedPosition);
            loadQuestion(questions.get(selectedPosition));
            // Records the moment the test was opened as the last saved time; closeScreen and the
            // timeout path reset it to null.
            PreferenceHelper.setLastTimeSaved(String.valueOf(System.currentTimeMillis()));//when test is loaded, then initially current timestamp
        } else {
            closeScreen();
        }
    }

    /**
     * Returns every question in its original order, so nothing is actually removed. Each Question
     * object is changed in place to carry a 1-based number. Setting the question text to its own
     * value leaves it unchanged.
     */
    private ArrayList<Question> getFilteredList(ArrayList<Question> questions) {

        int questionCount = 1;
        ArrayList<Question> filteredList = new ArrayList<>();
        for (Question question : questions) {
            // Numbers run from 1 to the list size. submitButtonClick and loadQuestion detect the
            // last question by comparing this number with the size, loadQuestion scrolls to number
            // minus 1, and submitAnswer asks the adapter for index number to reach the next
            // question.
            question.setQuestionNumber(questionCount);
            //Set question
            question.setQuestion(question.getQuestion());
            filteredList.add(question);

            questionCount++;
            // Answer type "2" is the checkbox kind, as loadQuestion and submitAnswer treat it;
            // here it is only logged.
            if (question.getAnstype().equals("2")) {
                Log.d("TAG", "==> Yes multiple choice question at position: " + (questionCount));
            }
        }
        return filteredList;
    }

    private void initView() {

        loadLay = findViewById(R.id.loadLay);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        ivQuestion = findViewById(R.id.ivQuestion);
        ivQuestionImage = findViewById(R.id.ivQuestionImage);
        rvHorizontalNumber = findViewById(R.id.rvHorizontalNumber);
        tvTimerText = findViewById(R.id.tvTimerText);

        //four choices
        vgFourChoice = findViewById(R.id.vgFourChoice);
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

        //choices

        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            handleSubmitButtonVisibility(howManyOptionSelected);
        });
        checkBox4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                howManyOptionSelected++;
            } else {
                howManyOptionSelected--;
            }
            handleSubmitButtonVisibility(howManyOptionSelected);
        });


        // options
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

        vgEditText = findViewById(R.id.vgEditText);
        etEditText = findViewById(R.id.etEditText);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnCalculateIQ = findViewById(R.id.btnCalculateIQ);

        // Tapping a row shows submit, clears the answered-with-option flag of the current question
        // and marks option 1 in blue; selectOption1Text also records 1 as the selected option. The
        // other three rows do the same for options 2 to 4.
        vgOption1.setOnClickListener(view -> {

            btnSubmit.setVisibility(View.VISIBLE);
            if (currentQuestion.isAnsweredWithOption()) {
                currentQuestion.setAnsweredWithOption(false);
            }

            selectOption1Text(R.color.blue);
        });
        vgOption2.setOnClickListener(view -> {

            btnSubmit.setVisibility(View.VISIBLE);
            if (currentQuestion.isAnsweredWithOption()) {
                currentQuestion.setAnsweredWithOption(false);
            }

            selectOption2Text(R.color.blue);
        });
        vgOption3.setOnClickListener(view -> {

            btnSubmit.setVisibility(View.VISIBLE);
            if (currentQuestion.isAnsweredWithOption()) {
                currentQuestion.setAnsweredWithOption(false);
            }

            selectOption3Text(R.color.blue);
        });
        vgOption4.setOnClickListener(view -> {

            btnSubmit.setVisibility(View.VISIBLE);
            if (currentQuestion.isAnsweredWithOption()) {
                currentQuestion.setAnsweredWithOption(false);
            }

            selectOption4Text(R.color.blue);
        });

        // The submit button follows the text field: it is visible while the field holds at least
        // one character and GONE once the field is empty again. loadQuestion writing the stored
        // answer into the field also triggers this.
        etEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnSubmit.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Submit and calculate each send one network request; the loading overlay shown during the
        // request is their only guard against repeated taps.
        btnSubmit.setOnClickListener(view -> submitButtonClick());

        btnCalculateIQ.setOnClickListener(view -> calculateIQ());
        backBtn = findViewById(R.id.backBtn);
        // The on-screen back arrow goes through onBackPressed, so it asks for the same exit
        // confirmation as the system back key.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Submit is shown only when exactly two boxes are ticked; with one, three or four ticked, it
     * is INVISIBLE and keeps its space instead of collapsing. For example, ticking a third box
     * moves the count from 2 to 3 and hides the button again.
     */
    private void handleSubmitButtonVisibility(int howManyOptionSelected) {
        if (howManyOptionSelected == 2) {
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server to score the test identified by the stored tkey. Only a status of 1 opens
     * the result screen. Any other status means the server does not yet count the test as
     * complete. A body that cannot be parsed, an error status without a body and a failed
     * request show the generic error message.
     */
    private void calculateIQ() {
        // Never read again in the code shown, but reset to false each time a score is requested.
        rewarded = false;
        Log.d("TAG", "==> Calculate IQ");
        // The loading overlay stays up until onResponse or onFailure hides it; both paths do so
        // before doing anything else.
        loadLay.setVisibility(View.VISIBLE);

        JsonObject jsonObject = new JsonObject();
        // The request carries only the tkey stored in preferences, so the score is tied to
        // whatever attempt that key names, not to the iqTest field.
        jsonObject.addProperty("tkey", PreferenceHelper.getTKey());

        Log.d("TAG", "==> Params: " + jsonObject.toString());

        ApiInterface api = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        // Authorises the call with the stored user's token as a Bearer header, the same way
        // submitAnswer does.
        Call<JsonObject> call = api.get_iq("Bearer " + PreferenceHelper.getUser().getToken(), jsonObject);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d("TAG", "==> onResponse: " + response.body());
                loadLay.setVisibility(View.GONE);

                try {
                    // Gson returns null for a null body, which takes the generic message branch
                    // below; any parsing error goes to the catch block.
                    scoreIQ = new Gson().fromJson(response.body(), ScoreIQ.class);
                    if (scoreIQ != null) {
                        if (scoreIQ.getStatus() == 1) {
                            //Scoring Completed
                            openCalculateIQActivity();
                        } else {
                            showMessage("You Haven't Completed the IQ Test Yet");
                        }
                    } else {
                        showMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadLay.setVisibility(View.GONE);
                Log.d("TAG", "==> onFailure: " + t.getMessage());
                showMessage();
            }
        });
    }

    /**
     * Stops the countdown before leaving so that onFinish can no longer fire and score or discard
     * the test a second time. finish() then removes this screen so that back does not return to
     * it. The stored test is not cleared here, unlike in closeScreen.
     */
    private void openCalculateIQActivity() {
        Intent intent = new Intent(getApplicationContext(), CalculateIQActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("scoreiq", scoreIQ);
        stopCountdown();
        startActivity(intent);
        finish();
    }

    private void startPurchaseActivityAfterAds() {
        Intent intent = new Intent(mActivity, PurchaseActivity.class);
        intent.putExtra("fromAds", true);
        startActivityForResult(intent, 2345);
    }

    /**
     * Called only from the submit button. After a timeout, nothing is sent and only a toast
     * appears.
     */
    private void submitButtonClick() {
        if (!isTimeout) {
            boolean isSubmittingLastQuestion;
            isSubmittingLastQuestion = false;

            // The last question is the one whose number equals the question count. For example,
            // with 30 questions, question 30 sends true, so the screen stays on it after a
            // successful submit.
            if (currentQuestion.getQuestionNumber() == iqTest.getQuestions().size()) {
                isSubmittingLastQuestion = true;
            }
            // The field text is copied onto the question for every kind of question. submitAnswer
            // uses it as the plain-text answer when no box is ticked and no option id is selected,
            // and loadQuestion puts it back into the field later.
            currentQuestion.setEditTextAnswer(etEditText.getText().toString());
            // The strip is updated before the request is sent, so it reflects the attempt even if
            // the request fails.
            horizontalNumberAdapter.updateQuestionState(currentQuestion);
            submitAnswer(currentQuestion, isSubmittingLastQuestion);
        } else {
            showMessage("Timeout");
        }
    }

    /**
     * A horizontal list of question numbers; tapping an entry loads that question through the same
     * loadQuestion path used after a submit.
     */
    private void loadHorizontalNumbers(ArrayList<Question> questions, int selectedPosition) {
        rvHorizontalNumber.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        horizontalNumberAdapter = new HorizontalNumberAdapter(mActivity, questions, selectedPosition, question -> {
            loadQuestion(question);
        });
        rvHorizontalNumber.setAdapter(horizontalNumberAdapter);
    }


    /**
     * Resets all per-question input and then rebuilds the screen from the stored state of the
     * question. The order matters: the boxes are cleared first, currentQuestion is set before the
     * option methods write to it, and the buttons are hidden before stored state may show them
     * again.
     */
    private void loadQuestion(Question question) {

        // Unticking the boxes left ticked from the previous question fires their listeners and
        // brings the count back down. Boxes already clear fire nothing, so the count ends at zero.
        // Their tags are cleared so that no option from the previous question stays attached.
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox1.setTag(null);
        checkBox2.setTag(null);
        checkBox3.setTag(null);
        checkBox4.setTag(null);
        // Closes the soft keyboard that the text field of the previous question may have left
        // open.
        Utils.hideKeyboard(mActivity);

        this.currentQuestion = question;
        // Both buttons start hidden for every question. Restored checkbox ticks, stored typed
        // text, answered state or a timeout below may show them again.
        btnSubmit.setVisibility(View.GONE);
        btnCalculateIQ.setVisibility(View.GONE);

        // For a checkbox question, every stored choice ticks its box and attaches the option at
        // the same index as the tag. Each tick goes through the listener, so two stored choices
        // bring the count to 2 and show submit again right after it was hidden above.
        if (question.getAnstype().equals("2")) {

            if (question.getChoice1() != null) {
                checkBox1.setTag(question.getOptions().get(0));
                checkBox1.setChecked(true);
            }

            if (question.getChoice2() != null) {
                checkBox2.setTag(question.getOptions().get(1));
                checkBox2.setChecked(true);
            }

            if (question.getChoice3() != null) {
                checkBox3.setTag(question.getOptions().get(2));
                checkBox3.setChecked(true);
            }

            if (question.getChoice4() != null) {
                checkBox4.setTag(question.getOptions().get(3));
                checkBox4.setChecked(true);
            }

        } else {
            // For the other kinds, the option last accepted by the server is highlighted in gray
            // rather than the blue used for a fresh tap. Any value other than 1 to 4 clears every
            // highlight and records -1 as the selection.
            switch (question.getFinalOptionIdSubmitted()) {
                case 1:
                    selectOption1Text(R.color.gray);
                    break;
                case 2:
                    selectOption2Text(R.color.gray);
                    break;
                case 3:
                    selectOption3Text(R.color.gray);
                    break;
                case 4:
                    selectOption4Text(R.color.gray);
                    break;
                default:
                    selectNoOption();
            }
        }


        // The question text is parsed as HTML and trimmed through Utils; a null text hides the
        // view.
        if (question.getQuestion() != null) {
            ivQuestion.setVisibility(View.VISIBLE);
            ivQuestion.setText(Utils.trim(Utils.fromHTML(question.getQuestion())));
        } else {
            ivQuestion.setVisibility(View.GONE);
        }


        // Only the first image in the list is shown. Glide caches it on disk in every form it
        // loads, and tapping it opens the zoom screen with the same address.
        if (question.getQueimg() != null && question.getQueimg().size() > 0) {
            ivQuestionImage.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load("https://www.braintest.example/uploads/questions/" + question.getQueimg().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQuestionImage);
            ivQuestionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openZoomImageActivity("https://www.braintest.example/uploads/questions/" + question.getQueimg().get(0));
                }
            });
        } else {
            ivQuestionImage.setVisibility(View.GONE);
        }

        // Restores what was typed for this question earlier; this also fires the text watcher,
        // which sets submit visibility from the restored text.
        etEditText.setText(question.getEditTextAnswer());

        //for choices/options
        if (question.getOptions() != null && question.getOptions().size() == 4) {

            if (question.getAnstype().equals("2")) {
                vgFourChoice.setVisibility(View.VISIBLE);
                vgFourOptions.setVisibility(View.GONE);
                vgEditText.setVisibility(View.GONE);

                // The tags are set again here even for boxes without a stored choice, so that any
                // box the user ticks later carries its option for submitAnswer to read.
                checkBox1.setTag(question.getOptions().get(0));
                // Each option shows its text when present, otherwise its image when present,
                // otherwise neither, so text takes priority over an image. The same rule applies
                // to the other three boxes.
                if (question.getOptions().get(0).getOpans() != null) {
                    tvChoice1.setVisibility(View.VISIBLE);
                    tvChoice1.setText(question.getOptions().get(0).getOpans());
                    ivChoice1.setVisibility(View.GONE);
                } else {
                    tvChoice1.setVisibility(View.GONE);
                    if (question.getOptions().get(0).getOpimg() != null) {
                        ivChoice1.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(0).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice1);
                        ivChoice1.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(0).getOpimg()));
                    } else {
                        ivChoice1.setVisibility(View.GONE);
                    }
                }

                checkBox2.setTag(question.getOptions().get(1));
                if (question.getOptions().get(1).getOpans() != null) {
                    tvChoice2.setVisibility(View.VISIBLE);
                    tvChoice2.setText(question.getOptions().get(1).getOpans());
                    ivChoice2.setVisibility(View.GONE);
                } else {
                    tvChoice2.setVisibility(View.GONE);
                    if (question.getOptions().get(1).getOpimg() != null) {
                        ivChoice2.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(1).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice2);
                        ivChoice2.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(1).getOpimg()));
                    } else {
                        ivChoice2.setVisibility(View.GONE);
                    }
                }

                checkBox3.setTag(question.getOptions().get(2));
                if (question.getOptions().get(2).getOpans() != null) {
                    tvChoice3.setVisibility(View.VISIBLE);
                    tvChoice3.setText(question.getOptions().get(2).getOpans());
                    ivChoice3.setVisibility(View.GONE);
                } else {
                    tvChoice3.setVisibility(View.GONE);
                    if (question.getOptions().get(2).getOpimg() != null) {
                        ivChoice3.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(2).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice3);
                        ivChoice3.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(2).getOpimg()));
                    } else {
                        ivChoice3.setVisibility(View.GONE);
                    }
                }

                checkBox4.setTag(question.getOptions().get(3));
                if (question.getOptions().get(3).getOpans() != null) {
                    tvChoice4.setVisibility(View.VISIBLE);
                    tvChoice4.setText(question.getOptions().get(3).getOpans());
                    ivChoice4.setVisibility(View.GONE);
                } else {
                    tvChoice4.setVisibility(View.GONE);
                    if (question.getOptions().get(3).getOpimg() != null) {
                        ivChoice4.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(3).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivChoice4);
                        ivChoice4.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(3).getOpimg()));
                    } else {
                        ivChoice4.setVisibility(View.GONE);
                    }
                }

            } else {
                vgFourChoice.setVisibility(View.GONE);
                vgFourOptions.setVisibility(View.VISIBLE);
                vgEditText.setVisibility(View.GONE);

                // The tappable rows follow the same text-before-image rule as the checkboxes.
                // Tapping the image opens it enlarged instead of selecting the row, while the
                // surrounding row handles selection.
                if (question.getOptions().get(0).getOpans() != null) {
                    tvOption1.setVisibility(View.VISIBLE);
                    tvOption1.setText(question.getOptions().get(0).getOpans());
                    ivOption1.setVisibility(View.GONE);
                } else {
                    tvOption1.setVisibility(View.GONE);
                    if (question.getOptions().get(0).getOpimg() != null) {
                        ivOption1.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(0).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption1);
                        ivOption1.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(0).getOpimg()));
                    } else {
                        ivOption1.setVisibility(View.GONE);
                    }
                }

                if (question.getOptions().get(1).getOpans() != null) {
                    tvOption2.setVisibility(View.VISIBLE);
                    tvOption2.setText(question.getOptions().get(1).getOpans());
                    ivOption2.setVisibility(View.GONE);
                } else {
                    tvOption2.setVisibility(View.GONE);
                    if (question.getOptions().get(1).getOpimg() != null) {
                        ivOption2.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(1).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption2);
                        ivOption2.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(1).getOpimg()));
                    } else {
                        ivOption2.setVisibility(View.GONE);
                    }
                }

                if (question.getOptions().get(2).getOpans() != null) {
                    tvOption3.setVisibility(View.VISIBLE);
                    tvOption3.setText(question.getOptions().get(2).getOpans());
                    ivOption3.setVisibility(View.GONE);
                } else {
                    tvOption3.setVisibility(View.GONE);
                    if (question.getOptions().get(2).getOpimg() != null) {
                        ivOption3.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(2).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption3);
                        ivOption3.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(2).getOpimg()));
                    } else {
                        ivOption3.setVisibility(View.GONE);
                    }
                }

                if (question.getOptions().get(3).getOpans() != null) {
                    tvOption4.setVisibility(View.VISIBLE);
                    tvOption4.setText(question.getOptions().get(3).getOpans());
                    ivOption4.setVisibility(View.GONE);
                } else {
                    tvOption4.setVisibility(View.GONE);
                    if (question.getOptions().get(3).getOpimg() != null) {
                        ivOption4.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load("https://www.braintest.example/uploads/options/" + question.getOptions().get(3).getOpimg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOption4);
                        ivOption4.setOnClickListener(view -> openZoomImageActivity("https://www.braintest.example/uploads/options/" + question.getOptions().get(3).getOpimg()));
                    } else {
                        ivOption4.setVisibility(View.GONE);
                    }
                }
            }
        } else { //edit text
            // The text-field layout is used when the options list is missing or does not hold
            // exactly four entries.
            vgFourChoice.setVisibility(View.GONE);
            vgFourOptions.setVisibility(View.GONE);
            vgEditText.setVisibility(View.VISIBLE);
        }

        // For an answered question, the calculate button appears only on the last question. On any
        // other question, or on an unanswered one, it stays hidden unless a timeout shows it
        // below.
        if (currentQuestion.isAnswered()) {
            if (currentQuestion.getQuestionNumber() == iqTest.getQuestions().size()) {
                btnCalculateIQ.setVisibility(View.VISIBLE);
            } else {
                btnCalculateIQ.setVisibility(View.GONE);
            }
        }

        try {
            // Keeps the strip in step with the question, using the 1-based number minus 1 as the
            // index. Any exception from this scroll is ignored so the question still finishes
            // loading.
            rvHorizontalNumber.getLayoutManager().scrollToPosition(question.getQuestionNumber() - 1);
        } catch (Exception e) {

        }

        // After a timeout, scoring is the only action left, so the button is shown on every
        // question, overriding the hiding above.
        if (isTimeout) {
            btnCalculateIQ.setVisibility(View.VISIBLE);
        }

        // Runs 800 ms later on the looper of the calling thread, after the content set above has
        // had time to change. Both calls move the scroll view back to the top.
        new Handler().postDelayed(() -> {
            nestedScrollView.scrollTo(0, 0);
            nestedScrollView.fullScroll(View.FOCUS_UP);
        }, 800);
    }

    private void openZoomImageActivity(String imageUrl) {
        Intent intent = new Intent(mActivity, ZoomImageActivity.class);
        intent.putExtra("image", imageUrl);
        startActivity(intent);
    }

    /**
     * mTimer is in seconds and is multiplied by 1000 in int arithmetic, which stays exact up to
     * 2,147,483 seconds. The timer ticks once per second.
     */
    private void loadTimer(int mTimer) {

        countDownTimer = new CountDownTimer(mTimer * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows minutes and seconds and drops whole hours. For example, 1,200,000 ms shows
                // "20:00", while 3,900,000 ms (65 minutes) shows "05:00".
                String hms = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                tvTimerText.setText(hms);
            }

            // Ends the attempt. If an answer was accepted, the test is scored right away; if none
            // was, all stored attempt state is reset and the screen closes without a score. The
            // static reference is cleared first so that a later stopCountdown does not cancel a
            // finished timer.
            public void onFinish() {
                tvTimerText.setText("00:00");
                isTimeout = true;
                btnCalculateIQ.setVisibility(View.VISIBLE);
                countDownTimer = null;
                if (isSingleAnswerSubmitted) {
                    //Timeout after a single Qs Ans
                    calculateIQ();
                } else {
                    //Timeout
                    PreferenceHelper.setIQTest(null);
                    PreferenceHelper.setLastTimeSaved(null);
                    PreferenceHelper.setTimeOut(false);
                    PreferenceHelper.setSingleAnswerSubmitted(false);
                    finish();
                }

            }
        }.start();

    }

    /**
     * The back key alone never leaves, because super is not called. Only "Yes" stops the timer and
     * resets the attempt through closeScreen, and "No" just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setMessage("Do you want to exit this test?").setPositiveButton("Yes", (dialog, which) -> {
            stopCountdown();
            closeScreen();
        }).setNegativeButton("No", (dialog, which) -> {
        }).show();
    }

    /**
     * Resets the timeout flag, the stored test, the last saved time and the accepted-answer flag,
     * so the next launch starts a fresh attempt, and then closes the screen.
     */
    private void closeScreen() {
        PreferenceHelper.setTimeOut(false);
        PreferenceHelper.setIQTest(null);
        PreferenceHelper.setLastTimeSaved(null);
        PreferenceHelper.setSingleAnswerSubmitted(false);
        finish();
    }

    /**
     * The null check and the reset make repeated calls harmless. It runs from onDestroy,
     * back-confirm, the scoring hand-off and the logout path.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    /**
     * Records option 1 on the current question and colours the rows. In the light theme, the
     * chosen row takes the given colour with white text and the others are white with black text.
     * In the night theme, the others use the night card colour and every text stays white.
     */
    private void selectOption1Text(int selectOptionColorCode) {
        currentQuestion.setOptionSelected(1);

        if (PreferenceHelper.getThemeOfApp().equals("1")) {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

        } else {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }

    }

    /**
     * Same colouring rules as selectOption1Text, with the second row as the chosen one and 2
     * recorded.
     */
    private void selectOption2Text(int selectOptionColorCode) {
        currentQuestion.setOptionSelected(2);

        if (PreferenceHelper.getThemeOfApp().equals("1")) {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

        } else {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }
    }

    /**
     * Same colouring rules as selectOption1Text, with the third row as the chosen one and 3
     * recorded.
     */
    private void selectOption3Text(int selectOptionColorCode) {
        currentQuestion.setOptionSelected(3);
        if (PreferenceHelper.getThemeOfApp().equals("1")) {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

        } else {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }
    }

    /**
     * Same colouring rules as selectOption1Text, with the fourth row as the chosen one and 4
     * recorded.
     */
    private void selectOption4Text(int selectOptionColorCode) {
        currentQuestion.setOptionSelected(4);

        if (PreferenceHelper.getThemeOfApp().equals("1")) {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        } else {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, selectOptionColorCode));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }
    }

    /**
     * Records -1 as "nothing selected" and gives all four rows the unselected colours of the
     * current theme.
     */
    private void selectNoOption() {
        currentQuestion.setOptionSelected(-1);
        if (PreferenceHelper.getThemeOfApp().equals("1")) {
            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

        } else {

            vgOption1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption2.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption3.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            vgOption4.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.primaryCardBackgroundColorNight));
            tvOption1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            tvOption4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }
    }

    /**
     * Sends one answer. The "ans" field takes one of three forms, checked in this order. If any
     * box is ticked, it is an array of the ticked option ids, which are also stored back as
     * choices on the question in place of the earlier ones. Next, it is a one-element array
     * holding the selected option's id. Failing both, it is the typed text as a plain string.
     */
    public void submitAnswer(Question questionToBeSubmit, boolean lastQuestion) {
        Log.d("TAG", "==> Submit Answer");
        // The overlay stays up until onResponse or onFailure hides it.
        loadLay.setVisibility(View.VISIBLE);

        JsonObject jsonObject = new JsonObject();
        // The question number is sent as a string, next to the question id, to identify the
        // question.
        jsonObject.addProperty("qno", String.valueOf(questionToBeSubmit.getQuestionNumber()));
        jsonObject.addProperty("qid", questionToBeSubmit.getQid());

        // there is multiple choice
        if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked()) {

            JsonArray jsonArray = new JsonArray();
            // All four stored choices are cleared before the ticked ones are written back. For
            // example, if boxes 1 and 3 were stored and 2 and 3 are now ticked, choice 1 becomes
            // null while choices 2 and 3 hold their option ids.
            questionToBeSubmit.setChoice1(null);
            questionToBeSubmit.setChoice2(null);
            questionToBeSubmit.setChoice3(null);
            questionToBeSubmit.setChoice4(null);

            if (checkBox1.isChecked()) {
                // The tag holds the Option that loadQuestion attached to this box for the current
                // question.
                Option option = (Option) checkBox1.getTag();
                jsonArray.add(option.getOpid());
                questionToBeSubmit.setChoice1(option.getOpid());
            }
            if (checkBox2.isChecked()) {
                Option option = (Option) checkBox2.getTag();
                jsonArray.add(option.getOpid());
                questionToBeSubmit.setChoice2(option.getOpid());
            }
            if (checkBox3.isChecked()) {
                Option option = (Option) checkBox3.getTag();
                jsonArray.add(option.getOpid());
                questionToBeSubmit.setChoice3(option.getOpid());
            }
            if (checkBox4.isChecked()) {
                Option option = (Option) checkBox4.getTag();
                jsonArray.add(option.getOpid());
                questionToBeSubmit.setChoice4(option.getOpid());
            }

            jsonObject.add("ans", jsonArray);
        } else {

            if (questionToBeSubmit.getOptionSelectedOPId() != null) {
                JsonArray jsonArray = new JsonArray();
                jsonArray.add(questionToBeSubmit.getOptionSelectedOPId());
                jsonObject.add("ans", jsonArray);
            } else {
                jsonObject.addProperty("ans", questionToBeSubmit.getEditTextAnswer());
            }
        }

        // The test token from the iqTest object is sent with every answer.
        jsonObject.addProperty("token", iqTest.getTestToken());

        ApiInterface api = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        // Authorises the call with the stored user's token as a Bearer header, the same way
        // calculateIQ does.
        Call<JsonObject> call = api.iq_answer("Bearer " + PreferenceHelper.getUser().getToken(), jsonObject);

        Log.d("TAG", "==> Params: " + jsonObject.toString());

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d("TAG", "==> onResponse: " + response.body());
                loadLay.setVisibility(View.GONE);

                try {
                    // A body that is a JSON object is wrapped into a one-element array. Anything
                    // else becomes "[]", whose getJSONObject(0) throws and lands in the catch
                    // block with the generic message. A null body fails on toString and ends up
                    // there too.
                    String jsonData = response.body().toString();
                    if (!jsonData.startsWith("{")) {
                        jsonData = "[]";
                    } else {
                        jsonData = "[" + response.body().toString() + "]";
                    }
                    JSONArray jsonarray = new JSONArray(jsonData);

                    // A status of "401" stops the countdown, clears the stored preferences and opens login.
                    if (jsonarray.getJSONObject(0).getString("status").equalsIgnoreCase("401")) {
                        //logout
                        stopCountdown();
                        // PreferenceUtil.clear() is called on this path to clear stored
                        // preferences before the login screen opens.
                        PreferenceUtil.clear();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // Any status other than "1" shows the generic message and leaves both the
                    // question and the stored test unchanged.
                    if (!jsonarray.getJSONObject(0).getString("status").equals("1")) {
                        showMessage();
                        return;
                    }

                    // An answer the server accepted (status "1") marks the attempt as having one.
                    // This changes what the timeout does.
                    isSingleAnswerSubmitted = true;
                    PreferenceHelper.setSingleAnswerSubmitted(true);
                    iqTest.setSingleAnswerSubmitted(true);

                    showMessage("Submitted successfully.");
                    // The selection is saved as the accepted answer; loadQuestion uses it to show
                    // the gray highlight when the user returns to this question.
                    currentQuestion.setFinalOptionIdSubmitted(currentQuestion.getOptionSelected());

                    // On the last question, the screen stays put: both buttons show, and the strip
                    // marks index number minus 1, which is this question.
                    if (lastQuestion) {
                        btnSubmit.setVisibility(View.VISIBLE);
                        btnCalculateIQ.setVisibility(View.VISIBLE);
                        if (questionToBeSubmit.getAnstype().equals("2")) {
                            horizontalNumberAdapter.setChoice(questionToBeSubmit);
                        }
                        horizontalNumberAdapter.submittedAnswer(currentQuestion);
                        horizontalNumberAdapter.indicateCurrentQuestion(currentQuestion.getQuestionNumber() - 1);
                    } else {
                        if (questionToBeSubmit.getAnstype().equals("2")) {
                            horizontalNumberAdapter.setChoice(questionToBeSubmit);
                        }
                        horizontalNumberAdapter.submittedAnswer(currentQuestion);
                        // On any other question, index equal to the 1-based number is the next
                        // question. For example, after question 5 is submitted, index 5 selects
                        // question 6, which is then loaded.
                        horizontalNumberAdapter.indicateCurrentQuestion(currentQuestion.getQuestionNumber());
                        Question q = horizontalNumberAdapter.getQuestionByIndex(currentQuestion.getQuestionNumber());
                        if (q != null) {
                            loadQuestion(q);
                        } else {
                            Toast.makeText(mActivity, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    //update new question status into iqtest
                    iqTest.setQuestions(horizontalNumberAdapter.getUpdatedList());
                    // The strip's list is saved into the test and stored, so the next onCreate
                    // reads back these question states and resumes from them.
                    PreferenceHelper.setIQTest(iqTest);


                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("TAG", "==> onFailure: " + t.getMessage());
                loadLay.setVisibility(View.GONE);
                showMessage();
            }
        });


    }

    /**
     * The generic error toast used by every failed request, unreadable response and rejected
     * status in this screen.
     */
    private void showMessage() {
        Toast.makeText(mActivity, "Something went wrong, please try after some times.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the given text for a short time, for outcomes that need a specific message such as
     * "Timeout" or a successful submit.
     */
    private void showMessage(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}

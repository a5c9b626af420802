/*
 * Runs one timed IQ test screen from a JSON test description passed in the launching intent. It
 * shows one question at a time, with text, images and either an option list or a text field, and
 * posts each answer to the server. A row of numbered buttons lets the user jump between questions.
 * guestionApi parses the stored response for the index in textValue. AnswerAdapter draws the
 * options and wires Submit to answer(), while answerEdit posts typed answers. Both answer
 * callbacks record the index in doneQuesNo, count it in totalQuesDone, advance textValue and call
 * guestionApi again. A single static countdown timer starts with the first question shown and is
 * cancelled on exit or destroy; a "401" reply clears the stored user and opens the login screen.
 */
package net.ralvovio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All test state lives in instance fields shared by the tap handlers, the adapter and both answer
 * callbacks. textValue is the zero-based index on screen, doneQuesNo records answered indexes, and
 * totalQuesDone counts the distinct answered ones. Any method that reads one of these sees
 * whatever the last callback left there.
 */
@Deprecated
public class IQTestActivity extends Activity {
    /**
     * Row of numbered buttons, one per question. The child index of each button equals its
     * zero-based question index, which both the tap handler and the answer callbacks rely on when
     * recolouring by index.
     */
    LinearLayout horizontal;
    TextView textView;
    /**
     * Filled with "0" to quesTotal-1 in onCreate, so textArray.get(childIndex) gives the question
     * index as text. The answer callbacks append further entries, but the first quesTotal entries
     * keep their positions.
     */
    ArrayList<String> textArray;
    ScrollView scrollView;
    TextView quesTxt, nextLevelBtnB, explanationDataTxtB, correctAnsTxt, explanationDataTxt, scoreTxt, attempTxt;
    /**
     * Shows the options of the current question. Its item click listener and adapter are replaced
     * each time guestionApi builds a new option list.
     */
    NonScrollListView quesListview;
    LinearLayout quesImg;
    EditText ansEditTxt;
    TextInputLayout ansEditTxtTextInput;
    TextView submitBtn, nextBtn, explanationBtn, timeTxt, nextLevelBtn, explanationBtnB, nextBtnB, calIqBtn;
    ImageView img;
    RelativeLayout explainLay;
    /**
     * Loading overlay, shown while an answer request is in flight and hidden on reply or failure.
     */
    public static RelativeLayout loadLay;
    /**
     * response is the raw test JSON from the "resp" extra and never changes. resp is scratch
     * space: guestionApi rebuilds it from response before use, and the answer callbacks overwrite
     * it with the server reply.
     */
    String response, question, queimg, imagePath, textValue, qid, optiontype, questiontype, anstype, quesTotal, resp;
    /**
     * Static, so stopCountdown from either exit path or onDestroy cancels the one running timer.
     * It is shared by every instance of this screen.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Copied from the stored user in onCreate. The token is sent as a Bearer header with every
     * answer.
     */
    String level = "", token = "";
    /**
     * Last option model built in guestionApi or fetched in getView. It is shared and overwritten
     * by both.
     */
    Model model;
    ArrayList<Model> main_model;
    AnswerAdapter answerAdapter;
    /**
     * The "testToken" value of the test response, sent as "token" with each answer so the server
     * can tie it to this test.
     */
    String queToken;
    SparseBooleanArray checkedPositions;
    /**
     * Row index of the last tapped option of the question on screen, or -1 before any tap. It is
     * static, so guestionApi resets it for each new list of options.
     */
    public static int save = -1;
    View headerView;
    Dialog dialog;
    Typeface tf;
    /**
     * countd goes from 0 to 1 when the timer starts, so later calls of guestionApi never start a
     * second timer. totalQuesDone grows by one for each newly answered index.
     */
    int countd = 0, totalQuesDone = 0;
    public int counter;
    /**
     * doneQuesNo starts empty. Each answered index is added as "," plus its number, and a "|" is
     * appended before every check. For example, answering 0 then 1 gives "|,0|,1", and the next
     * append gives "|,0|,1|". Both ",0|" and ",1|" then match, which is how an index is found
     * done.
     */
    String doneQuesNo = "", nightBtn = "";
    String strCheck;
    int chkAdp = 0;

    /**
     * Builds the screen, the numbered row and the first question. The launch intent must carry
     * "resp" and "quesTotal", and quesTotal must parse as an int, or this throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //To get Theme of App
        String themeColor = PreferenceHelper.getThemeOfApp();
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up. A stored value of "2" selects night, and anything else selects light.
        if(themeColor.equals("2")){
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iq_test_activity);

        // Keeps the display on for the whole timed test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        loadLay = findViewById(R.id.loadLay);
        // getExtras() is read without a null check, so starting this screen without extras fails
        // here.
        response = getIntent().getExtras().getString("resp");
        quesTotal = getIntent().getExtras().getString("quesTotal");

        // The stored user supplies the level and the bearer token. Both are read once and kept for
        // the screen's lifetime.
        User user = PreferenceHelper.getUser();
        level = user.getLevel();
        token = user.getToken();

        calIqBtn = findViewById(R.id.calIqBtn);
        scrollView = findViewById(R.id.scrollView);
        scoreTxt = findViewById(R.id.scoreTxt);
        attempTxt = findViewById(R.id.attempTxt);

        TextView headerText = findViewById(R.id.tvHeaderText);
        ImageView backBtn = findViewById(R.id.backBtn);
        headerText.setText("IQ TEST");

        //Ask before leaving the test
        backBtn.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit this test?")
                .setPositiveButton("Yes", (dialogInterface, which) -> {
                    // Cancels the static timer before leaving so it cannot keep ticking against a
                    // finished screen.
                    stopCountdown();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }).setNegativeButton("No", (dialogInterface, which) -> {}).show());

        quesListview = findViewById(R.id.quesListview);
        quesTxt = findViewById(R.id.tvQuestionText);
        quesImg = findViewById(R.id.quesImg);
        ansEditTxt = findViewById(R.id.ansEditTxt);
        ansEditTxtTextInput = findViewById(R.id.ansEditTxtTextInput);
        submitBtn = findViewById(R.id.submitBtn);
        nextBtn = findViewById(R.id.nextBtn);
        nextLevelBtn = findViewById(R.id.nextLevelBtn);
        explanationDataTxt = findViewById(R.id.explanationDataTxt);
        explanationBtn = findViewById(R.id.explanationBtn);
        explainLay = findViewById(R.id.explainLay);
        correctAnsTxt = findViewById(R.id.correctAnsTxt);

        TextView txtLay = findViewById(R.id.txtLay);

        // Tapping this view dismisses the explanation overlay.
        txtLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                explainLay.setVisibility(View.GONE);
            }
        });

        horizontal = findViewById(R.id.horizontal);

        // Bold font used by every numbered button below.
        tf = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");

        textArray = new ArrayList<String>();
        // Creates one button per question, labelled i+1, so quesTotal "5" gives buttons 1 to 5 for
        // indexes 0 to 4. Theme value "1" gets black text on the light background, and any other
        // value gets white text on the night background.
        for (int i = 0; i < Integer.parseInt(quesTotal); i++) {

            textArray.add(String.valueOf(i));
            textView = new TextView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 30, 0);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(22);
            textView.setTypeface(tf);
            textView.setPadding(40, 15, 40, 15);
            textView.setText(String.valueOf(i + 1));
            if(PreferenceHelper.getThemeOfApp().equals("1")){
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setBackgroundResource(R.drawable.button_bg_b);
            } else {
                textView.setBackgroundResource(R.drawable.button_bg_b_night);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
            horizontal.addView(textView);
            // Runs on every pass but always targets child 0, so the first button stays marked as
            // the starting question.
            horizontal.getChildAt(0).setBackgroundResource(R.drawable.button_bg_clr_gray);

            // Each button gets its own listener. The listener finds its question from its position
            // in the row, not from the loop variable.
            textValue = "0";
            // Jumps to the tapped question, then recolours the row: answered indexes go grey,
            // unanswered white, and the tapped one gets the highlight.
            textView.setOnClickListener(v -> {
                TextView textView1 = (TextView) v;
                textView1.setTextColor(Color.BLACK);
                // A second scroll to the top 200 ms later, after the new question has been laid
                // out.
                new Handler().postDelayed(() -> {
                    scrollView.fullScroll(View.FOCUS_UP);
                }, 200);
                // Child index equals question index. For example, the third button gives at = 2,
                // and textValue becomes "2".
                final int at = horizontal.indexOfChild(v);
                textValue = textArray.get(at).toString();
                // Empties the old option list before guestionApi builds the new one.
                if (main_model != null) {
                    main_model.clear();
                }
                if (answerAdapter != null) {
                    answerAdapter.clear();
                }
                System.out.println("doneQuesNo>>>" + doneQuesNo);
                // With nothing answered yet, the tapped question is shown once. Otherwise
                // guestionApi runs once per comma-separated token of doneQuesNo, and each run
                // rebuilds the same question at textValue.
                if (doneQuesNo.equalsIgnoreCase("")) {
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_UP);
                    guestionApi();
                } else {
                    StringTokenizer st = new StringTokenizer(doneQuesNo, ",");
                    while (st.hasMoreElements()) {

                        String dd = st.nextElement().toString();
                        System.out.println("doneQuesNo>>>" + dd + "   textValue>>" + textValue);
                        System.out.println("doneQuesNo>>out>" + dd + "   textValue>>" + textValue);
                        scrollView.setVisibility(View.VISIBLE);
                        scrollView.fullScroll(View.FOCUS_UP);
                        guestionApi();
                    }
                }
                // The trailing "|" lets the last recorded index match the ",n|" pattern in the
                // loop below.
                doneQuesNo = doneQuesNo + "|";
                // Any index found as ",n," or ",n|" is shown grey as answered. Every other button
                // is reset to white, which also clears an earlier highlight.
                for (int i1 = 0; i1 < Integer.parseInt(quesTotal); i1++) {
                    System.out.println("strCheck>>>" + doneQuesNo);
                    System.out.println("strCheck>>>" + doneQuesNo);
                    textView1.setTextColor(Color.BLACK);
                    System.out.println("strTEXT>>>>PPP>>" + strCheck + "  >>>" + String.valueOf(i1));

                    if (doneQuesNo.contains("," + String.valueOf(i1) + ",") || doneQuesNo.contains("," + String.valueOf(i1) + "|")) {
                        System.out.println("FFDDDDDD>>" + doneQuesNo + "  >>>" + String.valueOf(i1));
                            horizontal.getChildAt(i1).setBackgroundResource(R.drawable.button_bg_clr_gray);
                            textView1.setTextColor(Color.BLACK);
                    } else {
                            horizontal.getChildAt(i1).setBackgroundResource(R.drawable.button_bg_white);
                            textView1.setTextColor(Color.BLACK);
                    }


                }
                // Only the tapped button, where at equals textValue, gets the highlighted
                // background and white text.
                for (int i2 = 0; i2 < Integer.parseInt(quesTotal); i2++) {
                    int tempValue = Integer.parseInt(textValue);
                    System.out.println("at>>>>>>" + tempValue + "     i>>>" + i2);

                    textView1.setTextColor(Color.BLACK);
                    if (tempValue == i2) {
                            horizontal.getChildAt(at).setBackgroundResource(R.drawable.button_bg_clr);
                            textView1.setTextColor(Color.WHITE);
                        // In either night mode the loop stops as soon as the tapped button is
                        // highlighted.
                        if (nightBtn.equalsIgnoreCase("1") || nightBtn.equalsIgnoreCase("2")) {
                            return;
                        }
                    } else {
                            textView1.setTextColor(Color.BLACK);
                    }

                }
            });
        }

        // Starts the test at the first question, index 0.
        textValue = "0";

        scrollView.setVisibility(View.VISIBLE);
        scrollView.fullScroll(View.FOCUS_UP);
        guestionApi();

        // Opens the IQ result screen. The button becomes visible once every question is answered
        // or the timer runs out.
        calIqBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CalculateIQActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });

        // to scroll up: when Activity Open
        // A second scroll to the top after 1.5 s, for images that load after the first layout
        // pass.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 1500);


    }

    //Shows the current question from the test response
    public void guestionApi() {
        // Fills the question text, images, timer and options for index textValue. Any parse error,
        // including an index past the end of "questions", is swallowed and the screen is left as
        // it was, but without Submit, so no answer is posted for the question left on screen.
        if (main_model != null) {
            // Empties the previous option rows so they do not mix with the new question's options.
            main_model.clear();
        }
        if (answerAdapter != null) {
            answerAdapter.clear();
        }

        try {

            // Wraps a single object in brackets so both an object and an array parse as a
            // JSONArray. The first element is then used. For example, {"status":"1"} becomes
            // [{"status":"1"}].
            if (response.startsWith("{")) {
                resp = "[" + response + "]";
            }

            JSONArray jsonArray = new JSONArray(response.startsWith("{") ? resp : response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // getString throws if "status" is missing, which lands in the catch below and hides
            // Submit.
            String status = jsonObject.getString("status");
            System.out.println("question>>status>>" + status);
            System.out.println("question>>status>>" + totalQuesDone + "   >>" + quesTotal);

            // Once every question has been answered, the result button replaces Submit and the
            // question text is hidden. The rest of the method still runs for the current index.
            if (totalQuesDone == Integer.parseInt(quesTotal)) {
                calIqBtn.setVisibility(View.VISIBLE);
                submitBtn.setVisibility(View.GONE);
                quesTxt.setVisibility(View.GONE);
            } else {
                submitBtn.setVisibility(View.VISIBLE);
                quesTxt.setVisibility(View.VISIBLE);
            }

            // Only status "1" carries questions. Any other value shows a message and returns to
            // the main screen.
            if (status.equalsIgnoreCase("1")) {

                String questions = jsonObject.getString("questions");
                String time = jsonObject.getString("time");
                // Read on every call, so each answer is posted with the token of the stored
                // response.
                queToken = jsonObject.getString("testToken");

                System.out.println("question>>>>" + question);

                JSONArray jray = new JSONArray(questions);
                // textValue "0" picks the first question. An index past the end throws, and the
                // catch below handles it.
                JSONObject jObject = jray.getJSONObject(Integer.parseInt(textValue));

                // Every key is required: a missing one throws and skips the rest of the display.
                qid = jObject.getString("qid");
                question = jObject.getString("question");
                queimg = jObject.getString("queimg");
                questiontype = jObject.getString("questiontype");
                optiontype = jObject.getString("optiontype");
                anstype = jObject.getString("anstype");

                String options = jObject.getString("options");

                //Get Question
                System.out.println("queimg>>>>" + queimg);

                // The literal text "null" means the question has no text. Otherwise the HTML is
                // rendered, using compact mode from API 24 upward.
                if (question.equalsIgnoreCase("null")) {
                    quesTxt.setText("");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        quesTxt.setText(Html.fromHtml(question, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        quesTxt.setText(Html.fromHtml(question));
                    }
                }

                // Covers HTML that renders to the word "null".
                if (quesTxt.getText().toString().equalsIgnoreCase("null")) {
                    quesTxt.setText("");
                }

                //Get all images from Question
                quesImg.clearFocus();
                // Clears the previous question's images so they are not stacked under the new
                // ones.
                quesImg.removeAllViews();
                if (queimg.equalsIgnoreCase("null")) {
                    quesImg.setVisibility(View.GONE);
                } else {
                    quesImg.setVisibility(View.VISIBLE);
                    // queimg is the text of a JSON array of file names. Stripping the brackets and
                    // quotes and splitting on commas turns ["a.png","b.png"] into a.png and b.png,
                    // and each name gets its own ImageView.
                    String extracted = queimg.replace("[", "");
                    System.out.println(extracted);
                    String extracted1 = extracted.replace("]", "");
                    System.out.println(extracted1);

                    StringTokenizer st = new StringTokenizer(extracted1, ",");
                    while (st.hasMoreElements()) {

                        // imagePath is a field; each image's click listener keeps its own path.
                        imagePath = st.nextElement().toString();
                        imagePath = imagePath.replace("\"", "");

                        System.out.println("queimg>>>imagePath>>>" + imagePath);

                        // A new view per image, sized between the given minimum and maximum
                        // bounds.
                        img = new ImageView(getApplicationContext());
                        img.setMaxHeight(800);
                        img.setMinimumHeight(400);
                        img.setMaxWidth(400);
                        img.setMinimumWidth(800);
                        quesImg.addView(img);

                        // Glide loads the file from the server's question image folder into the
                        // new view. The load runs asynchronously.
                        Glide.with(this)
                                .load("https://www.quizmedia.example/uploads/questions/" + imagePath)
                                .into(img);
                        scrollView.fullScroll(View.FOCUS_UP);

                        //Image open in new Activity
                        final String path = imagePath;
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.out.println("pos>>>");

                                Intent intent = new Intent(getApplicationContext(), ZoomImage.class);
                                intent.putExtra("image", "https://www.quizmedia.example/uploads/questions/" + path);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);

                            }
                        });
                    }
                }


                // time is the test length in seconds and is used only the first time a question is
                // shown. "600" gives 600000 ms and a first display of "10:00". "125" shows
                // "02:05".
                if (!time.equalsIgnoreCase(null) && !time.equalsIgnoreCase("null") && countd == 0) {
                    countd = 1;
                    timeTxt = findViewById(R.id.tvTimerText);
                    timeTxt.setVisibility(View.VISIBLE);
                    // Integer.valueOf throws on non-numeric text, which the catch below handles.
                    countDownTimer = new CountDownTimer(Integer.valueOf(time) * 1000, 1000) {
                        //Count Down Timer of the test
                        public void onTick(long millisUntilFinished) {
                            timeTxt.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                        }

                        // At zero, the timer clears the shared reference and shows the result
                        // button. The question stays on screen.
                        public void onFinish() {
                            timeTxt.setText("00:00");
                            countDownTimer = null;
                            calIqBtn.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }

                //To check option type
                if (optiontype.equalsIgnoreCase("2")) {
                    ansEditTxtTextInput.setVisibility(View.VISIBLE);
                    ansEditTxt.setVisibility(View.VISIBLE);
                    submitBtn.setVisibility(View.VISIBLE);

                    submitBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field only shows a hint, and no request is sent.
                            if (ansEditTxt.getText().toString().equalsIgnoreCase("")) {
                                Toast.makeText(getApplicationContext(), "Answer", Toast.LENGTH_SHORT).show();
                            } else {
                                // Hides the keyboard before posting the answer.
                                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                answerEdit();
                            }

                        }
                    });
                } else {
                    ansEditTxt.setVisibility(View.GONE);
                    ansEditTxtTextInput.setVisibility(View.GONE);
                }

                // options is a JSON array. Each entry needs "opid", "optype", "opans" and "opimg",
                // or the whole display stops in the catch.
                if (!options.equalsIgnoreCase(null) && !options.equalsIgnoreCase("null")) {
                    submitBtn.setVisibility(View.VISIBLE);
                    System.out.println("options>>>" + options);
                    JSONArray jsonArrayOptions = new JSONArray(options);
                    main_model = new ArrayList<Model>();

                    for (int i = 0; i < jsonArrayOptions.length(); i++) {
                        JSONObject jsonObjectOption = jsonArrayOptions.getJSONObject(i);
                        model = new Model();

                        String opid = jsonObjectOption.getString("opid");
                        String optype = jsonObjectOption.getString("optype");
                        String opans = jsonObjectOption.getString("opans");
                        String opimg = jsonObjectOption.getString("opimg");

                        System.out.println("ans_opid>>>>>" + opid);

                        model.setAns_opid(opid);
                        model.setAns_optype(optype);
                        model.setAns_opans(opans);
                        model.setAns_opimg(opimg);

                        main_model.add(model);
                    }

                    // Clears the tapped-row marker so a row index from the previous question is
                    // not applied to this list.
                    save = -1;
                    // The adapter draws the rows and, while drawing them, wires the item click and
                    // Submit listeners.
                    answerAdapter = new AnswerAdapter(this, R.layout.ques_list_items, main_model);
                    quesListview.setAdapter(answerAdapter);
                    answerAdapter.notifyDataSetChanged();

                    checkedPositions = quesListview.getCheckedItemPositions();
                }
            } else {
                Toast.makeText(this, "No more questions available", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            submitBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels and forgets the shared timer. A second call finds null and does nothing.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Draws each option row of the current question and keeps the chosen option id in opId. Submit
     * sends that id to the server through answer().
     */
    public class AnswerAdapter extends ArrayAdapter<Model> {
        /**
         * The same list guestionApi built as main_model.
         */
        ArrayList<Model> optionList = new ArrayList<Model>();
        /**
         * Radio button of the last tapped row. It is first set to the last row's button when that
         * row is drawn.
         */
        private RadioButton selected = null;
        Context ctx;
        int Layout;

        public AnswerAdapter(Context context, int resources, ArrayList<Model> optionList) {
            super(context, resources, optionList);
            this.ctx = context;
            this.Layout = resources;
            this.optionList = optionList;
        }

        /**
         * chkCheck counts ticked checkboxes and stays between 0 and 2: a third tick is undone at
         * once.
         */
        int chkCheck = 0, curSelected = 0;
        JsonArray jsonArray;
        /**
         * Null until the user picks something. Submit refuses to post while it is null.
         */
        String opId;

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Reuses a recycled row and its holder when one is passed in, and otherwise inflates a
            // new row and stores the holder as its tag.
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(Layout, null);
                holder.radioButton = convertView.findViewById(R.id.radio);
                holder.checkBox = convertView.findViewById(R.id.checkBox);
                holder.ansTxt = convertView.findViewById(R.id.ansTxt);
                holder.img = convertView.findViewById(R.id.img);
                holder.linBtn = convertView.findViewById(R.id.linBtn);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Answer Option of Question
            model = optionList.get(position);
            // anstype "1" hides the radio button, and "2" shows the checkbox. Other values leave
            // the row's visibility as inflated or as last recycled.
            if (anstype.equalsIgnoreCase("1")) {
                holder.radioButton.setVisibility(View.GONE);
            } else if (anstype.equalsIgnoreCase("2")) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            //To get All answer text with images from question
            if (!optionList.get(position).getAns_opans().equalsIgnoreCase(null) && !optionList.get(position).getAns_opans().equalsIgnoreCase("null")) {
                holder.ansTxt.setVisibility(View.VISIBLE);
                holder.ansTxt.setText(optionList.get(position).getAns_opans());
            } else {
                holder.ansTxt.setVisibility(View.GONE);
            }
            if (!optionList.get(position).getAns_opimg().equalsIgnoreCase(null) && !optionList.get(position).getAns_opimg().equalsIgnoreCase("null")) {
                holder.img.setVisibility(View.VISIBLE);
                // Glide loads the option image and caches it on disk for reuse when rows are
                // redrawn.
                Glide.with(getContext())
                        .load("https://www.quizmedia.example/uploads/options/" + optionList.get(position).getAns_opimg())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);
            } else {
                holder.img.setVisibility(View.GONE);
            }

            //Image open in new Activity
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ZoomImage.class);
                    intent.putExtra("image", "https://www.quizmedia.example/uploads/options/" + optionList.get(position).getAns_opimg());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                }
            });

            // The first time the last row is drawn with no selection yet, its radio button is
            // unchecked and remembered as the selection.
            if (position == getCount() - 1 && selected == null) {
                holder.radioButton.setChecked(false);
                selected = holder.radioButton;
            }

            scrollView.fullScroll(View.FOCUS_UP);

            final ViewHolder finalHolder = holder;

            //To perform Click Event for Radio Button
            quesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // Gives the tapped row the selected background. Its text turns white in night
                    // mode, while in the light theme every visible row goes black and the tapped
                    // one white.
                    parent.getChildAt(position1).setBackgroundResource(R.drawable.list_item_bg);
                    if(nightBtn.equalsIgnoreCase("1")) {
                        TextView ansTxtSelect = parent.getChildAt(position1).findViewById(R.id.ansTxt);
                        ansTxtSelect.setTextColor(Color.parseColor("#ffffff"));
                    } else if(nightBtn.equalsIgnoreCase("2")) {
                        TextView ansTxtSelect = parent.getChildAt(position1).findViewById(R.id.ansTxt);
                        ansTxtSelect.setTextColor(Color.parseColor("#ffffff"));
                    } else {

                        // Without night mode, every row is first reset to black text. The tapped
                        // row then turns white.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            TextView ansTxtRow = parent.getChildAt(i).findViewById(R.id.ansTxt);
                            ansTxtRow.setTextColor(Color.parseColor("#000000"));
                        }

                        TextView ansTxtSelect = parent.getChildAt(position1).findViewById(R.id.ansTxt);
                        ansTxtSelect.setTextColor(Color.parseColor("#ffffff"));
                    }
                    // Resets the previously tapped row to white, so only one row looks selected at
                    // a time.
                    if (save != -1 && save != position1) {
                            parent.getChildAt(save).setBackgroundResource(R.drawable.button_bg_white);
                    }
                    save = position1;

                    // The tapped row's own holder, not that of the row built last.
                    ViewHolder tapped = (ViewHolder) view.getTag();
                    tapped.radioButton.setChecked(true);
                    selected = tapped.radioButton;
                    // A tap replaces any earlier choice with this single option id.
                    opId = optionList.get(position1).getAns_opid();
                    System.out.println("jsonString>>>" + opId);
                }
            });

            //To perform Click Event for Check Box
            System.out.println("chkCheck>>>" + chkCheck);
            // Checkboxes build opId from up to two ids. Ticking 12 then 15 gives "12,15", and a
            // third tick unticks itself, which fires this listener again with isChecked false.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    System.out.println("isChecked>>dd>" + isChecked);
                    System.out.println("chkCheck>>aass>" + chkCheck);
                    if (isChecked) {
                        if (chkCheck == 0) {
                            chkCheck++;
                            opId = optionList.get(position).getAns_opid();
                            System.out.println("jsonString>>fff>" + opId);

                            System.out.println("jsonString>>fffchkCheckjj>" + chkCheck);
                        } else if (chkCheck == 1) {

                            chkCheck++;
                            opId = opId + "," + optionList.get(position).getAns_opid();
                            System.out.println("jsonString>>bb>" + opId);

                            System.out.println("jsonString>>bbmkmkmk>" + chkCheck);


                        } else {
                            finalHolder.checkBox.setChecked(false);
                        }

                    } else {
                        // Unticking the only ticked box empties opId to "", not null.
                        if (chkCheck == 1) {
                            chkCheck = 0;
                            opId = "";
                            System.out.println("jsonString>>ggg>" + opId);

                            System.out.println("jsonString>>gggnnnnnn>" + chkCheck);


                        } else if (chkCheck == 2) {
                            chkCheck = 2;
                            // Unticking with two set keeps the other whole id. "12,15" minus 15
                            // leaves "12", and "12,1" minus 1 leaves "12".
                            ArrayList<String> ids = new ArrayList<String>(Arrays.asList(opId.split(",")));
                            ids.remove(optionList.get(position).getAns_opid());
                            opId = TextUtils.join(",", ids);
                            chkCheck--;

                            System.out.println("jsonString>>gggjjk>" + opId);

                            System.out.println("jsonString>>gggjjkfggggg>" + chkCheck);

                        } else {
                            finalHolder.checkBox.setChecked(false);
                        }
                    }
                    System.out.println("chkCheck>>hh>" + chkCheck);
                }
            });

            // Posts the chosen ids. Commas become spaces, so "12,15" is sent as the one-element
            // array ["12 15"].
            submitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (opId == null) {
                            Toast.makeText(getContext(), "Select Answer", Toast.LENGTH_SHORT).show();
                        } else {
                            if (opId.contains(",")) {
                                opId = opId.replace(",", " ");
                            }
                            jsonArray = new JsonArray();
                            jsonArray.add(opId);

                            System.out.println("jsonArray>>>" + opId);

                            answer();
                        }
                }
            });
            return convertView;
        }

        /**
         * Posts one answer with qno as textValue+1, so index 2 is sent as "3", together with the
         * question id, the answer array and the test token. A successful reply records the index
         * and shows the next question.
         */
        public void answer() {
            System.out.println("==> submit question");
            loadLay.setVisibility(View.VISIBLE);
            int at = Integer.valueOf(textValue) + 1;
            JsonObject params = new JsonObject();
            params.addProperty("qno", String.valueOf(at));
            params.addProperty("qid", qid);
            params.add("ans", jsonArray);
            params.addProperty("token", queToken);
            System.out.println("==> params: " + params.toString());

            ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
            apiInterface.iq_answer("Bearer " +token, params).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        loadLay.setVisibility(View.GONE);
                        System.out.println("==> Response: " + response.body().toString());
                        // The same bracket wrapping as guestionApi, so the first element holds
                        // "status".
                        if (response.body().toString().startsWith("{")) {
                            resp = "[" + response.body().toString() + "]";
                        }
                        JSONArray jr = new JSONArray(resp);
                        JSONObject jsonObject =  jr.getJSONObject(0);
                        String status = jsonObject.getString("status");
                        // "401" clears the four stored user values, opens login and finishes this
                        // screen.
                        if (status.equalsIgnoreCase("401")) {
                            saveUser_Id("");
                            saveUser_Name("");
                            savelevel("");
                            savetoken("");
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            finish();
                        }
                        // Records the current index using the doneQuesNo format described above.
                        // An index already present is not counted twice, so totalQuesDone only
                        // grows for new answers.
                        doneQuesNo = doneQuesNo + "|";
                        for (int i5 = 0; i5 < Integer.parseInt(quesTotal); i5++) {

                            textArray.add(String.valueOf(i5));
                            int tempValue = Integer.parseInt(textValue);
                            System.out.println("at>>>>>>" + tempValue + "     i>>>" + i5);

                            if (tempValue == i5) {
                                    // Turns the just-answered question's button grey.
                                    horizontal.getChildAt(tempValue).setBackgroundResource(R.drawable.button_bg_clr_gray);

                                if (doneQuesNo.equalsIgnoreCase("")) {
                                    doneQuesNo = "," + textValue;
                                    totalQuesDone = 1;
                                    break;
                                } else {
                                    if (doneQuesNo.contains("," + textValue + ",") || doneQuesNo.contains("," + textValue + "|")) {
                                        System.out.println("doneQuesNoPKK>>if>>" + doneQuesNo);
                                        System.out.println("doneQuesNoPKK>>if>>" + textValue);

                                    } else {
                                        doneQuesNo = doneQuesNo + "," + textValue;
                                        totalQuesDone++;

                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // No body (an error status) or no readable status: the answer was not
                        // recorded, so the question stays on screen to be submitted again.
                        Toast.makeText(getContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    System.out.println("njnjn>>>>>>" + quesTotal + "     totalQuesDone>>" + totalQuesDone);
                    // Advances to the next index. When it passes the last question, guestionApi
                    // hits the index error and leaves the screen unchanged.
                    textValue = String.valueOf(Integer.valueOf(textValue) + 1);
                    System.out.println("textView>>>" + textValue);
                    System.out.println("doneQuesNo>>>" + doneQuesNo);
                    // Calls guestionApi for the new index once for each token up to one equal to
                    // it, and each call shows the same question.
                    if (doneQuesNo.equalsIgnoreCase("")) {
                        scrollView.setVisibility(View.VISIBLE);
                        scrollView.fullScroll(View.FOCUS_UP);
                        guestionApi();

                    } else {
                        StringTokenizer st = new StringTokenizer(doneQuesNo, ",");
                        while (st.hasMoreElements()) {

                            String dd = st.nextElement().toString();
                            System.out.println("doneQuesNo>>>" + dd + "   textValue>>" + textValue);

                            if (dd.equalsIgnoreCase(textValue)) {
                                System.out.println("doneQuesNo>>innn>" + dd + "   textValue>>" + textValue);
                                scrollView.setVisibility(View.VISIBLE);
                                scrollView.fullScroll(View.FOCUS_UP);
                                guestionApi();
                                break;

                            } else {
                                System.out.println("doneQuesNo>>out>" + dd + "   textValue>>" + textValue);
                                scrollView.setVisibility(View.VISIBLE);
                                scrollView.fullScroll(View.FOCUS_UP);
                                guestionApi();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network failure: the overlay is hidden and the question stays on screen to
                    // be tried again.
                    Log.e("response-failure", call.toString());
                    loadLay.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            });
        }

        //Pass the all elements of Answer to retain the Values when Scroll Up & Down
        class ViewHolder {
            private RadioButton radioButton;
            CheckBox checkBox;
            TextView ansTxt;
            ImageView img;
            LinearLayout linBtn;
        }

    }

    /**
     * Writes to the "RalvoVio" preferences synchronously. commit blocks until written.
     */
    public void savelevel(String level) {
        try {
            int mode = MODE_PRIVATE;
            SharedPreferences.Editor mySPrefs = getSharedPreferences("RalvoVio",
                    mode).edit();
            mySPrefs.putString("level", level);
            System.out.println("level>>>>>>>>>>" + level);
            mySPrefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Post method for submit answer in Edit Text
    public void answerEdit() {
        // Same request as answer(), except that "ans" is the trimmed typed text as a plain string,
        // not an array.
        loadLay.setVisibility(View.VISIBLE);
        int at = Integer.valueOf(textValue) + 1;
        JsonObject params = new JsonObject();
        params.addProperty("qno", String.valueOf(at));
        params.addProperty("qid", qid);
        params.addProperty("ans", ansEditTxt.getText().toString().trim());
        params.addProperty("token", queToken);
        System.out.println("sendData>>>" + params.toString());


        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        apiInterface.iq_answer("Bearer " + token, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    loadLay.setVisibility(View.GONE);
                    // Clears the field whenever a reply arrives, before the status is checked.
                    ansEditTxt.setText("");
                    System.out.println("iq_answer>>>" + response.body().toString());
                    if (response.body().toString().startsWith("{")) {
                        resp = "[" + response.body().toString() + "]";
                    }
                    JSONArray jsonArray = new JSONArray(resp);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("status");

                    // A "401" reply logs out the same way as answer().
                    if (status.equalsIgnoreCase("401")) {
                        saveUser_Id("");
                        saveUser_Name("");
                        savelevel("");
                        savetoken("");
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }
                    // Records the index with the same doneQuesNo rules as answer(), turning its
                    // button grey.
                    doneQuesNo = doneQuesNo + "|";
                    for (int i = 0; i < Integer.parseInt(quesTotal); i++) {

                        textArray.add(String.valueOf(i));
                        int tempValue = Integer.parseInt(textValue);
                        System.out.println("at>>>>>>" + tempValue + "     i>>>" + i);
                        if (tempValue == i) {
                                horizontal.getChildAt(tempValue).setBackgroundResource(R.drawable.button_bg_clr_gray);
                            if (doneQuesNo.equalsIgnoreCase("")) {
                                doneQuesNo = "," + textValue;
                                totalQuesDone = 1;
                                break;
                            } else {
                                if (doneQuesNo.contains("," + textValue + ",") || doneQuesNo.contains("," + textValue + "|")) {
                                    System.out.println("doneQuesNoPKK>>if>>" + doneQuesNo);
                                    System.out.println("doneQuesNoPKK>>if>>" + textValue);

                                } else {
                                    doneQuesNo = doneQuesNo + "," + textValue;
                                    totalQuesDone++;
                                    System.out.println("doneQuesNoPKK>>" + doneQuesNo);
                                    System.out.println("doneQuesNoPKK>>" + textValue);
                                }
                                break;
                            }

                        }
                    }
                } catch (Exception e) {
                    // No body (an error status) or no readable status: the answer was not
                    // recorded, so the question stays on screen to be submitted again.
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Moves on to the next index after a recorded answer.
                textValue = String.valueOf(Integer.valueOf(textValue) + 1);
                System.out.println("textView>>>" + textValue);
                System.out.println("njnjn>>>>>>" + quesTotal + "     totalQuesDone>>" + totalQuesDone);

                // After the final answer, the lists are emptied and guestionApi shows the result
                // button in place of Submit.
                if ((totalQuesDone == Integer.parseInt(quesTotal))) {
                    if (main_model != null) {
                        main_model.clear();
                    }
                    if (answerAdapter != null) {
                        answerAdapter.clear();
                    }
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_UP);
                    guestionApi();
                }

                System.out.println("doneQuesNo>>>" + doneQuesNo);

                if (doneQuesNo.equalsIgnoreCase("")) {
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_UP);
                    guestionApi();
                } else {
                    StringTokenizer st = new StringTokenizer(doneQuesNo, ",");
                    while (st.hasMoreElements()) {

                        String dd = st.nextElement().toString();
                        System.out.println("doneQuesNo>>>" + dd + "   textValue>>" + textValue);

                        // In this path, a token equal to the new index hides the question area and
                        // stops. Tokens before it each show the new question.
                        if (dd.equalsIgnoreCase(textValue)) {
                            System.out.println("doneQuesNo>>innn>" + dd + "   textValue>>" + textValue);
                            scrollView.setVisibility(View.GONE);
                            break;
                        } else {
                            System.out.println("doneQuesNo>>out>" + dd + "   textValue>>" + textValue);
                            scrollView.setVisibility(View.VISIBLE);
                            scrollView.fullScroll(View.FOCUS_UP);
                            guestionApi();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("response-failure", call.toString());
                loadLay.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // Android Back Button: ask before leaving the test
    @Override
    public void onBackPressed() {
        // Replaces the default back action: the screen closes only if the user confirms.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit this test?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The same exit as the header back button: stop the timer, open the main
                        // screen and finish.
                        stopCountdown();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // However the screen goes (rotation, the system), its timer goes with it.
        stopCountdown();
        super.onDestroy();
    }

    /**
     * This key and the next two share the "RalvoVio" file with savelevel. Clearing all four on
     * "401" logs the user out.
     */
    public void saveUser_Id(String user_id) {
        try {
            int mode = MODE_PRIVATE;
            SharedPreferences.Editor mySPrefs = getApplicationContext().getSharedPreferences("RalvoVio",
                    mode).edit();
            mySPrefs.putString("User_Id", user_id);
            System.out.println("User_Id>>>>>>>>>>" + user_id);
            mySPrefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUser_Name(String userName) {
        try {
            int mode = MODE_PRIVATE;
            SharedPreferences.Editor mySPrefs = getApplicationContext().getSharedPreferences("RalvoVio",
                    mode).edit();
            mySPrefs.putString("User_Name", userName);
            System.out.println("User_Name>>>>>>>>>>" + userName);
            mySPrefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the token. Its log line omits the value.
     */
    public void savetoken(String token) {
        try {
            int mode = MODE_PRIVATE;
            SharedPreferences.Editor mySPrefs = getApplicationContext().getSharedPreferences("RalvoVio",
                    mode).edit();
            mySPrefs.putString("token", token);
            System.out.println("token>>>>>>>>>> saved");
            mySPrefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Runs one timed quiz question for the level chosen in the menu: it asks the server for a
 * question, shows its HTML text, images and either a free-text field or a list of options, then
 * posts the player's answer. onCreate reads the user, the token and the chosen level from
 * PreferenceHelper, loadQuestion fills the question fields, and then AnswerAdapter's submit
 * handler, the text submit button or the countdown's onFinish call answer, answerEdit or
 * automaticSubmiAanswer. Each reply shows the result, the explanation and buttons that start a
 * fresh instance of this same activity for the next question or level. The fields countDownTimer,
 * stoptimar, opId and correctAns tie these steps together, and stopCountdown runs before a manual
 * submit or an exit so the timer cannot send a second answer.
 */
package net.ralvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * All question state lives in instance fields. The next-question and next-level buttons start a
 * new instance and finish this one rather than resetting those fields, and loadQuestion runs only
 * from onCreate, so each instance shows a single question.
 */
@Deprecated
public class LevelQuestionsPageActivity extends Activity {
    ImageView backBtn, shareBtn, adsCloseBtn;
    TextView headerTxt;
    /**
     * qid and queToken come from the question reply and go back with every answer. optiontype "2"
     * selects the free-text field, and anstype "1" or "2" decides how option rows show their
     * controls and what a timed-out answer sends. level is the user's stored level and token is
     * the session token. resp holds the latest reply text wrapped as a one-element JSON array.
     */
    String qid, question, queimg, queToken, level = "", token = "", resp, time, questiontype, optiontype, anstype;
    TextView timeTxt,corectAnsEditTxt;
    EditText ansEditTxt;
    TextView submitBtn, nextBtn, nextLevelBtn;
    TextView quesTxt;
    TextView scoreTxt,attempTxt;
    LinearLayout quesImg;
    /**
     * The current option Model. It is reassigned both while options are parsed and on every row
     * bind, so it holds whichever of those ran last.
     */
    Model model;
    /**
     * Null before a timed question is parsed, after stopCountdown, and once the timer has
     * finished. Every start call checks for null first, so clearing the field is what stops a
     * cancelled timer from being started again.
     */
    private CountDownTimer countDownTimer;
    public int counter;
    RelativeLayout loadLay;
    Dialog dialog;
    ProgressDialog pd;
    int pos;

    ArrayList<Model> main_model;
    /**
     * Built once the options are parsed. The answer reply calls notifyDataSetChanged on it so that
     * the rows are bound again with the result colours.
     */
    AnswerAdapter answerAdapter;
    /**
     * Each row of this list is bound by AnswerAdapter. The row click listener that AnswerAdapter
     * installs reads the row views back through the list's children.
     */
    NonScrollListView quesListview;
    /**
     * Scrolled to the top many times while the question, its images and its rows are filled in, so
     * a new question opens at its start.
     */
    NestedScrollView scrollView;
    private Activity mActivity;
    RelativeLayout explainLay;
    TextView explanationBtn, explanationBtnB, correctAnsTxt;
    TextView nextBtnB, nextLevelBtnB, txtLay;
    /**
     * The first WebView sits in the page and the second in the result overlay. Both receive the
     * same explanation HTML from an answer reply.
     */
    WebView explanationDataTxt, explanationDataTxtB;
    SparseBooleanArray checkedPositions;
    /**
     * The banner ad, found in initViews. It is only loaded when ads are enabled.
     */
    AdView adsView;
    /**
     * This field is static, so a single ad object is shared by every instance of the activity. It
     * is built only the first time loadInterstitialAdFiveCount runs.
     */
    public static InterstitialAd mInterstitialAdCountFive;
    /**
     * Built only when ads are enabled and left null otherwise. The explanation handlers check it
     * for null before showing it.
     */
    InterstitialAd mInterstitialAd;
    NativeExpressAdView adView;
    VideoController mVideoController;
    /**
     * errorVideoDairy becomes "1" when the interstitial fails to load. levelClk is the level being
     * played and goes into every request. shareUrl is filled by an answer reply.
     */
    String errorVideoDairy = "", levelClk = "", shareUrl;
    /**
     * The index of the option row tapped last, or -1 before any tap. The next tap resets that
     * row's background. Because the field is static, all instances of the activity share its
     * value.
     */
    public static int save = -1;
    /**
     * correctAns stays empty until an option answer reply arrives. Once it holds a value, getView
     * colours the rows as right or wrong. nightBtn is compared with "1" and "2" in the row click
     * handler, and any other value falls through to the theme check.
     */
    String nightBtn = "", correctAns = "";
    /**
     * The index of the tapped row. After the reply, getView paints this row red before it applies
     * the green marks.
     */
    int lickPos = 0;
    /**
     * Set to 1 when an option answer is submitted. From then on a row bind stops the timer instead
     * of starting it.
     */
    int stoptimar = 0;
    /**
     * Set the first time a row bind starts the timer, so later binds of the same row do not call
     * start again.
     */
    boolean timerStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme value "2" selects the night layout
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            //night theme layout
            setContentView(R.layout.level_night_theme);
        } else {
            setContentView(R.layout.level_light_theme);
        }
        // Kept as the context for the interstitial that loadInterstitialAdFiveCount builds.
        mActivity = this;

        // Keeps the display on while the question and its countdown are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        // Every view field comes from the layout set above. This call therefore has to run after
        // setContentView and before any code below touches a view.
        initViews();
        // level is the user's stored level. levelClk is the level that was opened from the menu.
        // The two can differ, and the answer callbacks compare eligibility against levelClk.
        User user = PreferenceHelper.getUser();
        level = user.getLevel();
        levelClk = PreferenceHelper.getLevelClk();
        // Sent as a Bearer token with each request in this class.
        token = user.getToken();

        // The header text, for example "Level 3".
        String header = "Level " + levelClk;
        headerTxt.setText(header);
        // Runs after initViews because it loads ads into adsView and sets a listener on
        // adsCloseBtn.
        initializeAds();

        // The timer has to be cancelled before leaving. Otherwise onFinish would submit an answer
        // for an activity that has already finished.
        backBtn.setOnClickListener(view ->
        {
            stopCountdown();

            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });
        // Layout settings for the page's explanation WebView. It only receives content later, from
        // an answer reply.
        explanationDataTxt.getSettings().setUseWideViewPort(false);
        explanationDataTxt.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        explanationDataTxt.setScrollbarFadingEnabled(false);
        explanationDataTxt.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Tapping txtLay hides the result overlay that the answer replies open.
        txtLay.setOnClickListener(view -> explainLay.setVisibility(View.GONE));
        scrollView.fullScroll(View.FOCUS_UP);
        // The request is asynchronous. The question, the options and the timer are set up later,
        // in its callback.
        questionAPI();
        // Shares the text held in shareUrl, which only an answer reply fills.
        shareBtn.setOnClickListener(view ->
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareUrl);
            share.putExtra(Intent.EXTRA_SUBJECT, "RalvoVio");

            startActivity(Intent.createChooser(share, "RalvoVio"));
        });

        // The scroll above runs before the question exists. This handler repeats it 1500 ms later
        // on the main thread, after the content has had time to arrive and lay out.
        Handler handler = new Handler();
        handler.postDelayed(() -> scrollView.fullScroll(View.FOCUS_UP), 1500);
    }

    /**
     * Returns without doing anything when ads are turned off. The static ad and its listener are
     * built only once. Every call then sends a new load request, and the listener shows the ad as
     * soon as it has loaded.
     */
    private void loadInterstitialAdFiveCount() {
        if (!PreferenceHelper.showAd()) {
            return;
        }
        if (mInterstitialAdCountFive == null) {
            mInterstitialAdCountFive = new InterstitialAd(mActivity);
            mInterstitialAdCountFive.setAdUnitId(getString(R.string.interstitial));
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdCountFive.show();
                    Log.d("TAG", "==> onAdLoaded Five count");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("TAG", "==> onAdFailedToLoad Five count");

                }

                @Override
                public void onAdOpened() {
                    Log.d("TAG", "==> onAdOpened Five count");

                }

                @Override
                public void onAdClicked() {
                    Log.d("TAG", "==> onAdClicked Five count");

                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("TAG", "==> onAdLeftApplication Five count");
                }

                @Override
                public void onAdClosed() {
                    Log.d("TAG", "==> onAdClosed Five count");
                }
            };
            mInterstitialAdCountFive.setAdListener(adListener);
        }

        // A plain request without the extras or gender used by initializeAds.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAdCountFive.loadAd(adRequest);
    }

    /**
     * With ads turned off this returns before any ad object is made, so mInterstitialAd and adView
     * stay null. Otherwise it starts the ads SDK and requests the interstitial now, so the ad can
     * be ready when an explanation is opened. It then loads the banner and the native express ad,
     * each with native banner mediation extras.
     */
    private void initializeAds() {
        if (!PreferenceHelper.showAd()) {
            return;
        }

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        // This interstitial is loaded only here. It is shown later, from the explanation buttons
        // after an answer.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .setGender(AdRequest.GENDER_MALE)
                .build();

        mInterstitialAd.loadAd(request);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("addsho>>>>onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Remembered so the explanation buttons skip the interstitial
                errorVideoDairy = "1";
                System.out.println("addsho>>>>onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        adsCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Bundle extras2 = new FacebookExtras()
                .setNativeBanner(true)
                .build();


        AdRequest request2 = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras2)
                .build();

        // The banner request carries the extras but no gender setting.
        adsView.loadAd(request2);


        // The native express view is looked up here rather than in initViews, so it is only bound
        // when ads are on.
        adView = findViewById(R.id.adView);
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());
        mVideoController = adView.getVideoController();
        // Only logs when the native ad's video ends, then hands the event to the default callback.
        mVideoController.setVideoLifecycleCallbacks(
                new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        System.out.println("nativeADDS>>>Video playback is finished.");
                        super.onVideoEnd();
                    }
                });

        final Bundle extras3 = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        final AdRequest request3 = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras3)
                .setGender(AdRequest.GENDER_MALE)
                .build();

        adView.loadAd(request3);

    }

    /**
     * Finds the views used for every question. timeTxt and the overlay views whose names end in B
     * are looked up later, in loadQuestion and the answer callbacks, at the point where each is
     * first needed.
     */
    private void initViews() {
        loadLay = findViewById(R.id.loadLay);
        scrollView = findViewById(R.id.scrollView);
        quesListview = findViewById(R.id.quesListview);
        scoreTxt = findViewById(R.id.scoreTxt);
        attempTxt = findViewById(R.id.attempTxt);
        headerTxt = findViewById(R.id.tvHeaderText);
        backBtn = findViewById(R.id.backBtn);
        adsView = findViewById(R.id.adsView);
        adsCloseBtn = findViewById(R.id.adsCloseBtn);
        quesTxt = findViewById(R.id.tvQuestionText);
        quesImg = findViewById(R.id.quesImg);
        ansEditTxt = findViewById(R.id.ansEditTxt);
        corectAnsEditTxt = findViewById(R.id.corectAnsEditTxt);
        submitBtn = findViewById(R.id.submitBtn);
        nextBtn = findViewById(R.id.nextBtn);
        nextLevelBtn = findViewById(R.id.nextLevelBtn);
        explanationDataTxt = findViewById(R.id.explanationDataTxt);
        explanationBtn = findViewById(R.id.explanationBtn);
        explainLay = findViewById(R.id.explainLay);
        correctAnsTxt = findViewById(R.id.correctAnsTxt);
        txtLay = findViewById(R.id.txtLay);
        shareBtn = findViewById(R.id.shareBtn);
    }

    /**
     * The public entry point for loading the question. It only delegates to loadQuestion.
     */
    public void questionAPI() {

        loadQuestion();
    }

    /**
     * Shows the loading overlay and posts {"level": levelClk} with the Bearer token. The callback
     * hides the overlay again before it reads the reply.
     */
    private void loadQuestion() {
        Log.d("TAG", "==> loadQuestion: " + ServiceGenerator.baseUrl + "get-question");

        loadLay.setVisibility(View.VISIBLE);

        JsonObject object = new JsonObject();
        object.addProperty("level", levelClk);
        Log.d("TAG", "==> Params: " + object.toString());

        // A new Retrofit service is created for each request.
        final ApiInterface service =
                ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = service.get_question("Bearer " + token, object);

        Log.d("TAG", "==> Authorization: Bearer");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit delivers this callback on the main thread, so the views can be changed
                // directly.
                try {
                    loadLay.setVisibility(View.GONE);
                    // body() is null for an error HTTP status. toString then throws here, and the
                    // outer catch shows the error toast.
                    Log.d("TAG", "==> Response: " + response.body().toString());
                    System.out.println("get_level>>>" + response.body().toString());
                    // A Gson JsonObject always prints starting with "{", so the reply is wrapped
                    // into a one-element array and read back at index 0.
                    if (response.body().toString().startsWith("{")) {
                        resp = "[" + "" + response.body().toString() + "" + "]";
                    }
                    JSONArray jsonArray = new JSONArray(resp);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    // Status "1" carries a question and "401" means the session is no longer
                    // valid. Any other value means no question is left.
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        String score = obj.getString("score");
                        String attempted = obj.getString("attempted");
                        String correct = obj.getString("correct");
                        // The question is itself an object. getString returns its JSON text, which
                        // is then parsed again by wrapping it in an array in the same way.
                        String questionJson = obj.getString("question");
                        time = obj.getString("time");
                        String options = obj.getString("options");
                        // The question token has to be sent back with the answer to this question.
                        queToken = obj.getString("queToken");

                        JSONArray jsonArrayQuestion = new JSONArray("[" + "" + questionJson + "" + "]");
                        JSONObject questionObject = jsonArrayQuestion.getJSONObject(0);

                        qid = questionObject.getString("qid");
                        question = questionObject.getString("question");
                        queimg = questionObject.getString("queimg");
                        questiontype = questionObject.getString("questiontype");
                        optiontype = questionObject.getString("optiontype");
                        anstype = questionObject.getString("anstype");

                        scrollView.fullScroll(View.FOCUS_UP);
                        // org.json's getString turns a JSON null into the text "null". That is why
                        // missing values are compared with that string throughout this class.
                        if (question.equalsIgnoreCase("null")) {
                            quesTxt.setText("");
                        } else {
                            // The flagged form of Html.fromHtml exists only from API 24 (N), so
                            // older devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                quesTxt.setText(Html.fromHtml(question, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                quesTxt.setText(Html.fromHtml(question));
                            }

                            scrollView.fullScroll(View.FOCUS_UP);
                        }

                        scrollView.fullScroll(View.FOCUS_UP);

                        if (quesTxt.getText().toString().equalsIgnoreCase("null")) {
                            quesTxt.setText("");
                        }

                        // Shows correct answers over attempted questions, for example "7/10".
                        attempTxt.setText(correct + "/" + attempted);

                        // A missing score is shown as 0.
                        if (score.equalsIgnoreCase(null) || score.equalsIgnoreCase("null")) {
                            scoreTxt.setText("IQ Score: 0");
                        } else {
                            String scoreTex = "IQ Score: " + score;
                            scoreTxt.setText(scoreTex);
                        }

                        // queimg holds a JSON array as text. The code strips the brackets, splits
                        // on commas and then removes the quotes from each item, so
                        // ["a.png","b.png"] becomes a.png and b.png. Each name gets its own
                        // ImageView in quesImg, which starts empty because each question runs in a
                        // fresh activity.
                        if (queimg.equalsIgnoreCase("null")) {
                            quesImg.setVisibility(View.GONE);
                        } else {
                            String replaceBigBracketsOpen = queimg.replace("[", "");
                            System.out.println(replaceBigBracketsOpen);

                            String replaceBigBracketsClose = replaceBigBracketsOpen.replace("]", "");
                            System.out.println(replaceBigBracketsClose);

                            List<String> items = new ArrayList<>(Arrays.asList(replaceBigBracketsClose.split(",")));
                            System.out.println(items.toString());
                            scrollView.fullScroll(View.FOCUS_UP);

                            for (int i = 0; i < items.size(); i++) {
                                final String imagePath = items.get(i).replace("\"", "");
                                final ImageView image = new ImageView(getApplicationContext());

                                image.setMaxHeight(800);
                                image.setMinimumHeight(400);

                                image.setMaxWidth(400);
                                image.setMinimumWidth(800);

                                quesImg.addView(image);

                                // Each file name is appended to the upload path for question
                                // images. Tapping the image opens ZoomImage with that same full
                                // address.
                                Glide.with(LevelQuestionsPageActivity.this)
                                        .load("https://media.brainquiz.example/uploads/questions/" + imagePath)
                                        .into(image);

                                scrollView.fullScroll(View.FOCUS_UP);

                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        System.out.println("pos>>>");
                                        Intent intent1 = new Intent(getApplicationContext(), ZoomImage.class);
                                        intent1.putExtra("image", "https://media.brainquiz.example/uploads/questions/" + imagePath);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent1);
                                    }
                                });
                            }

                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                        System.out.println("pos>>>>" + pos);
                        // time is a number of seconds. For "90" the timer runs 90000 ms and ticks
                        // every 1000 ms. A non-numeric value throws here, and the outer catch then
                        // drops the rest of the setup and shows the error message.
                        if (!time.equalsIgnoreCase(null) && !time.equalsIgnoreCase("null")) {

                            // timeTxt is found only here, and the timer is created only in this
                            // branch. MyCountDownTimer can therefore rely on timeTxt being set.
                            timeTxt = findViewById(R.id.tvTimerText);
                            timeTxt.setVisibility(View.VISIBLE);
                            // The timer is created but not started. The text branch below starts
                            // it at once, while option questions start it from getView.
                            countDownTimer = new MyCountDownTimer(Integer.valueOf(time) * 1000, 1000);
                        }

                        // When options is "null", neither the text field nor the option list is
                        // set up.
                        if (!options.equalsIgnoreCase(null) && !options.equalsIgnoreCase("null")) {
                            if (optiontype.equalsIgnoreCase("2")) {
                                // Free text answer; a question without a time has no timer
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                                ansEditTxt.setVisibility(View.VISIBLE);

                                // An empty answer only shows a toast. Otherwise the keyboard is
                                // hidden and the timer is stopped before answerEdit posts, so
                                // onFinish cannot send a second, empty answer for the same
                                // question.
                                submitBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ansEditTxt.getText().toString().equalsIgnoreCase("")) {
                                            Toast.makeText(getApplicationContext(), "Answer", Toast.LENGTH_SHORT).show();
                                        } else {

                                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                            stopCountdown();
                                            answerEdit();
                                        }
                                    }
                                });
                            } else {

                                scrollView.fullScroll(View.FOCUS_UP);

                                try {
                                    // Each option object becomes a Model that holds its id, type,
                                    // text and image name. A parse error here is printed, and the
                                    // list is then left without an adapter.
                                    JSONArray optionsArray = new JSONArray(options);

                                    main_model = new ArrayList<>();

                                    for (int k = 0; k < optionsArray.length(); k++) {
                                        JSONObject objAns = optionsArray.getJSONObject(k);
                                        model = new Model();
                                        String opid = objAns.getString("opid");
                                        String optype = objAns.getString("optype");
                                        String opans = objAns.getString("opans");
                                        String opimg = objAns.getString("opimg");

                                        model.setAns_opid(opid);
                                        model.setAns_optype(optype);
                                        model.setAns_opans(opans);
                                        model.setAns_opimg(opimg);

                                        main_model.add(model);
                                    }

                                    scrollView.fullScroll(View.FOCUS_UP);

                                    // The row layout follows the same theme setting as the page.
                                    int ansLay;
                                    if (PreferenceHelper.getThemeOfApp().equals("2")) {
                                        ansLay = R.layout.ques_list_items_night;
                                    } else {
                                        ansLay = R.layout.ques_list_items;
                                    }

                                    // For option questions the adapter's getView installs the
                                    // submit listener, because this branch sets none.
                                    answerAdapter = new
                                            AnswerAdapter(
                                            LevelQuestionsPageActivity.this,
                                            ansLay, main_model);

                                    quesListview.setAdapter(answerAdapter);
                                    answerAdapter.notifyDataSetChanged();

                                    checkedPositions = quesListview.getCheckedItemPositions();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                        }

                        scrollView.fullScroll(View.FOCUS_UP);

                    } else if (status.equalsIgnoreCase("401")) {

                        // Clears the stored user id, name, level and token before the login screen
                        // opens.
                        saveUser_Id("");
                        saveUser_Name("");
                        savelevel("");
                        savetoken("");

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();

                    } else {
                        showNoMoreQuestionDialog();
                    }

                } catch (Exception e) {
                    // Any missing field or parse error ends up here. The loading overlay was
                    // already hidden at the start of the callback.
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("response-failure", call.toString());
                showRequestFailure();
            }
        });
    }

    private void showNoMoreQuestionDialog() {
        // OK returns to MainActivity and finishes this screen. Every reply whose status is neither
        // "1" nor "401" leads to this dialog.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("No more questions available")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(),
                                MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Cancels the timer and then clears the field, so a second call does nothing. The null checks
     * in getView then keep the stopped timer from being started again.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows nothing when ads are off or when initializeAds never built the ad.
     */
    private void showInterstitialAd() {
        if (PreferenceHelper.showAd()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Counts down the question time in timeTxt. When the time runs out it submits an answer on the
     * player's behalf.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            timeTxt.setText("00:00");
            // The field is cleared before the answer is submitted, so a later stopCountdown call
            // or row bind no longer touches this finished timer.
            countDownTimer = null;
            automaticSubmiAanswer();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Minutes are counted within the hour and seconds within the minute. For 90500 ms this
            // gives 1 minute and 90 - 60 = 30 seconds, shown as "01:30". For 3700000 ms it gives
            // 61 - 60 = 1 minute and 3700 - 3660 = 40 seconds, shown as "01:40".
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            timeTxt.setText(time);
        }
    }

    /**
     * Binds one row per option. The handlers it installs while binding record the player's pick in
     * opId and submit it through answer. After the reply sets correctAns, the same binding code
     * colours the picked row and the correct rows.
     */
    public class AnswerAdapter extends ArrayAdapter<Model> {
        ArrayList<Model> optionList = new ArrayList<>();
        /**
         * A radio button that is recorded by the first bind of the last row and by every row tap.
         */
        private RadioButton selected = null;
        /**
         * chkCheck counts the ticked check boxes, from 0 to 2.
         */
        int Layout, chkCheck = 0;
        Context context;


        public AnswerAdapter(Context context, int layout, ArrayList<Model> optionList) {
            super(context, layout, optionList);
            this.context = context;
            Layout = layout;
            this.optionList = optionList;
        }

        //---Made ViewHolder class
        class ViewHolder {
            private RadioButton radioButton;
            CheckBox checkBox;
            TextView ansTxt;
            ImageView img;
            LinearLayout linBtn, imgBgLin;
        }

        /**
         * A new row is inflated and its views are cached in a ViewHolder stored as the row's tag,
         * while a recycled row reuses that holder. Every bind also reinstalls the list's click
         * listener, the check-box listener and the submit listener, so the handlers from the
         * latest bind are the ones in force.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View row = convertView;


            if (row == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(Layout, null);

                viewHolder.radioButton = row.findViewById(R.id.radio);
                viewHolder.checkBox = row.findViewById(R.id.checkBox);
                viewHolder.ansTxt = row.findViewById(R.id.ansTxt);
                viewHolder.img = row.findViewById(R.id.img);
                viewHolder.linBtn = row.findViewById(R.id.linBtn);
                viewHolder.imgBgLin = row.findViewById(R.id.imgBgLin);

                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // This assigns the activity's shared model field.
            model = optionList.get(position);

            // anstype "1" hides the radio button and "2" shows the check box. Any other value
            // leaves the layout's defaults as they are.
            if (anstype.equalsIgnoreCase("1")) {
                viewHolder.radioButton.setVisibility(View.GONE);
            } else if (anstype.equalsIgnoreCase("2")) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }

            scrollView.fullScroll(View.FOCUS_UP);

            // Option text of "null" hides the answer text.
            if (optionList.get(position).getAns_opans().equalsIgnoreCase(null) || optionList.get(position).getAns_opans().equalsIgnoreCase("null")) {
                viewHolder.ansTxt.setVisibility(View.GONE);
            } else {
                viewHolder.ansTxt.setVisibility(View.VISIBLE);
                viewHolder.ansTxt.setText(optionList.get(position).getAns_opans());

                scrollView.fullScroll(View.FOCUS_UP);
            }

            // The timer starts once, when the fourth option row is first bound. Later binds (the
            // list is measured again whenever the page is laid out) leave it running, and a
            // question without a time has no timer.
            if (optionList.get(position).getAns_opimg().equalsIgnoreCase(null) ||
                    optionList.get(position).getAns_opimg().equalsIgnoreCase("null")) {
                viewHolder.img.setVisibility(View.GONE);
                // After a submit, binding the row stops the timer instead of starting it.
                if (stoptimar == 1) {
                    System.out.println("stoptimar>>>>" + stoptimar);
                    stopCountdown();
                } else {
                    if (position == 3 && countDownTimer != null && !timerStarted) {
                        timerStarted = true;
                        countDownTimer.start();
                    }
                }
            } else {
                viewHolder.img.setVisibility(View.VISIBLE);

                // For an image option the start check is repeated in onResourceReady. When the
                // fourth row has an image, the timer therefore starts once that image has loaded
                // rather than when the row is bound.
                String img = optionList.get(position).getAns_opimg();
                Glide.with(getContext())
                        .load("https://media.brainquiz.example/uploads/options/" + img)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (stoptimar == 1) {
                                    stopCountdown();
                                } else {
                                    if (position == 3 && countDownTimer != null && !timerStarted) {
                                        timerStarted = true;
                                        countDownTimer.start();
                                    }
                                }
                                // Returning false lets Glide still place the image into the view.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.img);
            }

            // Opens ZoomImage with the option image's full address. Rows without an image keep
            // this view hidden.
            viewHolder.img.setOnClickListener(view -> {
                Intent intent1 = new Intent(getApplicationContext(), ZoomImage.class);
                intent1.putExtra("image", "https://media.brainquiz.example/uploads/options/" + optionList.get(position).getAns_opimg());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent1);
            });

            scrollView.fullScroll(View.FOCUS_UP);

            // The first bind of the last row clears its radio button and stores it as selected, so
            // selected is set even before any tap.
            if (position == getCount() - 1 && selected == null) {
                viewHolder.radioButton.setChecked(false);
                selected = viewHolder.radioButton;
            }
            // Gives the tapped row the list item background and white text. When nightBtn matches
            // neither value, the first four rows first get the theme's text colour back (white at
            // night, black otherwise), and only then is the tapped row turned white.
            quesListview.setOnItemClickListener(
                    (adapter, view1, position1, id) -> {
                        adapter.getChildAt(position1).setBackgroundResource(R.drawable.list_item_bg);
                        System.out.println("postion>>>" + position1);
                        if (nightBtn.equalsIgnoreCase("1")) {
                            TextView answTxt = adapter.getChildAt(position1).findViewById(R.id.ansTxt);
                            answTxt.setTextColor(Color.parseColor("#ffffff"));
                        } else if (nightBtn.equalsIgnoreCase("2")) {
                            TextView answTxt = adapter.getChildAt(position1).findViewById(R.id.ansTxt);
                            answTxt.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            if (PreferenceHelper.getThemeOfApp().equals("2")) {
                                //night theme
                                TextView answTxt = adapter.getChildAt(0).findViewById(R.id.ansTxt);
                                answTxt.setTextColor(Color.parseColor("#FFFFFF"));
                                TextView answTxtb = adapter.getChildAt(1).findViewById(R.id.ansTxt);
                                answTxtb.setTextColor(Color.parseColor("#FFFFFF"));
                                TextView answTxtc = adapter.getChildAt(2).findViewById(R.id.ansTxt);
                                answTxtc.setTextColor(Color.parseColor("#FFFFFF"));
                                TextView answTxtd = adapter.getChildAt(3).findViewById(R.id.ansTxt);
                                answTxtd.setTextColor(Color.parseColor("#FFFFFF"));

                                TextView checkTxt = adapter.getChildAt(position1).findViewById(R.id.ansTxt);
                                checkTxt.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                TextView answTxt = adapter.getChildAt(0).findViewById(R.id.ansTxt);
                                answTxt.setTextColor(Color.parseColor("#000000"));
                                TextView answTxtb = adapter.getChildAt(1).findViewById(R.id.ansTxt);
                                answTxtb.setTextColor(Color.parseColor("#000000"));
                                TextView answTxtc = adapter.getChildAt(2).findViewById(R.id.ansTxt);
                                answTxtc.setTextColor(Color.parseColor("#000000"));
                                TextView answTxtd = adapter.getChildAt(3).findViewById(R.id.ansTxt);
                                answTxtd.setTextColor(Color.parseColor("#000000"));

                                TextView checkTxt = adapter.getChildAt(position1).findViewById(R.id.ansTxt);
                                checkTxt.setTextColor(Color.parseColor("#FFFFFF"));
                            }

                        }
                        // The previously tapped row gets the theme's button background again,
                        // unless the same row was tapped twice.
                        if (save != -1 && save != position1) {
                            int backgroundRes;
                            if (PreferenceHelper.getThemeOfApp().equals("2")) {
                                // night theme
                                backgroundRes = R.drawable.button_bg_black;
                            } else {
                                backgroundRes = R.drawable.button_bg_white;
                            }
                            adapter.getChildAt(save).setBackgroundResource(backgroundRes);
                        }
                        save = position1;

                        lickPos = save;

                        viewHolder.radioButton.setChecked(true);
                        selected = viewHolder.radioButton;

                        // opId becomes the tapped option's id, which submit sends. For check-box
                        // questions the check listener below also writes it.
                        opId = optionList.get(position1).getAns_opid();

                        System.out.println("correctAns>>>hhhh>>" + lickPos);
                    }
            );

            System.out.println("correctAns>>>" + correctAns + "   position>>" + position + "   lickPos>>" + lickPos + "   opid>>>" + optionList.get(position).getAns_opid());

            // correctAns is filled only after an answer reply, so until then no row is coloured.
            // Afterwards the tapped row is painted red, and any row whose id is correct is painted
            // green after that, so a correct pick ends up green.
            if (!(correctAns.equalsIgnoreCase(""))) {
                if (lickPos == position) {
                    System.out.println("redBlue>>>>lickPos>>11>>" + lickPos + "    " + position);
                    viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_red);
                    viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_red);
                    viewHolder.ansTxt.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    viewHolder.linBtn.setBackgroundResource(R.drawable.button_bg_white);
                }

                // Two correct option ids come separated by a space
                if (correctAns.contains(" ")) {

                    // Only the first two ids are used. For example, "12 15" gives token1 "12" and
                    // token2 "15". Ticked rows turn red and the others white before the green
                    // check runs.
                    StringTokenizer st = new StringTokenizer(correctAns, " ");
                    String token1 = st.nextToken();

                    String token2 = st.nextToken();
                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_red);
                        viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_red);
                        viewHolder.ansTxt.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_white);
                        viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_white);
                        viewHolder.ansTxt.setTextColor(Color.parseColor("#000000"));
                        viewHolder.linBtn.setBackgroundResource(R.drawable.button_bg_white);
                    }

                    if (optionList.get(position).getAns_opid().equalsIgnoreCase(token1)) {
                        System.out.println("redBlue>>>>lickPos>>222>>" + optionList.get(position).getAns_opid() + "    " + correctAns);
                        viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.linBtn.setBackgroundResource(R.drawable.button_bg_white);
                    }
                    if (optionList.get(position).getAns_opid().equalsIgnoreCase(token2)) {
                        System.out.println("redBlue>>>>lickPos>>222>>" + optionList.get(position).getAns_opid() + "    " + correctAns);
                        viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.linBtn.setBackgroundResource(R.drawable.button_bg_white);
                    }
                } else {
                    // With a single correct id, only the row whose id matches turns green. For
                    // "12" against the ids 11, 12 and 13, the middle row turns green.
                    if (optionList.get(position).getAns_opid().equalsIgnoreCase(correctAns)) {
                        System.out.println("redBlue>>>>lickPos>>222>>" + optionList.get(position).getAns_opid() + "    " + correctAns);
                        viewHolder.imgBgLin.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setBackgroundResource(R.drawable.button_bg_green);
                        viewHolder.ansTxt.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.linBtn.setBackgroundResource(R.drawable.button_bg_white);
                    }
                }
            }

            System.out.println("chkCheck>>>" + chkCheck);

            // Collects at most two checked option ids, comma separated, in opId
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    System.out.println("isChecked>>dd>" + isChecked);
                    System.out.println("chkCheck>>aass>" + chkCheck);
                    // The first tick stores the id and the second appends it after a comma, for
                    // example "12" and then "12,15". A third tick is refused by unchecking the box
                    // again.
                    if (isChecked) {
                        if (chkCheck == 0) {
                            chkCheck++;
                            opId = optionList.get(position).getAns_opid();

                            System.out.println("jsonString>>fff>" + opId);
                            System.out.println("jsonString>>fffchkCheckjj>" + chkCheck);
                        } else if (chkCheck == 1) {
                            chkCheck++;
                            opId += "," + optionList.get(position).getAns_opid();

                            System.out.println("jsonString>>bb>" + opId);
                            System.out.println("jsonString>>bbmkmkmk>" + chkCheck);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                        }
                    } else {
                        // Unticking the only ticked box clears both opId and the count.
                        if (chkCheck == 1) {
                            chkCheck=0;
                            opId = "";

                            System.out.println("jsonString>>ggg>" + opId);
                            System.out.println("jsonString>>gggnnnnnn>" + chkCheck);

                        } else if(chkCheck == 2){
                            chkCheck=2;
                            // Example: with "12,15", unticking 12 removes ",12," from ",12,15,",
                            // which leaves ",15,", and then the commas are removed, which gives
                            // "15". Only a whole id between commas is removed, so an id that
                            // appears inside the other id stays as it is.
                            if(opId.contains(optionList.get(position).getAns_opid())){
                                opId = ("," + opId + ",").replace("," + optionList.get(position).getAns_opid() + ",", ",");
                            }
                            if(opId.contains(",")){
                                opId = opId.replace(",", "");
                            }

                            // The count drops to 1, matching the single id left in opId.
                            chkCheck--;

                            System.out.println("jsonString>>gggjjk>" + opId);
                            System.out.println("jsonString>>gggjjkfggggg>" + chkCheck);
                        }else {
                            viewHolder.checkBox.setChecked(false);
                        }
                    }
                    System.out.println("chkCheck>>hh>" + chkCheck);
                }
            });

            submitBtn.setOnClickListener(v->{
                // opId is null until the first pick, and empty after unticking the only ticked box.
                if (opId == null || opId.isEmpty()) {
                    Toast.makeText(getContext(), "Select Answer", Toast.LENGTH_SHORT).show();
                } else {
                    // Two ticked ids are sent as one space-separated string, so "12,15" becomes
                    // "12 15". This is the same form in which getView splits correctAns.
                    if(opId.contains(",")){
                        opId = opId.replace(",", " ");
                    }
                    System.out.println("jsonArray>>>" + opId);
                    // From here on, row binds stop the timer. Each submit builds a new array that
                    // holds the single answer string, and answer reads it.
                    stoptimar = 1;
                    jsonArray = new JsonArray();
                    jsonArray.add(opId);

                    System.out.println("jsonArray>>>" + opId);

                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    stopCountdown();
                    answer();
                }
            });
            scrollView.fullScroll(View.FOCUS_UP);
            return row;
        }

        /**
         * opId stays null until the first pick. jsonArray is set only by the submit listener, so
         * answer depends on that listener having run first.
         */
        String opId;
        JsonArray jsonArray;

        /**
         * Posts the level, qid, the answer array and the question token. On status "1" the reply's
         * correctAns goes into the shared field, and the rows are bound again so that getView
         * colours them.
         */
        public void answer() {
            loadLay.setVisibility(View.VISIBLE);

            JsonObject object = new JsonObject();
            object.addProperty("level", levelClk);
            object.addProperty("qid", qid);
            object.add("ans", jsonArray);
            object.addProperty("token", queToken);

            System.out.println("sendData>>>" + object.toString());

            final ApiInterface service =
                    ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
            Call<JsonObject> call = service.answer("Bearer " + token, object);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Parse errors are swallowed by the catch below. The loading overlay is hidden
                    // first, so on such an error the page simply stays as it was.
                    try {
                        loadLay.setVisibility(View.GONE);
                        System.out.println("answer>>>" + response.body().toString());
                        // The reply is wrapped in the same way as in loadQuestion.
                        if (response.body().toString().startsWith("{")) {
                            resp = "[" + "" + response.body().toString() + "" + "]";
                        }
                        JSONArray jsonArray = new JSONArray(resp);
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String status = obj.getString("status");
                        if (status.equalsIgnoreCase("1")) {
                            // eligibility is the level the player may play next, isCorrect is "1"
                            // for a right answer, and url becomes the text for the share button.
                            String eligibility = obj.getString("eligibility");
                            String explaination = obj.getString("explaination");
                            String isCorrect = obj.getString("isCorrect");
                            correctAns = obj.getString("correctAns");
                            String score = obj.getString("score");
                            String attempted = obj.getString("attempted");
                            String correct = obj.getString("correct");
                            shareUrl = obj.getString("url");

                            System.out.println("correctAns>>jjj>" + correctAns);
                            // Hiding submit prevents a second answer to this question.
                            submitBtn.setVisibility(View.GONE);
                            nextBtn.setVisibility(View.VISIBLE);

                            attempTxt.setText(correct + "/" + attempted);

                            System.out.println("level>>>>" + question);

                            if (score.equalsIgnoreCase(null) || score.equalsIgnoreCase("null")) {
                                scoreTxt.setText("IQ Score: 0");
                            } else {
                                String scoreTex = "IQ Score: " + score;
                                scoreTxt.setText(scoreTex);
                            }

                            // Binds every row again so that getView applies the colours for
                            // correctAns.
                            answerAdapter.notifyDataSetChanged();
                            System.out.println("eligibilitypknn>>" + eligibility);
                            System.out.println("eligibilitypknn>>" + levelClk);

                            // When eligibility equals the level being played, the player stays on
                            // that level. Next simply starts a new instance, which loads another
                            // question for the same stored levelClk.
                            if (eligibility.equalsIgnoreCase(levelClk)) {
                                nextBtn.setOnClickListener(v -> {
                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();

                                });
                            } else {
                                // Otherwise the next-level button appears with a label such as
                                // "Level 4". The new level is saved as the user's level at once.
                                // Tapping the button also saves it as levelClk, so the new
                                // instance opens that level, while the plain next button still
                                // reloads the current levelClk.
                                String nextLevel = "Level " + eligibility;
                                nextLevelBtn.setText(nextLevel);
                                nextLevelBtn.setVisibility(View.VISIBLE);

                                level = eligibility;

                                savelevel(level);

                                nextLevelBtn.setOnClickListener(v -> {
                                    level = eligibility;
                                    savelevel(level);
                                    savelevelClk(level);

                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();

                                });

                                nextBtn.setOnClickListener(v -> {
                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                });
                            }

                            // The explanation is loaded only when the reply contains one. The
                            // button toggles the WebView and shows the interstitial unless it
                            // failed to load.
                            explanationBtn.setVisibility(View.VISIBLE);
                            if (!explaination.equalsIgnoreCase("null")) {
                                explanationDataTxt.loadData(explaination, "text/html", "utf-8");
                            }

                            explanationBtn.setOnClickListener(v -> {
                                if (explanationDataTxt.getVisibility() == View.VISIBLE) {
                                    explanationDataTxt.setVisibility(View.GONE);
                                } else {
                                    explanationDataTxt.setVisibility(View.VISIBLE);
                                }

                                if (!errorVideoDairy.equalsIgnoreCase("1")) {
                                    showInterstitialAd();
                                }
                            });

                            // The result overlay opens over the page. It has its own next,
                            // next-level and explanation controls, set up below to mirror the
                            // page's controls.
                            explainLay.setVisibility(View.VISIBLE);

                            if (isCorrect.equalsIgnoreCase("1")) {
                                correctAnsTxt.setText("Correct");
                                correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                correctAnsTxt.setText("Incorrect");
                                correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                            }

                            // The overlay's views are looked up here, at the point where they are
                            // first used. Only the overlay's WebView has JavaScript enabled.
                            final ImageView closeBtn = findViewById(R.id.closeBtn);

                            nextBtnB = findViewById(R.id.nextBtnB);
                            nextLevelBtnB = findViewById(R.id.nextLevelBtnB);
                            explanationDataTxtB = findViewById(R.id.explanationDataTxtB);

                            explanationDataTxtB.getSettings().setJavaScriptEnabled(true);
                            explanationDataTxtB.getSettings().setDefaultTextEncodingName("utf-8");
                            explanationDataTxtB.getSettings().setUseWideViewPort(false);
                            explanationDataTxtB.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                            explanationDataTxtB.setScrollbarFadingEnabled(false);
                            explanationDataTxtB.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                            explanationBtnB = findViewById(R.id.explanationBtnB);

                            nextBtnB.setVisibility(View.VISIBLE);
                            if (eligibility.equalsIgnoreCase(levelClk)) {
                                nextBtnB.setOnClickListener(v -> {
                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();

                                });
                            } else {
                                String nextLevel = "Level " + eligibility;
                                nextLevelBtnB.setText(nextLevel);
                                nextLevelBtnB.setVisibility(View.VISIBLE);

                                level = eligibility;

                                savelevel(level);

                                nextLevelBtnB.setOnClickListener(v -> {
                                    level = eligibility;
                                    savelevel(level);
                                    savelevelClk(level);

                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();

                                });

                                nextBtnB.setOnClickListener(v -> {
                                    Intent intent = new Intent(getApplicationContext(),
                                            LevelQuestionsPageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                            finish();

                                });
                            }

                            explanationBtnB.setVisibility(View.VISIBLE);
                            if (!explaination.equalsIgnoreCase("null")) {
                                // A failure while loading the overlay's explanation is ignored,
                                // and the rest of the overlay is still set up.
                                try {
                                    explanationDataTxtB.loadData(explaination, "text/html", "utf-8");
                                } catch (Exception e) {
                                }

                            }

                            explanationBtnB.setOnClickListener(v -> {
                                if (explanationDataTxtB.getVisibility() == View.VISIBLE) {
                                    explanationDataTxtB.setVisibility(View.GONE);
                                } else {
                                    explanationDataTxtB.setVisibility(View.VISIBLE);
                                }


                                if (!errorVideoDairy.equalsIgnoreCase("1")) {
                                    showInterstitialAd();
                                }
                            });

                            // Close only hides the overlay. The page's own next buttons stay
                            // available.
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    explainLay.setVisibility(View.GONE);
                                }
                            });
                        } else if (status.equalsIgnoreCase("401")) {

                            saveUser_Id("");
                            saveUser_Name("");
                            savelevel("");
                            savetoken("");

                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        } else {
                            showNoMoreQuestionDialog();
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("response-failure", call.toString());
                    showRequestFailure();
                }
            });
        }
    }

    /**
     * Posts the trimmed text under "ans" as a plain string, whereas answer sends an array. The
     * reply's correct answer goes into corectAnsEditTxt through a local variable, leaving the
     * field correctAns untouched, since a text question has no option rows to colour.
     */
    public void answerEdit() {
        loadLay.setVisibility(View.VISIBLE);

        JsonObject object = new JsonObject();
        object.addProperty("level", levelClk);
        object.addProperty("qid", qid);
        object.addProperty("ans", ansEditTxt.getText().toString().trim());
        object.addProperty("token", queToken);

        System.out.println("sendData>>>" + object.toString());

        final ApiInterface service =
                ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        // Uses the same answer endpoint as option answers.
        Call<JsonObject> call = service.answer("Bearer " + token, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    loadLay.setVisibility(View.GONE);
                    System.out.println("answer>>>" + response.body().toString());
                    if (response.body().toString().startsWith("{")) {
                        resp = "[" + "" + response.body().toString() + "" + "]";
                    }
                    JSONArray jsonArray = new JSONArray(resp);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        String eligibility = obj.getString("eligibility");
                        String explaination = obj.getString("explaination");
                        String isCorrect = obj.getString("isCorrect");
                        String score = obj.getString("score");
                        String attempted = obj.getString("attempted");
                        String correct = obj.getString("correct");
                        shareUrl = obj.getString("url");
                        String correctAns = obj.getString("correctAns");

                        attempTxt.setText(correct + "/" + attempted);

                        System.out.println("level>>>>" + question);

                        // A text question shows the expected answer as a sentence, for example
                        // "Correct Answer is 42".
                        corectAnsEditTxt.setVisibility(View.VISIBLE);
                        corectAnsEditTxt.setText("Correct Answer is " + correctAns);

                        if (score.equalsIgnoreCase(null) || score.equalsIgnoreCase("null")) {
                            scoreTxt.setText("IQ Score: 0");
                        } else {
                            String scoreTex = "IQ Score: " + score;
                            scoreTxt.setText(scoreTex);
                        }

                        submitBtn.setVisibility(View.GONE);
                        nextBtn.setVisibility(View.VISIBLE);

                        // The same level check and promotion as in answer.
                        if (eligibility.equalsIgnoreCase(levelClk)) {
                            nextBtn.setOnClickListener(v -> {
                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();

                            });
                        } else {
                            String nextLevel = "Level " + eligibility;
                            nextLevelBtn.setText(nextLevel);
                            nextLevelBtn.setVisibility(View.VISIBLE);

                            level = eligibility;

                            savelevel(level);

                            nextLevelBtn.setOnClickListener(v -> {
                                level = eligibility;
                                savelevel(level);
                                savelevelClk(level);

                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();


                            });

                            nextBtn.setOnClickListener(v -> {
                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                            });
                        }

                        explanationBtn.setVisibility(View.VISIBLE);
                        if (!explaination.equalsIgnoreCase("null")) {
                            explanationDataTxt.loadData(explaination, "text/html", "utf-8");
                        }

                        explanationBtn.setOnClickListener(v -> {
                            if (explanationDataTxt.getVisibility() == View.VISIBLE) {
                                explanationDataTxt.setVisibility(View.GONE);
                            } else {
                                explanationDataTxt.setVisibility(View.VISIBLE);
                            }


                            // Calls show directly. mInterstitialAd is null whenever ads are off,
                            // so this behaves like showInterstitialAd.
                            if (!errorVideoDairy.equalsIgnoreCase("1")) {
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.show();
                                }
                            }
                        });

                        explainLay.setVisibility(View.VISIBLE);

                        if (isCorrect.equalsIgnoreCase("1")) {
                            correctAnsTxt.setText("Correct");
                            correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            correctAnsTxt.setText("Incorrect");
                            correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                        }

                        final ImageView closeBtn = findViewById(R.id.closeBtn);

                        nextBtnB = findViewById(R.id.nextBtnB);
                        nextLevelBtnB = findViewById(R.id.nextLevelBtnB);
                        explanationDataTxtB = findViewById(R.id.explanationDataTxtB);

                        explanationDataTxtB.getSettings().setJavaScriptEnabled(true);
                        explanationDataTxtB.getSettings().setDefaultTextEncodingName("utf-8");
                        explanationDataTxtB.getSettings().setUseWideViewPort(false);
                        explanationDataTxtB.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        explanationDataTxtB.setScrollbarFadingEnabled(false);
                        explanationDataTxtB.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                        explanationBtnB = findViewById(R.id.explanationBtnB);

                        nextBtnB.setVisibility(View.VISIBLE);
                        // Here the overlay's explanation starts hidden, and its button only
                        // toggles it, without showing an interstitial.
                        explanationDataTxtB.setVisibility(View.GONE);
                        if (eligibility.equalsIgnoreCase(levelClk)) {
                            nextBtnB.setOnClickListener(v -> {
                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();

                            });
                        } else {
                            String nextLevel = "Level " + eligibility;
                            nextLevelBtnB.setText(nextLevel);
                            nextLevelBtnB.setVisibility(View.VISIBLE);

                            level = eligibility;

                            savelevel(level);

                            nextLevelBtnB.setOnClickListener(v -> {
                                level = eligibility;
                                savelevel(level);
                                savelevelClk(level);

                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();

                            });

                            nextBtnB.setOnClickListener(v -> {
                                Intent intent = new Intent(getApplicationContext(),
                                        LevelQuestionsPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                            });
                        }

                        explanationBtnB.setVisibility(View.VISIBLE);
                        if (!explaination.equalsIgnoreCase("null")) {
                            explanationDataTxtB.loadData(explaination, "text/html", "utf-8");
                        }

                        explanationBtnB.setOnClickListener(v -> {
                            if (explanationDataTxtB.getVisibility() == View.VISIBLE) {
                                explanationDataTxtB.setVisibility(View.GONE);
                            } else {
                                explanationDataTxtB.setVisibility(View.VISIBLE);
                            }
                        });

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                explainLay.setVisibility(View.GONE);
                            }
                        });
                    } else if (status.equalsIgnoreCase("401")) {

                        saveUser_Id("");
                        saveUser_Name("");
                        savelevel("");
                        savetoken("");

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();

                    } else {
                        showNoMoreQuestionDialog();
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("response-failure", call.toString());
                showRequestFailure();
            }
        });

    }

    /**
     * Called from the timer's onFinish, without any input from the player. A text question and an
     * anstype "1" question send an empty array, an anstype "2" question sends the single string
     * "null null" in the two-token form, and any other anstype leaves "ans" out.
     */
    public void automaticSubmiAanswer() {
        loadLay.setVisibility(View.VISIBLE);

        JsonObject object = new JsonObject();
        object.addProperty("level", levelClk);
        object.addProperty("qid", qid);
        object.addProperty("token", queToken);
        if (optiontype.equalsIgnoreCase("2")) {
            object.add("ans", new JsonArray());
        } else {
            if (anstype.equalsIgnoreCase("1")) {
                object.add("ans", new JsonArray());
            } else if (anstype.equalsIgnoreCase("2")) {
                JsonArray jsonArray1 = new JsonArray();
                jsonArray1.add("null null");
                object.add("ans", jsonArray1);
            }
        }

        System.out.println("sendData>>>" + object.toString());

        final ApiInterface service =
                ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = service.answer("Bearer " + token, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply is parsed as in the other answer callbacks. Errors are swallowed by
                // the catch at the end.
                try {
                    loadLay.setVisibility(View.GONE);
                    System.out.println("answer>>>" + response.body().toString());
                    if (response.body().toString().startsWith("{")) {
                        resp = "[" + "" + response.body().toString() + "" + "]";
                    }
                    JSONArray jsonArray = new JSONArray(resp);
                    JSONObject obj = jsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    // The status is checked before the answer fields are read, since a 401 or a
                    // no-more-questions reply lacks them.
                    if (status.equalsIgnoreCase("401")) {

                        saveUser_Id("");
                        saveUser_Name("");
                        savelevel("");
                        savetoken("");

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                        return;
                    } else if (!status.equalsIgnoreCase("1")) {
                        showNoMoreQuestionDialog();
                        return;
                    }
                    String eligibility = obj.getString("eligibility");
                    String explaination = obj.getString("explaination");
                    String isCorrect = obj.getString("isCorrect");
                    // Stored in the shared field so that later row binds colour the option rows.
                    correctAns = obj.getString("correctAns");
                    String score = obj.getString("score");
                    String attempted = obj.getString("attempted");
                    String correct = obj.getString("correct");
                    shareUrl = obj.getString("url");

                    System.out.println("correctAns>>jjj>" + correctAns);

                    // Only a text question shows the correct answer as text. For option questions,
                    // getView colours the rows on their next bind.
                    if (optiontype.equalsIgnoreCase("2")) {
                        corectAnsEditTxt.setVisibility(View.VISIBLE);
                        corectAnsEditTxt.setText("Correct Answer is " + correctAns);
                    }

                    // Hiding submit keeps the player from answering a question whose time is over.
                    submitBtn.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.VISIBLE);

                    attempTxt.setText(correct + "/" + attempted);

                    System.out.println("level>>>>" + question);

                    if (score.equalsIgnoreCase(null) || score.equalsIgnoreCase("null")) {
                        scoreTxt.setText("IQ Score: 0");
                    } else {
                        String scoreTex = "IQ Score: " + score;
                        scoreTxt.setText(scoreTex);
                    }

                    // Like the manual submit paths, this compares eligibility with the level being
                    // played, so a replayed lower level does not replace the stored level.
                    if (eligibility.equalsIgnoreCase(levelClk)) {
                        nextBtn.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        });
                    } else {
                        // The same promotion as in answer: the level is saved now, and also saved
                        // as levelClk if next-level is tapped.
                        String nextLevel = "Level " + eligibility;
                        nextLevelBtn.setText(nextLevel);
                        nextLevelBtn.setVisibility(View.VISIBLE);

                        level = eligibility;

                        savelevel(level);

                        nextLevelBtn.setOnClickListener(v -> {
                            level = eligibility;
                            savelevel(level);
                            savelevelClk(level);

                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        });

                        nextBtn.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        });
                    }

                    explanationBtn.setVisibility(View.VISIBLE);
                    if (!explaination.equalsIgnoreCase("null")) {
                        explanationDataTxt.loadData(explaination, "text/html", "utf-8");
                    }

                    explanationBtn.setOnClickListener(v -> {
                        if (explanationDataTxt.getVisibility() == View.VISIBLE) {
                            explanationDataTxt.setVisibility(View.GONE);
                        } else {
                            explanationDataTxt.setVisibility(View.VISIBLE);
                        }

                        if (!errorVideoDairy.equalsIgnoreCase("1")) {
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show();
                            }
                        }
                    });

                    // The timed-out result opens in the same overlay as a manual answer.
                    explainLay.setVisibility(View.VISIBLE);

                    if (isCorrect.equalsIgnoreCase("1")) {
                        correctAnsTxt.setText("Correct");
                        correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        correctAnsTxt.setText("Incorrect");
                        correctAnsTxt.setTextColor(Color.parseColor("#FFFFFF"));
                    }

                    final ImageView closeBtn = findViewById(R.id.closeBtn);

                    nextBtnB = findViewById(R.id.nextBtnB);
                    nextLevelBtnB = findViewById(R.id.nextLevelBtnB);
                    explanationDataTxtB = findViewById(R.id.explanationDataTxtB);

                    explanationDataTxtB.getSettings().setJavaScriptEnabled(true);
                    explanationDataTxtB.getSettings().setDefaultTextEncodingName("utf-8");
                    explanationDataTxtB.getSettings().setUseWideViewPort(false);
                    explanationDataTxtB.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    explanationDataTxtB.setScrollbarFadingEnabled(false);
                    explanationDataTxtB.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    explanationBtnB = findViewById(R.id.explanationBtnB);

                    nextBtnB.setVisibility(View.VISIBLE);
                    if (eligibility.equalsIgnoreCase(levelClk)) {
                        nextBtnB.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        });
                    } else {
                        String nextLevel = "Level " + eligibility;
                        nextLevelBtnB.setText(nextLevel);
                        nextLevelBtnB.setVisibility(View.VISIBLE);

                        level = eligibility;

                        savelevel(level);

                        nextLevelBtnB.setOnClickListener(v -> {
                            level = eligibility;
                            savelevel(level);
                            savelevelClk(level);

                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();

                        });

                        nextBtnB.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(),
                                    LevelQuestionsPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                           finish();

                        });
                    }

                    explanationBtnB.setVisibility(View.VISIBLE);
                    if (!explaination.equalsIgnoreCase("null")) {
                        explanationDataTxtB.loadData(explaination, "text/html", "utf-8");
                    }

                    explanationBtnB.setOnClickListener(v -> {
                        if (explanationDataTxtB.getVisibility() == View.VISIBLE) {
                            explanationDataTxtB.setVisibility(View.GONE);
                        } else {
                            explanationDataTxtB.setVisibility(View.VISIBLE);
                        }

                        if (!errorVideoDairy.equalsIgnoreCase("1")) {
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show();
                            }
                        }
                    });

                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            explainLay.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("response-failure", call.toString());
                showRequestFailure();
            }
        });

    }

    /**
     * Reads the stored User, changes its level and writes the User back. Any exception is only
     * printed.
     */
    public void savelevel(String level) {
        try {
            User user = PreferenceHelper.getUser();
            user.setLevel(level);
            PreferenceHelper.setUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The same steps as the header back button: stop the timer, then return to MainActivity.
     */
    @Override
    public void onBackPressed() {
        stopCountdown();

        Intent intent = new Intent(getApplicationContext(),
                MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * A request that got no reply hides the loading overlay and says so; the user can tap again.
     */
    private void showRequestFailure() {
        loadLay.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels this screen's timer, so it cannot submit an answer after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    public void savelevelClk(String levelClk) {
        try {
            // Stored where onCreate reads it (PreferenceHelper.getLevelClk), so the new activity
            // instance opens this level.
            PreferenceHelper.setLevelClk(levelClk);
            System.out.println("levelClk>>>>>>>>>>" + levelClk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * These save methods write to the "RalvoVio" preference file. On 401 they are called with empty
     * strings, which clears the stored values.
     */
    public void saveUser_Id(String user_id) {
        try {
            // MODE_PRIVATE keeps the preference file readable by this app only.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("RalvoVio", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("User_Id", user_id);
            System.out.println("User_Id>>>>>>>>>>" + user_id);
            // commit writes synchronously, so the cleared value is stored before the login screen
            // starts.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUser_Name(String user_name) {
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("RalvoVio", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored under the key "User_Name" in the same file as the id and token.
            editor.putString("User_Name", user_name);
            System.out.println("User_Name>>>>>>>>>>" + user_name);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savetoken(String token) {
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("RalvoVio", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", token);
            // The token value itself is not written to the log.
            System.out.println("token>>>>>>>>>>");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

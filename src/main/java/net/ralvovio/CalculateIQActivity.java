/*
 * Shows the user's IQ result and lets them share a screenshot of it. onCreate picks the theme,
 * clears the stored test progress, and fills in name, age and today's date. It then sets up a
 * native ad and fills attempted, score and remark, either from a ScoreIQ passed in the intent or,
 * when that is absent, from the server through calculateIq. The submit button goes through
 * checkPermission to saveImage, which writes the imageLay view to a JPEG on external storage and
 * passes the file to shareScreenshot. The score field links these steps: onCreate or the network
 * callback sets it, and the share text reads it.
 */
package net.ralvovio;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.ralvovio.models.ScoreIQ;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalculateIQActivity extends Activity {

    WebView webView;
    RelativeLayout imageLay;
    RelativeLayout loadLay, relay;
    CardView reportsBtn;
    /**
     * vidClose holds "1" or "" in this class and is mirrored into the "RalvoVio" preferences by
     * saveVidClose, so other screens can read the last value.
     */
    String User_ID = "", rank = "", errorAd = "0", token = "", nightBtn = "", vidClose = "", User_Age = "", User_Name = "";
    /**
     * Score kept as text; it is set from the intent extra or the server response and read by
     * shareScreenshot, and stays null until one of those runs.
     */
    String score;
    File imageFile;
    NativeExpressAdView adView;
    /**
     * Request code passed with each runtime permission request made by checkPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    ProgressDialog pd;
    VideoController mVideoController;
    /**
     * The view captured by saveImage; onCreate points it at imageLay, so only that layout ends up
     * in the JPEG.
     */
    View screenshotView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses it; "2" selects night and any other value light.
        if(PreferenceHelper.getThemeOfApp().equals("2")) {
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_iq);

        // Clears the stored test, its last-saved time, and the timeout and single-answer flags as
        // soon as the result screen opens.
        PreferenceHelper.setIQTest(null);
        PreferenceHelper.setLastTimeSaved(null);
        PreferenceHelper.setTimeOut(false);
        PreferenceHelper.setSingleAnswerSubmitted(false);

        // The token from the stored user is sent as the bearer credential in calculateIq.
        User user = PreferenceHelper.getUser();
        token = user.getToken();

        User_Name = user.getName();
        User_Age = user.getAge();

        SharedPreferences preferences = getSharedPreferences("RalvoVio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The stored value is only a starting point: the showAd check and the scoreiq branch below
        // may overwrite it.
        vidClose = preferences.getString("vidClose", "");



        TextView submitBtn, dateTxt, ageTxt, nameTxt, tvHeaderText;
        ImageView backBtn;
        loadLay = findViewById(R.id.loadLay);
        relay = findViewById(R.id.relay);
        imageLay = findViewById(R.id.imageLay);

        ageTxt = findViewById(R.id.ageTxt);
        dateTxt = findViewById(R.id.dateTxt);
        tvHeaderText = findViewById(R.id.tvHeaderText);
        nameTxt = findViewById(R.id.nameTxt);
        backBtn = findViewById(R.id.backBtn);
        tvHeaderText.setText("IQ Score");
        screenshotView = imageLay;

        Date date = Calendar.getInstance().getTime();
        // Day, short month name and four-digit year joined by hyphens; the month name follows the
        // device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String strDate = sdf.format(date);
        nameTxt.setText(User_Name);
        ageTxt.setText(User_Age);
        dateTxt.setText(strDate);

        backBtn.setOnClickListener(view -> finish());

        TextView submitBtnText = findViewById(R.id.submitBtn);
        // Both branches call checkPermission, so on API 23+ the outcome of verifyPermissions does
        // not change what happens. Older versions grant the permissions at install, so a tap saves
        // and shares at once.
        submitBtnText.setOnClickListener(view -> {
            PermissionUtil permissionUtil = new PermissionUtil();
            if (permissionUtil.checkMarshMellowPermission()) {
                if (!permissionUtil.verifyPermissions(CalculateIQActivity.this, permissionUtil.getCameraPermissions())
                        || !permissionUtil.verifyPermissions(CalculateIQActivity.this, permissionUtil.getGalleryPermissions())) {
                    checkPermission();
                }
                else {
                    checkPermission();
                }
            } else {
                saveImage();
            }
        });

        // Initialize Ads.
        MobileAds.initialize(this, status -> {});
        // Locate the NativeExpressAdView.
        adView = findViewById(R.id.adView);

        // Ad videos start muted.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();
        adView.setVideoOptions(videoOptions);


        mVideoController = adView.getVideoController();

        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MobileAds.initialize(this,
                status -> {
                });
        // Facebook mediation extras asking for the native banner format; they are attached to the
        // ad request below.
        Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        // The ad loads only when showAd() is true; when it is false, the next block sets vidClose
        // to "1" and stores it instead.
        if(PreferenceHelper.showAd())
            adView.loadAd(request);

        if(!PreferenceHelper.showAd()){
            vidClose = "1";
            saveVidClose("1");
        }
        // Started without a "scoreiq" extra (by the older test screen), it asks the server.
        ScoreIQ scoreIQ = (ScoreIQ) getIntent().getSerializableExtra("scoreiq");
        // With no extra, the server call starts and the return skips the fill below; the callback
        // fills the same three views later.
        if (scoreIQ == null) {
            relay.setVisibility(View.VISIBLE);
            calculateIq();
            return;
        }
        score = String.valueOf(scoreIQ.getScore());
        // A passed-in result resets vidClose to "" and stores it, replacing the "1" set above when
        // ads are off.
        vidClose = "";
        saveVidClose("");
        relay.setVisibility(View.VISIBLE);
        TextView attempTxt, scoreTxt, performTxt;
        attempTxt = findViewById(R.id.attempTxt);
        scoreTxt = findViewById(R.id.scoreTxt);
        performTxt = findViewById(R.id.performTxt);
        // Shown as correct over attempted, e.g. 12 correct of 20 attempted gives "12/20".
        attempTxt.setText(scoreIQ.getCorrect()+"/"+scoreIQ.getAttempted());
        scoreTxt.setText(String.valueOf(scoreIQ.getScore()));
        performTxt.setText(scoreIQ.getRemark());
    }


    /**
     * Adds the three check results together: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1,
     * so the sum is 0 only when all three are granted. With camera granted and both storage
     * permissions denied, the sum is 0 + -1 + -1 = -2, which leads to a request.
     */
    protected void checkPermission(){
        if (ContextCompat.checkSelfPermission(CalculateIQActivity.this,
                Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(
                CalculateIQActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(
                CalculateIQActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the same three permissions with the same code, so the
            // rationale check does not change the result and no explanation is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    CalculateIQActivity.this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    CalculateIQActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    CalculateIQActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(CalculateIQActivity.this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(CalculateIQActivity.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, MY_PERMISSIONS_REQUEST_CODE);
            }
            // While any permission is missing, it returns without saving.
            return;
        }
        else {
            saveImage();
        }
    }


    /**
     * Renders screenshotView through its drawing cache into a Bitmap and writes it as a JPEG to
     * the root of external storage, then shares it. Any Throwable during capture or writing shows
     * a toast, and sharing is skipped.
     */
    private void saveImage() {
        Date now = new Date();
        // The file is named from the date and time, with no spaces or colons, which shared
        // storage rejects.
        CharSequence fileName = android.text.format.DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".jpg";
            // The drawing cache must be enabled before getDrawingCache returns the view's
            // rendering; it is turned off again right after the capture.
            screenshotView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(screenshotView.getDrawingCache());
            screenshotView.setDrawingCacheEnabled(false);
            imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the top of JPEG's 0–100 scale, giving the least compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            shareScreenshot(imageFile);

        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
        }
    }


    private void shareScreenshot(File screenshotPath) {
        try {
            // Allow sharing a file:// URI on API 24+; older versions allow it as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            Uri uri = Uri.fromFile(screenshotPath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT,"");
            share.putExtra(Intent.EXTRA_TEXT, "I have scored "+score+" in IQ Test!\n" +
                    "Find out your IQ Score. Install RalvoVio now!\n" +
                    "https://play.google.com/store/apps/details?id="+getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Requests the score from the server using the stored tkey. onCreate calls it only when no
     * "scoreiq" extra was given; otherwise it fills the fields from the extra.
     */
    public void calculateIq() {
        Log.d("TAG", "==> Calculate IQ");
        loadLay.setVisibility(View.VISIBLE);
        // The request body is a JSON object with a single "tkey" property read from preferences.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tkey", PreferenceHelper.getTKey());
        Log.d("TAG", "==> Params: " + jsonObject.toString());
        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        // The token is passed as "Bearer " followed by the stored token.
        Call<JsonObject> call = apiInterface.get_iq("Bearer "+token, jsonObject);
        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // response.body() is null on non-2xx responses; the try below then fails into its
                // catch, which shows the failure message.
                Log.d("TAG", "==> onResponse: " + response.body());
                // The loading overlay is hidden before parsing, so it also disappears when parsing
                // fails.
                loadLay.setVisibility(View.GONE);
                try {
                    String ret = response.body().toString();
                    // A single object is wrapped into a one-element array so object and array
                    // bodies parse the same way; only the first element is read, e.g. {...}
                    // becomes [{...}].
                    if (ret.startsWith("{")){
                        ret = "[" + response.body().toString() + "]";
                    }
                    JSONArray jsarray = new JSONArray(ret);
                    JSONObject c = jsarray.getJSONObject(0);

                    // getString throws JSONException if any of these five keys is missing, which
                    // lands in the catch and shows the toast.
                    String status = c.getString("status");
                    String attempt = c.getString("attempted");
                    String correct = c.getString("correct");
                    // Overwrites the field, so the share text uses the server's score.
                    score = c.getString("score");
                    String perform = c.getString("remark");

                    TextView attempTxt, scoreTxt, performTxt;
                    attempTxt = findViewById(R.id.attempTxt);
                    scoreTxt = findViewById(R.id.scoreTxt);
                    performTxt = findViewById(R.id.performTxt);
                    attempTxt.setText(correct+"/"+attempt);
                    scoreTxt.setText(score);
                    performTxt.setText(perform);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CalculateIQActivity.this, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure it hides the overlay and shows a toast; the result views
                // keep whatever the layout shows by default.
                loadLay.setVisibility(View.GONE);
                Log.d("TAG", "==> onFailure: " + t.getMessage());
                Toast.makeText(CalculateIQActivity.this, "Something went wrong, please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stores the flag with commit(), which writes synchronously, under "vidClose" in the "RalvoVio"
     * preferences.
     */
    public void saveVidClose(String v){
        // Any exception while saving is printed and swallowed, so the caller carries on either
        // way.
        try {
            SharedPreferences skyPref = getApplicationContext().getSharedPreferences("RalvoVio", MODE_PRIVATE);
            SharedPreferences.Editor editor = skyPref.edit();
            editor.putString("vidClose", v);
            System.out.println("vidClose>>>>>>>>>>" + v);
            editor.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}

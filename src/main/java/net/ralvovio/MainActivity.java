/*
 * Runs the app's main screen. onCreate applies the stored theme, reads the saved user and builds a
 * two-tab pager. It then requests app info from the server, reopens or clears a saved IQ test, and
 * schedules a daily reminder once. Most state lives in PreferenceHelper, which this screen and the
 * network callback both read and write. onResume shows a day-streak toast each time the screen
 * comes back to the front, and Back must be pressed twice within three seconds to leave.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ralvovio.models.IQTest;
import net.ralvovio.refresh.models.AppInfo;
import net.ralvovio.refresh.models.PackageInfo;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.remindar.AlarmReceiver;
import net.ralvovio.remindar.Reminder;
import net.ralvovio.remindar.ReminderDatabase;
import net.ralvovio.utils.CommonUtils;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the overlay can be reached without an instance; it is reassigned on every onCreate
     * and hidden by the app-info callback.
     */
    public static RelativeLayout loadLay;
    public static String errorVideoDairy = "";
    public static InterstitialAd mInterstitialAd;
    String User_Name = "", level = "", token = "";
    RelativeLayout adslay;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Activity mActivity;
    AdView adsView;
    String nightBtn = "";
    /**
     * Set by the first back press and cleared by a delayed task three seconds later; a second
     * press while it is true closes the screen.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it; the value "2" picks the night theme and any other value the light one.
        if (PreferenceHelper.getThemeOfApp().equals("2")){
            setTheme(R.style.AppTheme_Base_Night);
        }
        else{
            setTheme(R.style.AppTheme_Base_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        mActivity = this;
        loadLay = findViewById(R.id.loadLay);


        final User user = PreferenceHelper.getUser();
        this.token = user.getToken();
        User_Name = user.getName();
        level = user.getLevel();

        final ImageView settingsBtn = findViewById(R.id.settingsBtn);
        settingsBtn.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, SettingsActivity.class);
            intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            startActivity(intent);
            // finish() closes this screen after opening settings, so it is not left beneath it on
            // the back stack.
            finish();

        });

        // The pager is set up first. checkIfAnyIQTestIsRunning may then finish this screen and
        // open the test, but the reminder step after it still runs.
        setUpViewPager();
        getAppInfo();
        checkIfAnyIQTestIsRunning();
        createDefaultReminder();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so the streak check repeats each time the screen is
        // shown; a return within the same 24 hours changes nothing.
        showStreakCount();

    }

    private void createDefaultReminder() {
        // The flag is stored before the reminder is built, so this block runs only while the
        // stored flag is false.
        if (!PreferenceHelper.isDefaultReminderSet() ){
            PreferenceHelper.setDefaultReminder(true);
            //Default Reminder on start
            Calendar calSet = Calendar.getInstance();
            // Calendar months are zero-based, hence +1; day 5 of the third month gives "5/3/"
            // followed by the year.
            int day = calSet.get(Calendar.DAY_OF_MONTH);
            int month = calSet.get(Calendar.MONTH)+1;
            int year = calSet.get(Calendar.YEAR);
            // The calendar keeps today's date and is moved to 20:00:00, matching the "20:00"
            // string; it is the start time given to setRepeatAlarm.
            calSet.set( Calendar.HOUR_OF_DAY, 20 );
            calSet.set( Calendar.MINUTE, 0 );
            calSet.set( Calendar.SECOND, 0 );
            String message = "Time to boost your Intelligence!";
            String date = day + "/" + month + "/" + year;
            String time = "20:00";
            String repeat = "true";
            String repeatNo = "1";
            String repeatType = "Day";
            String active = "true";
            Reminder reminderModal = new Reminder(message, date, time, repeat, repeatNo, repeatType, active);
            ReminderDatabase db = new ReminderDatabase( MainActivity.this );
            // The id returned by the database is cast to int and reused as the alarm id, which
            // ties the alarm to the stored reminder.
            int ID = (int) db.addReminder( reminderModal );
            // One day in milliseconds times repeatNo: 1 × 1000 × 60 × 60 × 24 = 86,400,000; the L
            // suffix keeps the product a long.
            long repeatTime = Integer.parseInt(repeatNo)*1000L*60*60*24; //Day Millisecond

            AlarmReceiver alarmReceiver = new AlarmReceiver();
            alarmReceiver.setRepeatAlarm(getApplicationContext(), calSet, ID, repeatTime );
        }
    }

    private void checkIfAnyIQTestIsRunning() {
        // A saved timestamp marks a test in progress; it holds System.currentTimeMillis as a
        // string and is parsed back to a long.
        if (PreferenceHelper.getLastTimeSaved() != null) {
            IQTest iqTest = PreferenceHelper.getIQTest();
            long initial =  Long.parseLong(PreferenceHelper.getLastTimeSaved());
            long after = System.currentTimeMillis();
            long diff = after - initial;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            Log.d("TAG", "==> Seconds diff: " + seconds);

            // getTime() is compared with whole elapsed seconds, so it counts the seconds left. For
            // example, 600 left and 650 elapsed means timed out, while 600 left and 200 elapsed
            // reopens the test with 400.
            if (seconds > iqTest.getTime()) {

                //Test is Timed out
                if (iqTest.isSingleAnswerSubmitted()) {

                    // With an answer already submitted, the test opens in the timed-out state with
                    // zero time left instead of being discarded.
                    PreferenceHelper.setTimeOut(true);
                    iqTest.setTime(0);
                    PreferenceHelper.setTKey(iqTest.getTkey());
                    Intent i = new Intent(mActivity, IQTestActivityNew.class);
                    i.putExtra("iqTest", iqTest);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();

                } else {
                    //Delete Iq Test
                    PreferenceHelper.setIQTest(null);
                    // Clearing the saved time means the next launch finds no test in progress.
                    PreferenceHelper.setLastTimeSaved(null);
                    PreferenceHelper.setTimeOut(false);
                    PreferenceHelper.setSingleAnswerSubmitted(false);

                }
            } else {
                // The time left shrinks by the elapsed seconds before the test screen reopens.
                iqTest.setTime((int) (iqTest.getTime() - seconds));
                PreferenceHelper.setTKey(iqTest.getTkey());
                Intent i = new Intent(mActivity, IQTestActivityNew.class);
                i.putExtra("iqTest", iqTest);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }

        }
    }

    private void showStreakCount() {
        // -1 means no visit is stored, so the streak restarts at 1 and the toast is shown.
        if (PreferenceHelper.getLastDateVisited() == -1L) {
            PreferenceHelper.setLastDateVisited(System.currentTimeMillis());
            PreferenceHelper.setStakeCount(1);
            String message = getString(R.string.its_your_day_streak, CommonUtils.getRandomThought(), CommonUtils.getSuffixWithNumber(PreferenceHelper.getStakeCount()));
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
        else{

            long msNow = System.currentTimeMillis();
            long msSet = PreferenceHelper.getLastDateVisited();
            Date currentDate = new Date(msNow);
            Date lastVisitedDate = new Date(msSet);
            long duration = currentDate.getTime() - lastVisitedDate.getTime();
            Log.d("TAG", "==> Diff: " + TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS));
            // convert truncates, so this counts whole 24-hour periods since the stored moment, not
            // calendar days: a visit at 23:00 followed by one at 01:00 gives 0.
            long diffInDays = TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);

            //Check for stake
            if (diffInDays > 0){
                // Exactly one day moves the stored moment to now and adds one to the count. Zero
                // days changes nothing, so the next check still measures from the earlier visit.
                if (diffInDays == 1){
                    PreferenceHelper.setLastDateVisited(System.currentTimeMillis());
                    PreferenceHelper.setStakeCount(PreferenceHelper.getStakeCount() + 1);
                    String message = getString(R.string.its_your_day_streak, CommonUtils.getRandomThought(), CommonUtils.getSuffixWithNumber(PreferenceHelper.getStakeCount()));

                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                }
                else{
                    // Two or more days break the streak. Clearing the stored date sends the
                    // recursive call into the first branch, so it recurses once and restarts the
                    // count at 1.
                    PreferenceHelper.setLastDateVisited(-1L);
                    showStreakCount();
                }
            }


        }

    }

    private void setUpViewPager() {
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager needs the adapter already set, so the tabs take their titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows the addFrag order: position 0 is the level page and position 1 the
        // test page.
        adapter.addFrag(new RalvoVioFragmentPageNew(), "IQ LEVEL");
        adapter.addFrag(new IQTestFragmentPage(), "IQ TEST");
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        if (exit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finishAndRemoveTask exists only from API 21; older versions just finish.
                finishAndRemoveTask(); // finish activity
            } else {
                finish();
            }
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Handler() binds to this thread's looper, the UI thread here; the delay is 3 * 1000 =
            // 3000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    private void getAppInfo() {
        PreferenceHelper.getPackageInfo();
        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);

        // The token is read again from preferences rather than from the token field. The call runs
        // asynchronously, and Retrofit delivers its callbacks on the Android main thread, so they
        // may touch views.
        apiInterface.getAppInfo("Bearer " + PreferenceHelper.getUser().getToken()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                PackageInfo packageInfo = PreferenceHelper.getPackageInfo();
                if (packageInfo == null){
                    packageInfo = new PackageInfo();
                }
                // The package info is saved before the body check, so after any response one is
                // stored, even if it is empty.
                PreferenceHelper.setPackageInfo(packageInfo);
                // The loading overlay is hidden on any response, as after a network failure.
                loadLay.setVisibility(View.GONE);
                // Error responses carry no body
                if (response.body() == null) {
                    return;
                }
                Gson gson = new Gson();
                // The JsonObject is turned into text and parsed again by Gson into AppInfo.
                AppInfo appInfo = gson.fromJson(response.body().toString(), AppInfo.class);
                if (appInfo != null && appInfo.getPro() != null) {
                    packageInfo.setPackageName(appInfo.getPro());
                    // "3" turns ads off, "2" also turns night mode on, and any other value turns
                    // ads on; night mode is never switched off here.
                    if (appInfo.getPro().equals("3")) {
                        PreferenceHelper.setShowAd(false);
                    } else if (appInfo.getPro().equals("2")) {
                        PreferenceHelper.setNightModeEnable(true);
                        PreferenceHelper.setShowAd(false);

                    } else {
                        PreferenceHelper.setShowAd(true);

                    }


                    // Saving again stores the package name set above.
                    PreferenceHelper.setPackageInfo(packageInfo);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The stored package, ad and night-mode preferences stay as they were.
                loadLay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps two index-aligned lists, and addFrag appends to both, so position n gives the nth
     * fragment and its title. Pages must be added before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}

/*
 * Shows ten level buttons that are unlocked up to the user's stored level, with the current level
 * highlighted, and opens the question screen for a tapped level or the leaderboard. onCreateView
 * inflates the layout, keeps references to the ten level views and takes the layout's default
 * level style from the first one. Each onResume then calls handleEnableDisableView, which reads
 * the level from PreferenceHelper, resets every view and restyles them for that level. A numeric
 * level outside 1–10 instead clears the stored session and sends the user to login. A tap is
 * mapped from view id to a level number and passed on as an Intent extra.
 */
package net.ralvovio;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.PreferenceUtil;
import net.ralvovio.remindar.ReminderDatabase;

public class RalvoVioFragmentPageNew extends Fragment implements View.OnClickListener {

    /**
     * The user's level as text, read again from PreferenceHelper in onCreateView and on every
     * resume. The branches in handleEnableDisableView compare it as a string against "1" to "10",
     * not as the parsed number.
     */
    private String level = "";
    /**
     * The ten level views, bound to the ids levelA to levelJ in order; onClick maps those same ids
     * to levels 1 to 10.
     */
    private TextView tvLevelOne;
    private TextView tvLevelTwo;
    private TextView tvLevelThree;
    private TextView tvLevelFour;
    private TextView tvLevelFive;
    private TextView tvLevelSix;
    private TextView tvLevelSeven;
    private TextView tvLevelEight;
    private TextView tvLevelNine;
    private TextView tvLevelTen;
    /**
     * Stays -1 until the first click. onClick overwrites it for each of the ten known ids before
     * starting the question screen, and otherwise keeps the previous value.
     */
    private int selectedLevel = -1;
    /**
     * The background and text colours the layout gives a level view, restored on every resume
     * before the current level is styled again.
     */
    private Drawable.ConstantState levelBackground;
    private ColorStateList levelTextColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself. This runs before onResume, so the default style captured here is read before any
     * level view is restyled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_iq_level_page_new, container, false);

        level = PreferenceHelper.getUser().getLevel();

        TextView leaderBoardBtn = rootView.findViewById(R.id.leaderBoardBtn);
        // The leaderboard is opened with the extra "type" set to "level" and with activity
        // transition animation suppressed.
        leaderBoardBtn.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), LeaderBoardActivity.class);
            intent.putExtra("type", "level");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });

        tvLevelOne = rootView.findViewById(R.id.levelA);
        tvLevelTwo = rootView.findViewById(R.id.levelB);
        tvLevelThree = rootView.findViewById(R.id.levelC);
        tvLevelFour = rootView.findViewById(R.id.levelD);
        tvLevelFive = rootView.findViewById(R.id.levelE);
        tvLevelSix = rootView.findViewById(R.id.levelF);
        tvLevelSeven = rootView.findViewById(R.id.levelG);
        tvLevelEight = rootView.findViewById(R.id.levelH);
        tvLevelNine = rootView.findViewById(R.id.levelI);
        tvLevelTen = rootView.findViewById(R.id.levelJ);
        // The first level view's untouched style is the default for all ten. Only its
        // ConstantState is kept, so that each view later gets its own drawable from newDrawable()
        // rather than all ten sharing one Drawable instance and its state.
        levelBackground = tvLevelOne.getBackground().getConstantState();
        levelTextColors = tvLevelOne.getTextColors();

        // The fragment itself is the one listener for all ten views, and onClick tells them apart
        // by view id.
        tvLevelOne.setOnClickListener(this);
        tvLevelTwo.setOnClickListener(this);
        tvLevelThree.setOnClickListener(this);
        tvLevelFour.setOnClickListener(this);
        tvLevelFive.setOnClickListener(this);
        tvLevelSix.setOnClickListener(this);
        tvLevelSeven.setOnClickListener(this);
        tvLevelEight.setOnClickListener(this);
        tvLevelNine.setOnClickListener(this);
        tvLevelTen.setOnClickListener(this);

        return rootView;
    }

    /**
     * Restyling on every resume, not only at creation, means the view states follow the level
     * currently stored in preferences each time the fragment is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleEnableDisableView();
    }

    /**
     * Reads the stored level, ends the session if the number is out of range, resets all ten views
     * to enabled, full alpha and the layout's colours, then applies the branch for the current
     * level. A level that parses but is not written exactly as "1" to "10" matches no branch and
     * leaves all ten views in the reset state. For example, "03" parses to 3, passes the range
     * check and matches nothing.
     */
    private void handleEnableDisableView() {

        level = PreferenceHelper.getUser().getLevel();
        int levelInt = 0;

        try{
            // Integer.parseInt throws NumberFormatException for text that is not a number. The
            // catch below then skips the range check, and the styling still runs with the raw
            // string.
            levelInt = Integer.parseInt(level);

            // Only a number from 1 to 10 is accepted. Values such as "0", "-2" or "11" lead to the
            // logout path.
            if(levelInt <= 0 || levelInt > 10){
                Toast.makeText(getActivity(),"Please login again to continue...",Toast.LENGTH_SHORT).show();
                // The user id, the user object, the shared preferences and the reminder database
                // are all cleared before the login screen is started.
                PreferenceHelper.setUserId("");
                PreferenceHelper.setUser(null);
                PreferenceUtil.clear();
                ReminderDatabase db = new ReminderDatabase(getActivity());
                db.clearDatabase();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Finishing the host activity removes it from the back stack behind LoginActivity.
                // The method does not return here, so the styling below still runs on the views.
                getActivity().finish();
            }
        }catch (Exception e){

        }

        // onResume calls this method again on views that keep their earlier state. Everything is
        // re-enabled and restored to full alpha and to the layout's colours first, so a level
        // unlocked since the last visit is not left disabled and the former current level is no
        // longer highlighted.
        for (TextView tvLevel : new TextView[]{tvLevelOne, tvLevelTwo, tvLevelThree, tvLevelFour,
                tvLevelFive, tvLevelSix, tvLevelSeven, tvLevelEight, tvLevelNine, tvLevelTen}) {
            tvLevel.setBackground(levelBackground.newDrawable());
            tvLevel.setTextColor(levelTextColors);
        }
        tvLevelOne.setEnabled(true);
        tvLevelTwo.setEnabled(true);
        tvLevelThree.setEnabled(true);
        tvLevelFour.setEnabled(true);
        tvLevelFive.setEnabled(true);
        tvLevelSix.setEnabled(true);
        tvLevelSeven.setEnabled(true);
        tvLevelEight.setEnabled(true);
        tvLevelNine.setEnabled(true);
        tvLevelTen.setEnabled(true);

        tvLevelOne.setAlpha(1f);
        tvLevelTwo.setAlpha(1f);
        tvLevelThree.setAlpha(1f);
        tvLevelFour.setAlpha(1f);
        tvLevelFive.setAlpha(1f);
        tvLevelSix.setAlpha(1f);
        tvLevelSeven.setAlpha(1f);
        tvLevelEight.setAlpha(1f);
        tvLevelNine.setAlpha(1f);
        tvLevelTen.setAlpha(1f);

        // Each branch follows the same pattern for level N. View N gets the gradient background
        // and white text. Views N+1 to 10 are disabled, dimmed to alpha 0.5 and given the themed
        // disabled background. Views 1 to N-1 keep the reset state, so they stay enabled and
        // clickable. For example, level "3" highlights view three, dims views four to ten, and
        // leaves views one and two as the layout styles them.
        if (level.equalsIgnoreCase("1")) {
            tvLevelOne.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelOne.setTextColor(getResources().getColor(R.color.white));

            tvLevelTwo.setEnabled(false);
            tvLevelThree.setEnabled(false);
            tvLevelFour.setEnabled(false);
            tvLevelFive.setEnabled(false);
            tvLevelSix.setEnabled(false);
            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelTwo.setAlpha(0.5f);
            tvLevelThree.setAlpha(0.5f);
            tvLevelFour.setAlpha(0.5f);
            tvLevelFive.setAlpha(0.5f);
            tvLevelSix.setAlpha(0.5f);
            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            // getDrawableByTheme is called once per view, so the theme preference is read again
            // for each disabled view.
            tvLevelTwo.setBackgroundResource(getDrawableByTheme());
            tvLevelThree.setBackgroundResource(getDrawableByTheme());
            tvLevelFour.setBackgroundResource(getDrawableByTheme());
            tvLevelFive.setBackgroundResource(getDrawableByTheme());
            tvLevelSix.setBackgroundResource(getDrawableByTheme());
            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("2")){
            tvLevelTwo.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelTwo.setTextColor(getResources().getColor(R.color.white));

            tvLevelThree.setEnabled(false);
            tvLevelFour.setEnabled(false);
            tvLevelFive.setEnabled(false);
            tvLevelSix.setEnabled(false);
            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelThree.setAlpha(0.5f);
            tvLevelFour.setAlpha(0.5f);
            tvLevelFive.setAlpha(0.5f);
            tvLevelSix.setAlpha(0.5f);
            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelThree.setBackgroundResource(getDrawableByTheme());
            tvLevelFour.setBackgroundResource(getDrawableByTheme());
            tvLevelFive.setBackgroundResource(getDrawableByTheme());
            tvLevelSix.setBackgroundResource(getDrawableByTheme());
            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("3")){
            tvLevelThree.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelThree.setTextColor(getResources().getColor(R.color.white));

            tvLevelFour.setEnabled(false);
            tvLevelFive.setEnabled(false);
            tvLevelSix.setEnabled(false);
            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelFour.setAlpha(0.5f);
            tvLevelFive.setAlpha(0.5f);
            tvLevelSix.setAlpha(0.5f);
            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelFour.setBackgroundResource(getDrawableByTheme());
            tvLevelFive.setBackgroundResource(getDrawableByTheme());
            tvLevelSix.setBackgroundResource(getDrawableByTheme());
            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("4")){
            tvLevelFour.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelFour.setTextColor(getResources().getColor(R.color.white));

            tvLevelFive.setEnabled(false);
            tvLevelSix.setEnabled(false);
            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelFive.setAlpha(0.5f);
            tvLevelSix.setAlpha(0.5f);
            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelFive.setBackgroundResource(getDrawableByTheme());
            tvLevelSix.setBackgroundResource(getDrawableByTheme());
            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("5")){
            tvLevelFive.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelFive.setTextColor(getResources().getColor(R.color.white));

            tvLevelSix.setEnabled(false);
            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelSix.setAlpha(0.5f);
            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelSix.setBackgroundResource(getDrawableByTheme());
            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("6")){
            tvLevelSix.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelSix.setTextColor(getResources().getColor(R.color.white));

            tvLevelSeven.setEnabled(false);
            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelSeven.setAlpha(0.5f);
            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelSeven.setBackgroundResource(getDrawableByTheme());
            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("7")){
            tvLevelSeven.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelSeven.setTextColor(getResources().getColor(R.color.white));

            tvLevelEight.setEnabled(false);
            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelEight.setAlpha(0.5f);
            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelEight.setBackgroundResource(getDrawableByTheme());
            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("8")){
            tvLevelEight.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelEight.setTextColor(getResources().getColor(R.color.white));

            tvLevelNine.setEnabled(false);
            tvLevelTen.setEnabled(false);

            tvLevelNine.setAlpha(0.5f);
            tvLevelTen.setAlpha(0.5f);

            tvLevelNine.setBackgroundResource(getDrawableByTheme());
            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("9")){
            tvLevelNine.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelNine.setTextColor(getResources().getColor(R.color.white));

            tvLevelTen.setEnabled(false);

            tvLevelTen.setAlpha(0.5f);

            tvLevelTen.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("10")){
            tvLevelTen.setBackgroundResource(R.drawable.gradient_level_bg);
            tvLevelTen.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Picks the disabled-level background for the app theme: the night drawable when the stored
     * theme value equals "2", and the regular one for any other value.
     */
    private int getDrawableByTheme() {
        return (PreferenceHelper.getThemeOfApp().equals("2")) ? R.drawable.level_bg_deasable_night : R.drawable.level_bg_deasable;
    }

    /**
     * Android does not deliver clicks to disabled views, so only levels unlocked by
     * handleEnableDisableView reach this method.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The case order mirrors the binding in onCreateView: levelA is 1 through levelJ is
            // 10.
            case R.id.levelA:
                    selectedLevel = 1;

                break;

            case R.id.levelB:
                selectedLevel = 2;
                break;

            case R.id.levelC:
                selectedLevel = 3;
                break;

            case R.id.levelD:
                selectedLevel = 4;
                break;

            case R.id.levelE:
                selectedLevel = 5;
                break;

            case R.id.levelF:
                selectedLevel = 6;
                break;

            case R.id.levelG:
                selectedLevel = 7;
                break;

            case R.id.levelH:
                selectedLevel = 8;
                break;

            case R.id.levelI:
                selectedLevel = 9;
                break;

            case R.id.levelJ:
                selectedLevel = 10;
                break;
        }

        // Runs after the switch for every click, using whatever selectedLevel holds at that
        // moment.
        startNewLevelActivity(selectedLevel);
    }

    /**
     * Sends the level as an int extra named "level", unlike the String extra "type" used for the
     * leaderboard.
     */
    private void startNewLevelActivity(int level){
        Intent inten = new Intent(getContext(), QuestionAnswerLevelActivity.class);
        inten.putExtra("level",level);
        // setFlags replaces any flags the Intent already has. A new Intent starts with none, so
        // here it has the same effect as the addFlags call used for the leaderboard.
        inten.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(inten);
    }
}

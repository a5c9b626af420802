/*
 * Builds a screen of ten level buttons from the stored user's level. Pressing a button opens the
 * questions screen, but only for levels the user has reached. onCreateView copies the token, name
 * and level from the user that PreferenceHelper returns into fields. It then makes every button
 * enabled and opaque, and one branch keyed on the level string highlights the current level and
 * dims and disables every button after it. The click listeners then record the chosen level
 * through savelevelClk and compare that level with the level field. PreferenceHelper is the shared
 * store written here for the clicked level and the question count, and read for the user and
 * theme.
 */
package net.ralvovio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;

/**
 * Marked deprecated, so compilers warn wherever other code refers to this fragment.
 */
@Deprecated
public class RalvoVioFragmentPage extends Fragment {
    /**
     * Copied from the stored user in onCreateView; kept as a field alongside the token and level.
     */
    String User_Name = "";
    /**
     * Numeric string such as "3"; it drives the styling branch and is parsed again by every click
     * listener at click time.
     */
    String level = "";
    String token = "";
    TextView levelA, levelB, levelC, levelD, levelE, levelF, levelG, levelH, levelI, levelJ;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself; passing true would add it twice.
        View view = inflater.inflate(R.layout.fragment_iq_level_page, container, false);
        // The user is read once per view creation, so a level change saved elsewhere shows here
        // only after the view is rebuilt.
        User user = PreferenceHelper.getUser();
        token = user.getToken();
        User_Name = user.getName();
        level = user.getLevel();


        TextView leaderBoardBtn = view.findViewById(R.id.leaderBoardBtn);

        // Opens the leaderboard with the extra "type" set to "level" and with the no-animation
        // flag set.
        leaderBoardBtn.setOnClickListener(view1 -> {
            Intent intent = new Intent(getContext(), LeaderBoardActivity.class);
            intent.putExtra("type", "level");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });

        // The ten ids map in order to levels 1 through 10; the branches and listeners below depend
        // on levelA being level 1 and levelJ being level 10.
        levelA = view.findViewById(R.id.levelA);
        levelB = view.findViewById(R.id.levelB);
        levelC = view.findViewById(R.id.levelC);
        levelD = view.findViewById(R.id.levelD);
        levelE = view.findViewById(R.id.levelE);
        levelF = view.findViewById(R.id.levelF);
        levelG = view.findViewById(R.id.levelG);
        levelH = view.findViewById(R.id.levelH);
        levelI = view.findViewById(R.id.levelI);
        levelJ = view.findViewById(R.id.levelJ);

        // Baseline state: every button is enabled and fully opaque. The branch below then changes
        // only the current level's button and those after it.
        levelA.setEnabled(true);
        levelB.setEnabled(true);
        levelC.setEnabled(true);
        levelD.setEnabled(true);
        levelE.setEnabled(true);
        levelF.setEnabled(true);
        levelG.setEnabled(true);
        levelH.setEnabled(true);
        levelI.setEnabled(true);
        levelJ.setEnabled(true);

        levelA.setAlpha(1.0f);
        levelB.setAlpha(1.0f);
        levelC.setAlpha(1.0f);
        levelD.setAlpha(1.0f);
        levelE.setAlpha(1.0f);
        levelF.setAlpha(1.0f);
        levelG.setAlpha(1.0f);
        levelH.setAlpha(1.0f);
        levelI.setAlpha(1.0f);
        levelJ.setAlpha(1.0f);

        // Exactly one branch runs for "1" through "10". For any other value, such as "0", "11" or
        // an empty string, no branch matches and all ten buttons stay enabled and opaque. The
        // strings are digits, so equalsIgnoreCase acts as a plain equals.
        if (level.equalsIgnoreCase("1")) {
            // The current level gets the gradient background and white text; earlier levels keep
            // their default look while enabled.
            levelA.setBackgroundResource(R.drawable.gradient_level_bg);
            levelA.setTextColor(getResources().getColor(R.color.white));

            // Disabled views do not deliver clicks, so locked levels cannot reach their listeners.
            // The half alpha is only the visual cue for this.
            levelB.setEnabled(false);
            levelC.setEnabled(false);
            levelD.setEnabled(false);
            levelE.setEnabled(false);
            levelF.setEnabled(false);
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);

            levelB.setAlpha(0.5f);
            levelC.setAlpha(0.5f);
            levelD.setAlpha(0.5f);
            levelE.setAlpha(0.5f);
            levelF.setAlpha(0.5f);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);

            // Each call reads the theme preference again, so every locked button gets the day or
            // night variant of the disabled background.
            levelB.setBackgroundResource(getDrawableByTheme());
            levelC.setBackgroundResource(getDrawableByTheme());
            levelD.setBackgroundResource(getDrawableByTheme());
            levelE.setBackgroundResource(getDrawableByTheme());
            levelF.setBackgroundResource(getDrawableByTheme());
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("2")) {
            // Example for level "2": levelA stays enabled with its default look, levelB is
            // highlighted, and levelC through levelJ are disabled at alpha 0.5.
            levelB.setBackgroundResource(R.drawable.gradient_level_bg);
            levelB.setTextColor(getResources().getColor(R.color.white));

            levelC.setEnabled(false);
            levelD.setEnabled(false);
            levelE.setEnabled(false);
            levelF.setEnabled(false);
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);

            levelC.setAlpha(0.5f);
            levelD.setAlpha(0.5f);
            levelE.setAlpha(0.5f);
            levelF.setAlpha(0.5f);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);

            levelC.setBackgroundResource(getDrawableByTheme());
            levelD.setBackgroundResource(getDrawableByTheme());
            levelE.setBackgroundResource(getDrawableByTheme());
            levelF.setBackgroundResource(getDrawableByTheme());
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("3")) {
            // Example for level "3": A and B stay as they are, C is highlighted, and D through J,
            // seven buttons, are locked.
            levelC.setBackgroundResource(R.drawable.gradient_level_bg);
            levelC.setTextColor(getResources().getColor(R.color.white));

            levelD.setEnabled(false);
            levelE.setEnabled(false);
            levelF.setEnabled(false);
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);

            levelD.setAlpha(0.5f);
            levelE.setAlpha(0.5f);
            levelF.setAlpha(0.5f);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);

            levelD.setBackgroundResource(getDrawableByTheme());
            levelE.setBackgroundResource(getDrawableByTheme());
            levelF.setBackgroundResource(getDrawableByTheme());
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("4")) {

            // Same pattern, shifted one button: D is highlighted and E through J are locked.
            levelD.setBackgroundResource(R.drawable.gradient_level_bg);
            levelD.setTextColor(getResources().getColor(R.color.white));

            levelE.setEnabled(false);
            levelF.setEnabled(false);
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);

            levelE.setAlpha(0.5f);
            levelF.setAlpha(0.5f);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);

            levelE.setBackgroundResource(getDrawableByTheme());
            levelF.setBackgroundResource(getDrawableByTheme());
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());

        } else if (level.equalsIgnoreCase("5")) {
            // E is highlighted and the five buttons F through J are locked.
            levelE.setBackgroundResource(R.drawable.gradient_level_bg);
            levelE.setTextColor(getResources().getColor(R.color.white));
            levelF.setEnabled(false);
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);
            levelF.setAlpha(0.5f);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);
            levelF.setBackgroundResource(getDrawableByTheme());
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());
        } else if (level.equalsIgnoreCase("6")) {
            // F is highlighted and G through J are locked.
            levelF.setBackgroundResource(R.drawable.gradient_level_bg);
            levelF.setTextColor(getResources().getColor(R.color.white));
            levelG.setEnabled(false);
            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);
            levelG.setAlpha(0.5f);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);
            levelG.setBackgroundResource(getDrawableByTheme());
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());
        } else if (level.equalsIgnoreCase("7")) {
            levelG.setBackgroundResource(R.drawable.gradient_level_bg);
            levelG.setTextColor(getResources().getColor(R.color.white));

            levelH.setEnabled(false);
            levelI.setEnabled(false);
            levelJ.setEnabled(false);
            levelH.setAlpha(0.5f);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);
            levelH.setBackgroundResource(getDrawableByTheme());
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());
        } else if (level.equalsIgnoreCase("8")) {
            levelH.setBackgroundResource(R.drawable.gradient_level_bg);
            levelH.setTextColor(getResources().getColor(R.color.white));

            levelI.setEnabled(false);
            levelJ.setEnabled(false);
            levelI.setAlpha(0.5f);
            levelJ.setAlpha(0.5f);
            levelI.setBackgroundResource(getDrawableByTheme());
            levelJ.setBackgroundResource(getDrawableByTheme());
        } else if (level.equalsIgnoreCase("9")) {
            levelI.setBackgroundResource(R.drawable.gradient_level_bg);
            levelI.setTextColor(getResources().getColor(R.color.white));

            levelJ.setEnabled(false);
            levelJ.setAlpha(0.5f);
            levelJ.setBackgroundResource(getDrawableByTheme());
        } else if (level.equalsIgnoreCase("10")) {
            // The top level has no later buttons, so this branch only highlights J and leaves
            // every button enabled.
            levelJ.setBackgroundResource(R.drawable.gradient_level_bg);
            levelJ.setTextColor(getResources().getColor(R.color.white));

        }


        // The level number is the last character of each button's label;
        // questions open only for levels up to the user's current one.
        levelA.setOnClickListener(view12 -> {

            // Takes the label's last character as the level number; a label ending in "Level 4"
            // yields "4". charAt throws if the label is empty.
            String newChar = levelA.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            // The clicked level is stored before the check, so it is updated even when the
            // comparison below does not open anything.
            savelevelClk("1");
            // The condition means label digit <= current level. With level "3", a label ending in
            // 2 or 3 opens questions and one ending in 4 does not. parseInt throws
            // NumberFormatException if the character is not a digit or level is not numeric.
            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                // The question count is set to 1 before startActivity, so the value is already
                // stored when the questions screen is created.
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                PreferenceHelper.setQuestionCount(1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Same flow as levelA, using levelB's label digit and storing "2" as the clicked level.
        levelB.setOnClickListener(view12 -> {

            String newChar = levelB.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            savelevelClk("2");
            // Example: with level "1", levelB is disabled and never gets here; with level "2" or
            // higher, 2 <= level passes.
            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 3 listener; it follows the same extract, store and compare steps.
        levelC.setOnClickListener(view12 -> {

            String newChar = levelC.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            savelevelClk("3");
            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 4 listener; the stored click value "4" is fixed and does not depend on the label.
        levelD.setOnClickListener(view12 -> {

            String newChar = levelD.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            savelevelClk("4");
            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 5 listener; only a label ending in a digit no greater than the current level opens
        // the questions.
        levelE.setOnClickListener(view12 -> {

            String newChar = levelE.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            savelevelClk("5");

            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 6 listener; it stores "6" even if the comparison fails.
        levelF.setOnClickListener(view12 -> {

            String newChar = levelF.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));
            System.out.println("newChar>>" + newChar);
            savelevelClk("6");

            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 7 listener; it uses the same last-character rule as the buttons before it.
        levelG.setOnClickListener(view12 -> {

            String newChar = levelG.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));

            System.out.println("newChar>>" + newChar);
            savelevelClk("7");

            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 8 listener; it is reachable only when the level is at least "8", because the
        // branch above disables it otherwise.
        levelH.setOnClickListener(view12 -> {

            String newChar = levelH.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));

            System.out.println("newChar>>" + newChar);
            savelevelClk("8");

            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 9 listener; it is the last one that takes its number from the label.
        levelI.setOnClickListener(view12 -> {

            String newChar = levelI.getText().toString();
            newChar = String.valueOf(newChar.charAt(newChar.length() - 1));


            System.out.println("newChar>>" + newChar);
            savelevelClk("9");

            if (Integer.parseInt(newChar) < Integer.parseInt(level) || Integer.parseInt(newChar) == (Integer.parseInt(level))) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });
        // Level 10 listener; it is enabled for every recognised level, and only its own check
        // below keeps it from opening questions early.
        levelJ.setOnClickListener(view12 -> {

            String newChar = levelJ.getText().toString();
            // The last level has a two-digit number, so it is not taken from the label.
            newChar = "10";


            System.out.println("newChar>>" + newChar);
            savelevelClk("10");
            // Opens only when the level is 10 or more. For level "7" both parts are false, so only
            // the clicked level "10" is stored.
            if (Integer.parseInt("10") < Integer.parseInt(level) || Integer.parseInt(level) == 10) {
                PreferenceHelper.setQuestionCount(1);
                Intent intent = new Intent(getContext(), LevelQuestionsPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });


        // The returned view already has every listener attached. Those listeners read the level
        // field when clicked, so they use whatever value it holds at that time.
        return view;
    }

    /**
     * Returns the night variant of the disabled background when the theme preference equals "2",
     * and the day variant for any other value.
     */
    private int getDrawableByTheme() {
        return PreferenceHelper.getThemeOfApp().equals("2") ?
                R.drawable.level_bg_deasable_night : R.drawable.level_bg_deasable;
    }

    /**
     * Writes the clicked level to the shared preferences through PreferenceHelper; every level
     * listener calls it before its own unlock check.
     */
    public void savelevelClk(String levelClk) {
        PreferenceHelper.setLevelClk(levelClk);


    }

}

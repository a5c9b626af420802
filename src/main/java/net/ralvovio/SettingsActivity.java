package net.ralvovio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import net.ralvovio.refresh.utils.PreferenceHelper;

/**
 * Settings screen with the night-theme switch. MainActivity finishes when it opens this screen, so
 * going back starts MainActivity again. The theme can be changed only where the paid package
 * enables night mode.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String PREMIUM_NOTE = "Night mode comes with the premium package.";

    private SwitchCompat nightSwitch;
    private TextView tvNightNote;
    private final CompoundButton.OnCheckedChangeListener nightListener =
            (buttonView, isChecked) -> onNightSwitchChanged(isChecked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be chosen before super.onCreate and setContentView; "2" selects night.
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ImageView backBtn = findViewById(R.id.backBtn);
        nightSwitch = findViewById(R.id.nightSwitch);
        tvNightNote = findViewById(R.id.tvNightNote);

        backBtn.setOnClickListener(view -> onBackPressed());

        // Set before the listener is attached, so showing the stored theme does not trigger a save
        // and a recreate.
        nightSwitch.setChecked(PreferenceHelper.getThemeOfApp().equals("2"));
        nightSwitch.setOnCheckedChangeListener(nightListener);
    }

    /**
     * Stores the chosen theme and reopens this screen in it. Without the paid package the switch
     * goes back to the stored theme and the user is told why.
     */
    private void onNightSwitchChanged(boolean isChecked) {
        if (PreferenceHelper.isNightModeEnable()) {
            // "2" is night and "1" is light; onCreate treats any value other than "2" as light.
            PreferenceHelper.setThemeOfApp(isChecked ? "2" : "1");
            // recreate reruns onCreate, which applies the theme just stored before the layout is
            // inflated.
            recreate();
        } else {
            // Detached while resetting the switch; otherwise setChecked would run this method
            // again and the toast would show twice.
            nightSwitch.setOnCheckedChangeListener(null);
            nightSwitch.setChecked(PreferenceHelper.getThemeOfApp().equals("2"));
            nightSwitch.setOnCheckedChangeListener(nightListener);
            tvNightNote.setText(PREMIUM_NOTE);
            Toast.makeText(this, PREMIUM_NOTE, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the settings layout with the night theme when the stored app theme is "2" and the light
 * theme otherwise, set before super.onCreate so the layout inflates with it.
 */
package net.ralvovio;

import android.app.Activity;
import android.os.Bundle;

import net.ralvovio.refresh.utils.PreferenceHelper;

public class EditProfile extends Activity {
    String nightBtn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(PreferenceHelper.getThemeOfApp().equals("2")) {
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

    }

}

/*
 * Shows the settings layout themed from the "nightBtn" flag in the "RalvoVio" preferences: "1" in
 * any letter case selects the night theme, and any other value or a missing flag selects light.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.cardview.widget.CardView;

public class ChangePass extends Activity {

    WebView webView;
    CardView reportsBtn;
    String User_ID = "", rank = "", nightBtn = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences skyPref = getApplicationContext().getSharedPreferences("RalvoVio", MODE_PRIVATE);
        SharedPreferences.Editor editor = skyPref.edit();
        nightBtn = skyPref.getString("nightBtn", "");
        System.out.println("nightBtn>>>>>" +nightBtn);

        if(nightBtn.equalsIgnoreCase("1")){
            setTheme (R.style.AppTheme_Base_Night);
        }
        else{
            setTheme (R.style.AppTheme_Base_Light);
        }
        // The theme is applied before super.onCreate so the layout inflates with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

    }



}

package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen, also opened from a reminder notification (extra "fromNotification"). It
 * hands on to LoginActivity, which goes on to MainActivity when a user is stored.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finished so that going back from LoginActivity does not return to this screen.
        finish();
    }
}

package net.ralvovio;

import android.app.Activity;
import android.os.Bundle;

/**
 * No purchase can be made here: billing answers unpaid, so the screen reports a cancelled result
 * and closes.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish, since a result set after finishing does not reach the
        // caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}

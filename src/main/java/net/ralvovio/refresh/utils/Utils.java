package net.ralvovio.refresh.utils;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {
    /**
     * Removes trailing newlines only; leading ones and other whitespace stay. A null or empty
     * input is returned as is, because the exception is swallowed.
     */
    public static CharSequence trim(CharSequence s) {
        try{
            while (s.charAt(s.length()-1) == '\n') {
                s = s.subSequence(0, s.length()-1);
            }}catch (Exception e){

        }
        return s;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHTML(String html){
        // The flag form exists only from Android N; older versions use the single-argument call,
        // which behaves the same as legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if(view == null) {
            // A new View has no window token, so the hide request then does nothing.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Takes the Base64 payload of an explanation image: the text from 7 characters after "base64",
     * which skips "base64," itself, up to the first character that is not Base64. For example,
     * <img src="data:image/png;base64,QUJD">, the same with attributes after src, and a bare
     * data:image/png;base64,QUJD all give QUJD. Returns null when any step throws (null text).
     */
    public static String getConvertedString(String imageStr) {
        try {
            imageStr = imageStr.substring(imageStr.indexOf("base64") + 7);
            return imageStr.split("[^A-Za-z0-9+/=]", 2)[0];
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Robolectric tests of the settings screen and other app parts, run against the quiz server that
 * ServerTest starts in-process. settingsWithSwitchOn signs up a fresh account and can give it a
 * package on the server first. It then waits for MainActivity's loading layout to hide, opens
 * settings and turns the night switch on, so the two night-mode tests see the app after the
 * server's reply. The other tests fire the reminder alarm, restart the process lifecycle to
 * trigger the app-open ad, open the zoom screens with each kind of extra and build payment
 * requests.
 */
package net.ralvovio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.Constants;
import net.ralvovio.refresh.utils.PaymentUtils;
import net.ralvovio.refresh.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    /** MainActivity after its app info reply, then its settings screen with the night switch turned on. */
    private SettingsActivity settingsWithSwitchOn(String pro) throws Exception {
        User user = signedInUser();
        // A null package leaves the account without one, which is the refused case; "2" is the
        // case where the theme becomes "2".
        if (pro != null) {
            server.setPackage(user.getName(), pro);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for loadLay to be GONE means the reply MainActivity asked for has been handled
        // before settings opens.
        idleUntil(() -> main.findViewById(R.id.loadLay).getVisibility() == View.GONE);
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.nightSwitch)).setChecked(true);
        return settings;
    }

    @Test
    public void nightSwitchIsRefusedWithoutThePackage() throws Exception {
        SettingsActivity settings = settingsWithSwitchOn(null);
        // Refused: the theme stays "1" and the switch is turned back off.
        assertEquals("1", PreferenceHelper.getThemeOfApp());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.nightSwitch)).isChecked());
        assertTrue(toastShown("Night mode comes with the premium package."));
    }

    @Test
    public void paidPackageTurnsNightModeOnForMainActivity() throws Exception {
        SettingsActivity settings = settingsWithSwitchOn("2");
        assertEquals("2", PreferenceHelper.getThemeOfApp());
        settings.findViewById(R.id.backBtn).performClick();
        MainActivity main = next(settings, MainActivity.class);
        TypedValue light = new TypedValue();
        // isLightTheme resolves to 0 when the reopened MainActivity uses a dark theme.
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        assertNotNull(main.findViewById(R.id.tabs));
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensSplash() throws Exception {
        signedInUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) App.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Sends the PendingIntent of the next scheduled alarm directly instead of moving the clock
        // forward.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted by work queued on the main looper, so this idles until
        // exactly one is shown.
        idleUntil(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("IQ Level", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reminder from RalvoVio App", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void appOpenAdIsAskedForOnlyWhileAdsAreShown() {
        // The cast works because ProcessLifecycleOwner's lifecycle is a LifecycleRegistry; ON_STOP
        // then ON_START acts as the app coming back to the foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        for (boolean showAd : new boolean[]{false, true}) {
            // Cleared each round, so each round checks only its own logs.
            ShadowLog.clear();
            PreferenceHelper.setShowAd(showAd);
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            // The stub AppOpenAd.load posts its failure to the main looper, so idling delivers it
            // before the logs are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(showAd, ShadowLog.getLogsForTag("AppOpenManager").stream()
                    .anyMatch(log -> log.msg.startsWith("AppOpenManager LoadAdError")));
        }
    }

    @Test
    public void zoomScreensShowEachKindOfImageAndCloseWithoutOne() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // One base64 PNG serves three cases: the decodedString extra, the stored image and the
        // file behind the URL cases.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        File file = new File(App.getAppContext().getCacheDir(), "zoom.png");
        Files.write(file.toPath(), Base64.decode(png, 0));
        String url = Uri.fromFile(file).toString();
        // Set for the hugeString case, whose intent carries only a flag.
        PreferenceHelper.setBase64Image(png);
        Intent[] shown = {
                zoom(ZoomImageActivity.class).putExtra("bitmap", bitmap),
                zoom(ZoomImageActivity.class).putExtra("decodedString", png),
                zoom(ZoomImageActivity.class).putExtra("hugeString", true),
                zoom(ZoomImageActivity.class).putExtra("image", url),
                zoom(ZoomImage.class).putExtra("image", url)};
        for (Intent intent : shown) {
            Activity activity = launch(intent);
            assertFalse(activity.isFinishing());
            ImageView image = activity.findViewById(R.id.imgZoom);
            // Some cases set their drawable later than setup, so each screen is idled until it has
            // one.
            idleUntil(() -> image.getDrawable() != null);
        }
        // An intent with none of the image extras makes both zoom screens finish at once.
        assertTrue(launch(zoom(ZoomImageActivity.class).putExtra("none", true)).isFinishing());
        assertTrue(launch(zoom(ZoomImage.class).putExtra("none", true)).isFinishing());
    }

    private static Intent zoom(Class<? extends Activity> screen) {
        return new Intent(App.getAppContext(), screen);
    }


    @Test
    public void paymentRequestsCarryPriceAndCountriesAndPurchaseIsCancelled() throws Exception {
        assertTrue(PaymentUtils.getIsReadyToPayRequest().isPresent());
        JSONObject request = PaymentUtils.getPaymentDataRequest(1250).get();
        assertEquals("12.50", request.getJSONObject("transactionInfo").getString("totalPrice"));
        // Both sides become bracketed lists without spaces or quotes, so the Java list and the
        // JSON array compare as text.
        assertEquals(Arrays.asList(Constants.SHIPPING_SUPPORTED_COUNTRIES).toString().replace(" ", ""),
                request.getJSONObject("shippingAddressParameters").getJSONArray("allowedCountryCodes").toString().replace("\"", ""));
        assertEquals("0.05", PaymentUtils.centsToString(5));

        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertNotNull(PaymentUtils.createPaymentsClient(purchase));
        // Under Robolectric, PurchaseActivity finishes during setup with RESULT_CANCELED.
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
    }
}

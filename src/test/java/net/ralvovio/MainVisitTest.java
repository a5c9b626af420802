/*
 * Checks what MainActivity does when opened for a signed-in user against the test server. It
 * stores the app info reply in PreferenceHelper and sets the ad and night mode flags from its
 * package. It shows a streak toast based on the last visit time and streak count, writes a default
 * evening reminder row and schedules its daily repeating alarm. It also asks for a second back
 * press within three seconds before leaving. The visit helper clears the stored app info first and
 * waits until a reply with packageName is stored, so the checks after it see that visit's results.
 */
package net.ralvovio;

import android.app.AlarmManager;
import android.database.Cursor;
import android.view.View;

import com.google.gson.Gson;

import net.ralvovio.refresh.services.NotificationPublisher;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.remindar.ReminderDatabase;
import net.ralvovio.webservice.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's first visit of MainActivity: app info, daily streak, default reminder, leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainVisitTest extends ServerTest {
    /**
     * One day in milliseconds, used for both the visit gaps and the alarm's repeat interval.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void firstVisitStoresAppInfoShowsStreakAndSetsEveningReminder() throws Exception {
        signedInUser();
        // The ad flag is set false first, so reading true afterward proves that the package "1"
        // reply turned ads on.
        PreferenceHelper.setShowAd(false);
        MainActivity main = visit();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("It's your 1st day streak\\. \\S.*"));
        assertEquals(View.GONE, main.findViewById(R.id.loadLay).getVisibility());
        assertEquals("{\"packageName\":\"1\"}", new Gson().toJson(PreferenceHelper.getPackageInfo()));
        assertTrue(PreferenceHelper.showAd());
        assertFalse(PreferenceHelper.isNightModeEnable());

        // Exactly one reminder row: the boost title at 20:00, repeating daily and active.
        try (Cursor c = new ReminderDatabase(main).getReadableDatabase()
                .rawQuery("SELECT title, time, repeat, repeat_type, active FROM ReminderTable", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Time to boost your Intelligence! 20:00 true Day true", c.getString(0) + " "
                    + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
        }
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must fire at 20:00:00 local time and repeat every DAY.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("20:00:00", String.format("%02d:%02d:%02d",
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        assertEquals(DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent is a broadcast aimed at NotificationPublisher.
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appInfoNetworkFailureHidesTheLoadingOverlay() throws Exception {
        signedInUser();
        // A closed port makes the app info call fail. The overlay must still hide, and nothing is
        // stored.
        ServiceGenerator.baseUrl = closedPortUrl();
        // Created only: the IQ TEST tab, whose history call hides the same overlay, is not shown yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        idleUntil(() -> main.findViewById(R.id.loadLay).getVisibility() == View.GONE);
        assertNull(PreferenceHelper.getPackageInfo());
    }

    @Test
    public void streakGrowsNextDayResetsAfterLongerGapAndWaitsWithinADay() throws Exception {
        signedInUser();
        PreferenceHelper.setStakeCount(1);
        // With a streak of 1 and a last visit one day and one minute ago, the visit counts as the
        // next day and becomes the 2nd.
        PreferenceHelper.setLastDateVisited(System.currentTimeMillis() - DAY - 60_000);
        visit();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It's your 2nd day streak. "));

        ShadowToast.reset();
        // A second visit right away falls within a day: no toast, and the count stays 2.
        visit();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, PreferenceHelper.getStakeCount());

        // A three-day gap resets the streak to the 1st day.
        PreferenceHelper.setLastDateVisited(System.currentTimeMillis() - 3 * DAY);
        visit();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It's your 1st day streak. "));
        // After three visits there is still one alarm, so the default reminder is not scheduled
        // again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                .getScheduledAlarms().size());
    }

    @Test
    public void paidPackagesTurnAdsOffAndNightModeOnlyForPackage2() throws Exception {
        String name = signedInUser().getName();
        // Package "3" turns ads off but leaves night mode off.
        server.setPackage(name, "3");
        visit();
        assertFalse(PreferenceHelper.showAd());
        assertFalse(PreferenceHelper.isNightModeEnable());

        // Ads are turned back on first, so the false below proves that package "2" turned them off
        // again. Package "2" is also the one that enables night mode.
        PreferenceHelper.setShowAd(true);
        server.setPackage(name, "2");
        visit();
        assertFalse(PreferenceHelper.showAd());
        assertTrue(PreferenceHelper.isNightModeEnable());
        assertEquals("{\"packageName\":\"2\"}", new Gson().toJson(PreferenceHelper.getPackageInfo()));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        signedInUser();
        MainActivity main = visit();
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A wait of 3.1 seconds outlasts the three-second window, so the next press only repeats
        // the warning and the press after it finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Opens MainActivity for the stored user and waits until its app info reply is stored. */
    private static MainActivity visit() {
        // Clearing the stored app info first keeps the wait from passing on an earlier visit's
        // reply.
        PreferenceHelper.setPackageInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> PreferenceHelper.getPackageInfo() != null
                && new Gson().toJson(PreferenceHelper.getPackageInfo()).contains("packageName"));
        return main;
    }
}

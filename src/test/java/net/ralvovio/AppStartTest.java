package net.ralvovio;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void splashLeadsToLoginWithoutUser() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertNotNull(login.findViewById(R.id.mobEdt));
        assertNotNull(login.findViewById(R.id.passEdt));
    }

    @Test
    public void storedUserGoesOnToMainWithBothTabs() throws Exception {
        signedInUser();
        LoginActivity login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        MainActivity main = next(login, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("IQ LEVEL", tabs.getTabAt(0).getText().toString());
        assertEquals("IQ TEST", tabs.getTabAt(1).getText().toString());
    }
}

package net.ralvovio;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the preference helpers and starts the app-open ad manager.
 */
public class App extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getAppContext returns null until the Application has been created.
        appContext = getApplicationContext();
        new AppOpenManager(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}

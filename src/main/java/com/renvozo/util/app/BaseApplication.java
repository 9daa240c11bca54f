package com.renvozo.util.app;

import android.app.Application;
import android.content.Context;

/** The app's Application: keeps the running instance, handed back by every static getter. */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    public static BaseApplication getBaseApplication() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}

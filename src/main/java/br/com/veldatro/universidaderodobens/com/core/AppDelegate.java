package br.com.veldatro.universidaderodobens.com.core;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the classes that have no activity at hand.
 */
public class AppDelegate extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }
}

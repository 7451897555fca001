/*
 * Sets up process-wide services when the app starts: it opens the private preference file for
 * PreferenceStore, turns on vector resources, starts Crashlytics, installs CrashHandler and
 * initialises a vendor SDK.
 */
package com.lorvelia.mh.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;

import io.fabric.sdk.android.Fabric;

public class AppContext extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        String prefName = getString(R.string.app_name).toLowerCase() + "_sp.pref";
        SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // PreferenceStore's readers and writers use the prefs field set here, so this call has to
        // come before any of them.
        PreferenceStore.getInstance().setPreferences(prefs);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Fabric.with(this, new Crashlytics());

        // Runs after Fabric.with, so the handler that install() saves and later forwards to is
        // whichever one is the default at this point.
        CrashHandler.getInstance().install();

        com.vendor.sdk.SdkConfig.init(this, 1, null);
    }
}

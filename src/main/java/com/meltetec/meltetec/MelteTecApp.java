/*
 * Starts Sentry error reporting when the application process is created, then attaches the
 * version, build type, SDK level, manufacturer and model so each report carries them.
 */
package com.meltetec.meltetec;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import io.sentry.Sentry;

public class MelteTecApp extends MultiDexApplication {

    @Override
    public final void onCreate() {
        super.onCreate();
        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/23");
        applySentryTags();
    }

    public final void applySentryTags() {
        // Sentry lets events be filtered by tags, while extras only travel with the event, which
        // is why some values are set both ways.
        Sentry.setTag("version", BuildConfig.VERSION_NAME);
        Sentry.setTag("build_type", BuildConfig.BUILD_TYPE);
        Sentry.setTag("android_sdk", String.valueOf(Build.VERSION.SDK_INT));

        Sentry.setExtra("build_type", BuildConfig.BUILD_TYPE);
        Sentry.setExtra("version", BuildConfig.VERSION_NAME);
        Sentry.setExtra("version_code", String.valueOf(BuildConfig.VERSION_CODE));
        Sentry.setExtra("android_sdk", String.valueOf(Build.VERSION.SDK_INT));
        Sentry.setExtra("producer_name", Build.MANUFACTURER);
        Sentry.setExtra("device_name", Build.MODEL);
    }
}

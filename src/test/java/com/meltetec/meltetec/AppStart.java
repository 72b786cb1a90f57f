package com.meltetec.meltetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * What a user does first: agrees to the terms, grants the permissions, joins the Wi-Fi.
 */
final class AppStart {

    /**
     * commit writes at once, so an activity built right after reads the agreement.
     */
    static void agreeToTerms() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.TERMS_AGREEMENT, true).commit();
    }

    static void grantPermissions() {
        // Grants only in the shadow package manager; the activity still has to hear the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.POST_NOTIFICATIONS);
    }

    static void setWifi(boolean connected) {
        final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how "no connection" is set; otherwise a connected Wi-Fi
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the app as a user who agreed, granted and is on the Wi-Fi. */
    static ActivityController<CallerActivity> startReady() {
        agreeToTerms();
        grantPermissions();
        setWifi(true);
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(CallerActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 100 ms give the 20 s; idling each round runs what background threads
        // posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private AppStart() {
    }
}

/*
 * Checks CallerActivity's start-up sequence as a user meets it: the terms dialog, then the
 * permission requests, then the device id, background service, server thread and Wi-Fi status,
 * plus its buttons and menu. Each test starts from fresh preferences, and the AppStart helpers set
 * terms, permissions and Wi-Fi before the activity is built. Activities registered through start
 * are torn down after each test unless the test already did so.
 */
package com.meltetec.meltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.meltetec.meltetec.connection.ServerThread;
import com.meltetec.meltetec.dialog.TermsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.sentry.Sentry;

@RunWith(RobolectricTestRunner.class)
public class CallerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller handed to start, so closeActivities can tear down each one after the
     * test.
     */
    private final List<ActivityController<CallerActivity>> started = new ArrayList<>();

    private CallerActivity start(ActivityController<CallerActivity> controller) {
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() {
        for (ActivityController<CallerActivity> controller : started) {
            // Skips activities a test destroyed itself, such as the first one in
            // initServicesKeepsTheDeviceIdAndStartsServerAndService, which would otherwise be
            // destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private String text(int resId) {
        return app.getString(resId);
    }

    @Test
    public void launcherStartsCallerActivityWithTermsDialog() {
        assertTrue(app instanceof MelteTecApp);
        // Sentry is set up by the application class, so it is already enabled before any activity
        // exists, with the build's version name as the version tag.
        assertTrue(Sentry.isEnabled());
        Sentry.configureScope(scope -> assertEquals(BuildConfig.VERSION_NAME, scope.getTags().get("version")));
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest makes CallerActivity the launcher entry, so the next line starts it
        // the way the home screen would.
        assertEquals(CallerActivity.class.getName(), launch.getComponent().getClassName());

        final CallerActivity activity = start(Robolectric.buildActivity(CallerActivity.class, launch).setup());
        final TermsDialogFragment dialog = (TermsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TermsDialogFragment.class.getSimpleName());
        assertTrue(dialog.getDialog().isShowing());
        // No agreement is stored yet, so the dialog appears and all three switches start off.
        assertFalse(dialog.binding.switchDataTypes.isChecked());
        assertFalse(dialog.binding.switchPermission.isChecked());
        assertFalse(dialog.binding.switchRegulations.isChecked());
    }

    @Test
    public void agreeNeedsAllThreeSwitchesAndIsRemembered() {
        final CallerActivity activity = start(Robolectric.buildActivity(CallerActivity.class).setup());
        final TermsDialogFragment dialog = (TermsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TermsDialogFragment.class.getSimpleName());
        dialog.binding.switchDataTypes.setChecked(true);
        dialog.binding.switchRegulations.setChecked(true);
        // Two of three switches still leave the button disabled, with the background colour the
        // test expects for that state.
        assertFalse(dialog.binding.agree.isEnabled());
        assertEquals(0xFF9E9E9E, ((ColorDrawable) dialog.binding.agree.getBackground()).getColor());
        dialog.binding.switchPermission.setChecked(true);
        assertTrue(dialog.binding.agree.isEnabled());
        // Unchecking any one switch disables the button again, so the check runs on every change
        // and not once.
        dialog.binding.switchRegulations.setChecked(false);
        assertFalse(dialog.binding.agree.isEnabled());
        dialog.binding.switchRegulations.setChecked(true);

        dialog.binding.agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing stores the flag, closes the dialog and moves on to permissions, which aren't
        // granted here, hence the permission error text.
        assertTrue(app.getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE).getBoolean(Constants.TERMS_AGREEMENT, false));
        assertFalse(dialog.isAdded());
        assertEquals(text(R.string.permission_error), activity.binding.text.getText().toString());

        final CallerActivity next = start(Robolectric.buildActivity(CallerActivity.class).setup());
        // With the flag stored, a new activity skips the dialog and goes straight to asking for
        // permissions.
        assertNull(next.getSupportFragmentManager().findFragmentByTag(TermsDialogFragment.class.getSimpleName()));
        assertNotNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void exitClosesTheApp() {
        final ActivityController<CallerActivity> controller = Robolectric.buildActivity(CallerActivity.class).setup();
        final TermsDialogFragment dialog = (TermsDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(TermsDialogFragment.class.getSimpleName());
        dialog.binding.exit.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Exit finishes without writing anything, so the key is absent rather than false and the
        // dialog shows again on the next start.
        assertFalse(app.getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE).contains(Constants.TERMS_AGREEMENT));
    }

    /** Answers the system's permission dialog for the last request. */
    private static void answerPermissions(CallerActivity activity, int... results) {
        // Robolectric records the permission request as an activity started for result; this
        // replies to it with the requested names and one result per name, 0 for
        // PackageManager.PERMISSION_GRANTED and -1 for PERMISSION_DENIED, in request order.
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionsAreAskedUntilAllAreGranted() {
        AppStart.agreeToTerms();
        final CallerActivity activity = start(Robolectric.buildActivity(CallerActivity.class).setup());
        final ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The request lists REQUIRED_PERMISSIONS_33 in the same order, which fixes which
        // permission each result passed to answerPermissions belongs to.
        assertEquals(List.of(Constants.REQUIRED_PERMISSIONS_33), List.of(first.requestedPermissions));
        assertEquals(text(R.string.permission_error), activity.binding.text.getText().toString());

        // With a rationale to show, a denial is one the user may still reverse, so the activity
        // asks again and a new request object appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        answerPermissions(activity, 0, -1, 0);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // No device id is made while any permission is missing.
        assertNull(activity.deviceId);

        // Grants the permissions in the shadow as well as in the answer below, so both agree when
        // the activity goes on to show the title and create a device id.
        AppStart.grantPermissions();
        answerPermissions(activity, 0, 0, 0);
        assertEquals(text(R.string.title), activity.binding.text.getText().toString());
        assertNotNull(activity.deviceId);
    }

    @Test
    public void permanentDenialIsNotAskedAgain() {
        AppStart.agreeToTerms();
        final CallerActivity activity = start(Robolectric.buildActivity(CallerActivity.class).setup());
        final ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answerPermissions(activity, 0, -1, 0);
        // Without a rationale the denial is taken as permanent, so the last request stays the same
        // object and no new one is made.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        assertNull(activity.deviceId);
    }

    @Test
    public void initServicesKeepsTheDeviceIdAndStartsServerAndService() throws Exception {
        final ActivityController<CallerActivity> controller = AppStart.startReady();
        final CallerActivity activity = start(controller);
        assertEquals(text(R.string.title), activity.binding.text.getText().toString());
        assertTrue(activity.binding.button.hasOnClickListeners());
        assertTrue(activity.binding.buttonPosbistro.hasOnClickListeners());
        // The first service the activity starts is MelteTecService.
        assertEquals(MelteTecService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppStart.waitFor(() -> activity.serverThread.isRunning());
        final ServerThread server = activity.serverThread;
        // A second call while the server runs keeps the same thread instead of starting another
        // one.
        activity.startServerThread();
        assertSame(server, activity.serverThread);

        final String deviceId = activity.deviceId;
        controller.pause().stop().destroy();
        // Destroying the activity stops its server thread; waiting for it to end frees the port
        // before the next activity starts.
        AppStart.waitFor(() -> !server.isAlive());
        // The id is stored, not regenerated: a fresh activity reads back the same value.
        assertEquals(deviceId, start(Robolectric.buildActivity(CallerActivity.class).setup()).deviceId);
    }

    @Test
    public void networkStatusFollowsTheWifi() throws Exception {
        AppStart.agreeToTerms();
        AppStart.grantPermissions();
        AppStart.setWifi(false);
        final CallerActivity activity = start(Robolectric.buildActivity(CallerActivity.class).setup());
        assertEquals(text(R.string.ip_error), activity.binding.ip.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.wifiStatus.getVisibility());
        // Without Wi-Fi no server thread is created at all.
        assertNull(activity.serverThread);

        AppStart.setWifi(true);
        // Both a connectivity broadcast and a Wi-Fi state broadcast make the activity re-read the
        // network, as the two halves of this test show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.77.0.1", activity.binding.ip.getText().toString());
        assertEquals(View.GONE, activity.binding.wifiStatus.getVisibility());
        AppStart.waitFor(() -> activity.serverThread.isRunning());

        AppStart.setWifi(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.ip_error), activity.binding.ip.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.wifiStatus.getVisibility());
    }

    @Test
    public void posButtonOpensTheTerminalAppWhenInstalled() {
        final CallerActivity activity = start(AppStart.startReady());
        activity.binding.buttonPosbistro.performClick();
        // Nothing is started while the terminal app isn't installed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        final ComponentName pos = new ComponentName("org.railwaymen.posbistro", "org.railwaymen.posbistro.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pos);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A package is launchable only through an activity with a MAIN and LAUNCHER filter, so
        // only after this does the click start the terminal app's main activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pos, launcher);
        activity.binding.buttonPosbistro.performClick();
        assertEquals(pos, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void quitActsAsBackPressAndShowsVersion() {
        final CallerActivity activity = start(AppStart.startReady());
        assertEquals(BuildConfig.VERSION_NAME, activity.binding.version.getText().toString());
        assertEquals(text(R.string.quit), shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action1).getTitle().toString());
        // The quit item finishes the activity just as a back press would.
        shadowOf(activity).clickMenuItem(R.id.menu_action1);
        assertTrue(activity.isFinishing());
    }
}

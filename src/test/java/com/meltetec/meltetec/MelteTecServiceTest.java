/*
 * Runs MelteTecService through create, two start commands and destroy, checking that it holds a
 * wake lock and a foreground notification while running and gives up both when destroyed.
 */
package com.meltetec.meltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MelteTecServiceTest {

    @Test
    public void runsInForegroundWithWakeLockUntilDestroyed() {
        final ServiceController<MelteTecService> controller = Robolectric.buildService(MelteTecService.class).create().startCommand(0, 1);
        final MelteTecService service = controller.get();
        assertTrue(service.wakeLock.isHeld());
        // The foreground notification uses this fixed id, with the app name as title and the
        // background-sync text as body.
        assertEquals(21235, shadowOf(service).getLastForegroundNotificationId());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(service.getString(R.string.settings_sync_background), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second start command before destroy shows that a repeated start still leaves nothing
        // held once the service is destroyed.
        controller.startCommand(0, 2);
        controller.destroy();
        assertFalse(service.wakeLock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}

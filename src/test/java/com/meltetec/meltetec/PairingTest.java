/*
 * Covers pairing and the device list: a search from the activity makes a terminal register back
 * over TCP, a registration whose hash doesn't match the phone's id is ignored, and the list shows
 * each stored terminal with its time, colour and icon and drops it on a swipe in either direction.
 * Each test sets controller, which is destroyed after it.
 */
package com.meltetec.meltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.meltetec.meltetec.connection.BroadcastObject;
import com.meltetec.meltetec.connection.MessageType;
import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.DeviceConnectionState;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import terminal.PosTerminal;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CallerActivity> controller;

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
    }

    @Test
    public void connectPairsWithTheTerminalAndRejectsAWrongHash() throws Exception {
        controller = AppStart.startReady();
        final CallerActivity activity = controller.get();
        AppStart.waitFor(() -> activity.serverThread.isRunning());
        try (PosTerminal terminal = new PosTerminal();
             Socket forged = new Socket(NetworkUtils.getIPStringAddress(), Integer.parseInt(Constants.SERVER_SOCKET))) {
            // The hash is made with another id than the phone's, so the phone has to reject it;
            // the device list check below shows that only the terminal was stored.
            final BroadcastObject wrongHash = new BroadcastObject("10.77.0.9", "4999", "net", MessageType.hello_caller, "another phone");
            NetworkUtils.sendBroadCastObject(new DataOutputStream(forged.getOutputStream()), wrongHash.toString().getBytes(StandardCharsets.UTF_8));

            // The button starts the search; the terminal answers the hello by registering with the
            // phone and adds the phone's id to phoneIds on the way.
            activity.binding.button.performClick();
            AppStart.waitFor(() -> activity.binding.list.getAdapter().getItemCount() > 0);
            assertEquals(List.of(new Device(terminal.ip)), Utils.getDevices(app));
            assertTrue(terminal.phoneIds.contains(activity.deviceId));
            // Lets the list lay out its rows, since the view holder doesn't exist until then.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(terminal.ip, row(activity, 0).ipText.getText().toString());
        }
    }

    private static DeviceAdapter.DeviceViewHolder row(CallerActivity activity, int position) {
        // Returns null for a row not laid out yet, so callers idle the main looper first.
        return (DeviceAdapter.DeviceViewHolder) activity.binding.list.findViewHolderForAdapterPosition(position);
    }

    private static Device device(String ip, DeviceConnectionState state, int hour, int minute, int second) {
        final Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 2, hour, minute, second);
        // Only the time of day matters to the list, which prints it as hours, minutes and seconds,
        // e.g. 14, 5, 9 shows as 14:05:09.
        return new Device(ip, state, time.getTime());
    }

    /** Drags a row from one x to another, as a finger does. */
    private static void swipe(RecyclerView list, int position, float fromX, float toX) {
        // Vertical middle of the row, so every event lands on it.
        final float y = list.getChildAt(position).getY() + list.getChildAt(position).getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps 10 ms apart; e.g. from 20 to 220 the fifth move is at x = 120.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Two seconds of looper time let the swipe animation finish and the removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listShowsEachTerminalAndASwipeRemovesIt() {
        Utils.addDevice(app, device("10.77.0.21", DeviceConnectionState.success, 14, 5, 9));
        Utils.addDevice(app, device("10.77.0.22", DeviceConnectionState.failed, 9, 30, 0));
        AppStart.setWifi(false);
        controller = AppStart.startReady();
        final CallerActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.binding.list;
        assertEquals(2, list.getChildCount());
        for (int position = 0; position < 2; position++) {
            final DeviceAdapter.DeviceViewHolder row = row(activity, position);
            // Row order isn't assumed, so each row is matched by its IP to the device it should
            // show.
            final boolean success = row.ipText.getText().toString().equals("10.77.0.21");
            assertEquals(success ? "14:05:09" : "09:30:00", row.dateText.getText().toString());
            assertEquals(app.getColor(success ? R.color.text_green : R.color.text_red), row.dateText.getCurrentTextColor());
            assertEquals(success ? R.drawable.connection_success : R.drawable.connection_error,
                    shadowOf(row.imageView.getDrawable()).getCreatedFromResId());
        }

        final String first = row(activity, 0).ipText.getText().toString();
        swipe(list, 0, 20, list.getWidth() - 20);
        assertEquals(1, list.getAdapter().getItemCount());
        // The swipe removes the device from storage as well as from the adapter.
        assertFalse(Utils.getDevices(app).contains(new Device(first)));
        assertEquals(1, Utils.getDevices(app).size());
        // A swipe in the other direction removes the remaining row too, so both directions delete.
        swipe(list, 0, list.getWidth() - 20, 20);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(List.of(), Utils.getDevices(app));
    }
}

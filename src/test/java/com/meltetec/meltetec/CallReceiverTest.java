/*
 * Drives CallReceiver with phone-state broadcasts against a live terminal on the signalling port,
 * so each test checks what actually reaches the terminal or what happens to the stored device
 * list. Setup pairs the two sides both ways: the terminal learns the phone's id and the phone
 * stores the terminal's IP. Teardown closes the terminal before the activity so its ports are free
 * for the next test.
 */
package com.meltetec.meltetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meltetec.meltetec.connection.MessageType;
import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.DeviceConnectionState;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import terminal.PosTerminal;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private static final String NUMBER = "+48 600 123 456";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CallerActivity> controller;
    private PosTerminal terminal;

    @Before
    public void pairWithTerminal() throws Exception {
        controller = AppStart.startReady();
        terminal = new PosTerminal();
        // Without this id in the set the terminal answers 0 to every call, which the last test
        // relies on by clearing it.
        terminal.phoneIds.add(controller.get().deviceId);
        // CallReceiver sends only to stored devices, so this entry is what routes each broadcast
        // to this terminal.
        Utils.addDevice(app, new Device(terminal.ip));
    }

    @After
    public void close() throws Exception {
        // close joins the terminal's threads, so its ports are released before the next test binds
        // them again.
        terminal.close();
        controller.pause().stop().destroy();
    }

    private void callState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        // The broadcast is delivered on the main looper, and idling it runs CallReceiver before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingAndHangUpReachTheTerminal() throws Exception {
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(new PosTerminal.Call(MessageType.new_call.getValue(), NUMBER), terminal.calls.poll(20, TimeUnit.SECONDS));
        AppStart.waitFor(() -> Utils.getDevices(app).get(0).getState() == DeviceConnectionState.success);

        // OFFHOOK is neither RINGING nor IDLE, so CallReceiver returns without sending; the size
        // check after the stop_call confirms no extra message was queued.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(new PosTerminal.Call(MessageType.stop_call.getValue(), NUMBER), terminal.calls.poll(20, TimeUnit.SECONDS));
        assertEquals(0, terminal.calls.size());
    }

    @Test
    public void failedSendClosesItsSocket() throws Exception {
        // Frees the signalling port so this test's own socket can take it and misbehave on
        // purpose.
        terminal.close();
        try (ServerSocket hangsUp = new ServerSocket()) {
            hangsUp.setReuseAddress(true);
            hangsUp.bind(new InetSocketAddress(Integer.parseInt(Constants.SERVER_SOCKET_SIGNALLING)));
            callState(TelephonyManager.EXTRA_STATE_RINGING);
            try (Socket first = hangsUp.accept()) {
                NetworkUtils.getBroadcastObject(new DataInputStream(first.getInputStream()));
                // Ends the stream without sending a key; reading -1 within 5 s shows the app
                // closed its side after the failed send instead of leaving the socket open.
                first.shutdownOutput();
                first.setSoTimeout(5000);
                assertEquals(-1, first.getInputStream().read());
            }
            try (Socket retry = hangsUp.accept()) {
                NetworkUtils.getBroadcastObject(new DataInputStream(retry.getInputStream()));
                // A 0 is the reply the terminal gives a phone it doesn't know, and the app answers
                // it by dropping the device.
                new DataOutputStream(retry.getOutputStream()).writeInt(0);
            }
            AppStart.waitFor(() -> Utils.getDevices(app).isEmpty());
        }
    }

    @Test
    public void terminalThatDoesNotKnowThePhoneIsRemoved() throws Exception {
        terminal.phoneIds.clear();
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        AppStart.waitFor(() -> Utils.getDevices(app).isEmpty());
        assertEquals(List.of(), List.copyOf(terminal.calls));
    }
}

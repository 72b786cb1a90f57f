package com.meltetec.meltetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.meltetec.meltetec.connection.SendThread;
import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the phone's call state. A ringing call is sent to every stored terminal as new_call,
 * the end of a call as stop_call, each with the caller's number, on the terminal's own executor.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Terminal IP to the number being sent to it; SendThread removes a terminal when it is done.
     */
    public static final Map<String, String> pendingDevices = new ConcurrentHashMap<>();

    /**
     * Only RINGING and IDLE with a caller's number reach the terminals; every other broadcast
     * returns without sending.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        final String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        final int state;
        // A state without the caller's number sends nothing, even RINGING or IDLE.
        if (number == null) {
            return;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
            state = 1;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
            state = 0;
        } else {
            return;
        }
        // null when no device id has been stored; it is passed on as it is.
        final String deviceId = context.getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE)
                .getString(Constants.DEVICE_ID, null);
        for (Device device : Utils.getDevices(context)) {
            // Put before the task is queued, so the entry exists when SendThread runs; a later
            // call to the same IP replaces the number of one still pending.
            pendingDevices.put(device.getIp(), number);
            // The task outlives onReceive, so it gets the application context rather than the
            // receiver's.
            device.getExecutor().execute(new SendThread(device.getIp(), pendingDevices, state, number, context.getApplicationContext(), deviceId));
        }
    }
}

/*
 * App-wide values: socket numbers held as strings, the permission sets for runtime requests (the
 * API 33 set adds POST_NOTIFICATIONS), a timeout, a packet size limit, a request code, and the
 * preference keys and broadcast action CallerActivity uses.
 */
package com.meltetec.meltetec;

import android.Manifest;

public interface Constants {

    String SERVER_SOCKET = "5002";
    String SEARCHING_FOR_DEVICES_CLIENT_SOCKET = "5001";
    String SEARCHING_FOR_DEVICES_SERVER_SOCKET = "5003";
    String PASS = ":{.2I{^3h0";
    String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
    String[] REQUIRED_PERMISSIONS_33 = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.POST_NOTIFICATIONS};
    int CONNECTION_APP_TIMEOUT = 25_000;
    int MAX_BROADCAST_PACKET_SIZE = 1024;
    int PERMISSIONS_ALL = 1;
    String REFRESH_DEVICES = "refresh_devices";
    String DEVICE_ID = "device_id";
    String SERVER_SOCKET_SIGNALLING = "4999";
    String TERMS_AGREEMENT = "terms_agreement";
}

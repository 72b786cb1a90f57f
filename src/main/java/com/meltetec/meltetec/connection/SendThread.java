/*
 * Delivers a payload to one peer over TCP and keeps retrying for up to 60 seconds from
 * construction. Each attempt connects to the signalling port and sends a BroadcastObject typed
 * stop_call when state is 0 and new_call otherwise. It then reads a length-prefixed modulus and
 * public exponent and passes them with the payload to NetworkUtils.sendLine. Each outcome is
 * recorded through Utils.updateDevice or removeDevice and followed by a REFRESH_DEVICES broadcast.
 * The target IP leaves the shared pendingDevices map on a zero modulus length or when time runs
 * out; a successful send returns without removing it.
 */
package com.meltetec.meltetec.connection;

import android.content.Context;
import android.content.Intent;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.DeviceConnectionState;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SendThread extends Thread {
    public final String targetIp;
    public final String payload;
    public final Map<String, String> pendingDevices;
    public final int state;
    public final Context context;
    public final String deviceId;
    public final long startTime;

    public SendThread(String targetIp, Map<String, String> pendingDevices, int state, String payload, Context context, String deviceId) {
        this.targetIp = targetIp;
        this.pendingDevices = pendingDevices;
        this.state = state;
        this.payload = payload;
        this.context = context;
        this.deviceId = deviceId;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // The deadline is checked only between attempts, and one attempt can spend up to 10 s
        // connecting plus the read timeouts, so the thread can end later than 60 s.
        while (System.currentTimeMillis() < startTime + 60000) {
            Socket client = null;

            try {
                // A null id ends the thread at once, with no device update and no removal from
                // pendingDevices.
                if (deviceId == null) {
                    return;
                }

                int port = Integer.parseInt(Constants.SERVER_SOCKET_SIGNALLING);
                client = new Socket();

                client.setSoTimeout(Constants.CONNECTION_APP_TIMEOUT);
                // The 10000 ms limit bounds only the connect; the socket timeout set above bounds
                // each later read.
                client.connect(new InetSocketAddress(targetIp, port), 10000);
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));

                String ipStringAddress = NetworkUtils.getIPStringAddress();
                BroadcastObject broadcastObject = new BroadcastObject(ipStringAddress, Constants.SERVER_SOCKET_SIGNALLING, NetworkUtils.getNetName(ipStringAddress), state == 0 ? MessageType.stop_call : MessageType.new_call, deviceId);

                NetworkUtils.sendBroadCastObject(out, broadcastObject.toString().getBytes(StandardCharsets.UTF_8));

                out.flush();

                // readInt reads a 4-byte big-endian length. Zero means the peer sends no key, so
                // the device is dropped from the stored list and the thread ends.
                int modulusLength = in.readInt();

                if (modulusLength == 0) {
                    Utils.removeDevice(context, new Device(targetIp));

                    context.sendBroadcast(new Intent(Constants.REFRESH_DEVICES));

                    this.pendingDevices.remove(targetIp);

                    return;
                } else {
                    byte[] modulusBytes = new byte[modulusLength < 2048 ? modulusLength : 1024];
                    // readFully waits for bytes that arrive in later segments; an early end throws
                    in.readFully(modulusBytes, 0, modulusLength);

                    int publicExponentLength = in.readInt();

                    byte[] publicExponentBytes = new byte[publicExponentLength < 2048 ? publicExponentLength : 1024];
                    in.readFully(publicExponentBytes, 0, publicExponentLength);

                    // A zero exponent length gives no key, so the device is marked failed and the
                    // loop retries after finally closes this socket.
                    if (publicExponentLength > 0) {
                        // BigInteger(byte[]) reads big-endian two's complement, so a first byte of
                        // 0x80 or more gives a negative value unless the peer sends a leading zero
                        // byte.
                        BigInteger modulus = new BigInteger(modulusBytes);
                        BigInteger publicExponent = new BigInteger(publicExponentBytes);

                        NetworkUtils.sendLine(out, payload, modulus, publicExponent);
                    } else {
                        Utils.updateDevice(context, targetIp, DeviceConnectionState.failed);
                        context.sendBroadcast(new Intent(Constants.REFRESH_DEVICES));

                        continue;
                    }
                }

                // Reached only after sendLine returns without throwing.
                Utils.updateDevice(context, targetIp, DeviceConnectionState.success);

                return;
            } catch (Exception e) {
                // Any failure, such as a refused connect, a read timeout or a short read, marks
                // the device failed, and the loop tries again until the deadline.
                Utils.updateDevice(context, this.targetIp, DeviceConnectionState.failed);
                context.sendBroadcast(new Intent(Constants.REFRESH_DEVICES));
            } finally {
                // every try closes its socket, and with it its streams, also when it fails or goes round again
                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only when the deadline passes between attempts.
        this.pendingDevices.remove(targetIp);
    }
}

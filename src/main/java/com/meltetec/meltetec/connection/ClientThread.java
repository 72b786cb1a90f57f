/*
 * Sends one UDP broadcast that announces this device as hello_caller, with the shared secret as
 * the id so listeners can check the hash. run() hands the work to a one-thread executor that all
 * instances share. The static sending flag keeps at most one broadcast queued or running at a
 * time, and runOnce clears it once broadcastHello returns. Each broadcast opens its own socket on
 * the fixed client port and closes it afterwards.
 */
package com.meltetec.meltetec.connection;

import android.content.Context;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.utils.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientThread implements Constants {
    public final String THREAD_NAME = ClientThread.class.getName();
    public DatagramSocket socket;
    public final Context context;
    public final String sharedSecret;
    public final int localPort = Integer.parseInt(SEARCHING_FOR_DEVICES_CLIENT_SOCKET);
    public final int remotePort = Integer.parseInt(SEARCHING_FOR_DEVICES_SERVER_SOCKET);

    public ClientThread(Context context, String sharedSecret) {
        this.context = context;
        this.sharedSecret = sharedSecret;
    }

    public static ClientThread getClientThread(Context context, String sharedSecret) {
        return new ClientThread(context, sharedSecret);
    }

    public final void broadcastHello() {
        if (NetworkUtils.isDeviceConnected(context)) {
            try {
                InetAddress broadcastAddr = NetworkUtils.getLocalBroadcastAddress();
                // Binds the fixed client port; if that port is taken, this throws, the catch
                // swallows it and nothing is sent.
                socket = new DatagramSocket(localPort);

                socket.setReuseAddress(true);
                socket.setSoTimeout(10000);
                socket.setBroadcast(true);

                String ipStringAddress = NetworkUtils.getIPStringAddress();

                BroadcastObject hello = new BroadcastObject(ipStringAddress, SERVER_SOCKET_SIGNALLING, NetworkUtils.getNetName(ipStringAddress), MessageType.hello_caller, sharedSecret);

                String data = hello.toString();

                if (broadcastAddr != null) {
                    DatagramPacket packet = buildPacket(data, broadcastAddr, remotePort);
                    // A packet longer than MAX_BROADCAST_PACKET_SIZE is dropped silently instead
                    // of being sent.
                    if (packet.getLength() <= MAX_BROADCAST_PACKET_SIZE) {
                        socket.send(packet);
                    }
                }

            } catch (Exception ignored) {
            } finally {
                // Closing frees the client port so the next broadcast can bind it again.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    public final DatagramPacket buildPacket(String data, InetAddress addr, int port) {
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        byte[] output = data.getBytes();
        return new DatagramPacket(output, output.length, addr, port);
    }

    public static final AtomicBoolean sending = new AtomicBoolean(false);

    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public final Runnable task = this::runOnce;

    private void runOnce() {
        broadcastHello();

        // The flag is cleared only after the broadcast ends, so run() calls made in the meantime
        // are dropped, not queued.
        sending.set(false);
    }

    public void run() {
        // getAndSet checks and claims the flag in one atomic step, so two concurrent callers
        // cannot both submit.
        if (!sending.getAndSet(true)) {
            executor.submit(task);
        }
    }
}

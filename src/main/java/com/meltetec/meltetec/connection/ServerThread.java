/*
 * Listens on a TCP port and handles incoming connections one at a time on this same thread. Each
 * connection is read as one BroadcastObject. If its hash, recomputed from its timestamp and this
 * side's shared secret, matches, the sender's IP is stored as a Device and REFRESH_DEVICES is
 * broadcast. stopThread clears running and closes the server socket, which makes a blocked accept
 * throw and so ends run.
 */
package com.meltetec.meltetec.connection;

import android.content.Context;
import android.content.Intent;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.utils.Device;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread extends Thread {

    public final String sharedSecret;
    public final Context context;
    public final String tag = ServerThread.class.getName();
    public ServerSocket serverSocket = null;

    /**
     * volatile so that a write from stopThread on another thread is seen by the accept loop.
     */
    public volatile boolean running = false;

    public ServerThread(Context context, String sharedSecret) {
        this.context = context;

        this.sharedSecret = sharedSecret;
    }

    public final void handleConnection(Socket socket) {
        DataInputStream in = null;

        try {
            // a peer that sends nothing must not hold up the only accepting thread
            socket.setSoTimeout(Constants.CONNECTION_APP_TIMEOUT);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

            BroadcastObject broadcastObject = NetworkUtils.getBroadcastObject(in);

            if (broadcastObject != null) {
                // The received id is not used here; the check passes when the sender hashed its
                // timestamp with the same secret this side holds.
                String checkHash = BroadcastObject.createHashSum(broadcastObject.getTimestamp(), sharedSecret);

                if (broadcastObject.getHashSum().equals(checkHash)) {
                    Utils.addDevice(context, new Device(broadcastObject.getIp()));
                    context.sendBroadcast(new Intent(Constants.REFRESH_DEVICES));
                }
            }
        } catch (Exception ignored) {
        } finally {
            // close streams and connection
            try {
                if (in != null) {
                    in.close();
                }
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        int port = Integer.parseInt(Constants.SERVER_SOCKET);

        running = true;
        try {
            // create a server socket
            serverSocket = new ServerSocket(port);

            // The flag is read only between connections, so while accept blocks, stopping relies
            // on closing the socket.
            while (running) {
                // wait for a connection from a client
                handleConnection(serverSocket.accept());
            }

        } catch (Exception ignored) {
            running = false;
        } finally {
            // close the server socket
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                    running = false;
                }
            } catch (IOException ignored) {
            }
        }

        running = false;
    }

    public void stopThread() {
        running = false;
        try {
            // If run has not created the socket yet or has already set it to null, this throws
            // NullPointerException, which the catch swallows.
            serverSocket.close();
        } catch (Exception ignored) {
        }
    }
}

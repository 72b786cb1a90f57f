/*
 * Stand-in for a POS terminal, the program on the shop's Wi-Fi that the app pairs with and sends
 * calls to; the real one can't be had here. It speaks the app's protocol with the app's own classes:
 * it answers a hello_caller broadcast (UDP 5003) by registering with the phone (TCP 5002), and on
 * TCP 4999 it hands a paired phone its RSA public key, then decrypts and records the number sent.
 * Its IPv4 address is the setting terminal.ip, by default the machine's first non-loopback one.
 */
package terminal;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.connection.BroadcastObject;
import com.meltetec.meltetec.connection.MessageType;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

public class PosTerminal implements Closeable {

    /** A call as the terminal received it: the message type and the decrypted text. */
    public record Call(int messageType, String text) {
    }

    public final String ip = System.getProperty("terminal.ip", NetworkUtils.getIPStringAddress());
    /** Ids of the phones this terminal has paired with. */
    public final Set<String> phoneIds = ConcurrentHashMap.newKeySet();
    public final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
    private final KeyPair keys;
    private final DatagramSocket helloSocket = new DatagramSocket(null);
    private final ServerSocket callSocket = new ServerSocket();
    private final Thread helloThread = new Thread(this::answerHellos, "terminal-hello");
    private final Thread callThread = new Thread(this::answerCalls, "terminal-calls");

    public PosTerminal() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        helloSocket.setReuseAddress(true);
        helloSocket.bind(new InetSocketAddress(Integer.parseInt(Constants.SEARCHING_FOR_DEVICES_SERVER_SOCKET)));
        callSocket.setReuseAddress(true);
        callSocket.bind(new InetSocketAddress(Integer.parseInt(Constants.SERVER_SOCKET_SIGNALLING)));
        helloThread.start();
        callThread.start();
    }

    private void answerHellos() {
        final byte[] buffer = new byte[2048];
        while (!helloSocket.isClosed()) {
            try {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                helloSocket.receive(packet);
                final BroadcastObject hello = Utils.getGson().fromJson(
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), BroadcastObject.class);
                if (hello.getMessageType() == MessageType.hello_caller.getValue()) {
                    register(hello.getIp(), hello.getId());
                }
            } catch (Exception e) {
                if (!helloSocket.isClosed()) {
                    System.out.println("terminal: bad hello: " + e);
                }
            }
        }
    }

    /** Registers with a phone: its own IP, with a hash made with the phone's id. */
    public void register(String phoneIp, String phoneId) throws IOException {
        phoneIds.add(phoneId);
        try (Socket socket = new Socket(phoneIp, Integer.parseInt(Constants.SERVER_SOCKET))) {
            final BroadcastObject registration = new BroadcastObject(ip, Constants.SERVER_SOCKET_SIGNALLING, NetworkUtils.getNetName(ip), MessageType.hello_caller, phoneId);
            NetworkUtils.sendBroadCastObject(new DataOutputStream(socket.getOutputStream()),
                    registration.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("terminal " + ip + ": registered with phone " + phoneIp);
    }

    private void answerCalls() {
        while (!callSocket.isClosed()) {
            try (Socket socket = callSocket.accept()) {
                final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                final BroadcastObject call = NetworkUtils.getBroadcastObject(in);
                if (call == null || !phoneIds.contains(call.getId())
                        || !call.getHashSum().equals(BroadcastObject.createHashSum(call.getTimestamp(), call.getId()))) {
                    out.writeInt(0);
                    out.flush();
                    continue;
                }
                final RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                final byte[] modulus = key.getModulus().toByteArray();
                final byte[] exponent = key.getPublicExponent().toByteArray();
                out.writeInt(modulus.length);
                out.write(modulus);
                out.writeInt(exponent.length);
                out.write(exponent);
                out.flush();
                final byte[] line = new byte[in.readInt()];
                in.readFully(line);
                final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                final Call received = new Call(call.getMessageType(), new String(cipher.doFinal(line), StandardCharsets.UTF_8));
                calls.add(received);
                System.out.println("terminal " + ip + ": " + received);
            } catch (Exception e) {
                if (!callSocket.isClosed()) {
                    System.out.println("terminal: bad call: " + e);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        helloSocket.close();
        callSocket.close();
        try {
            // a thread blocked on a socket holds its port until it returns
            helloThread.join();
            callThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("terminal listening on " + new PosTerminal().ip);
    }
}

/*
 * Static helpers for the local network: reading and writing a chunked, length-prefixed broadcast
 * message, finding the device's IPv4 and broadcast addresses, deriving a group name from an IP,
 * SHA-256 hashing, checking for Wi-Fi and sending an encoded line. sendBroadCastObject and
 * getBroadcastObject are the two ends of one framing. Each chunk is preceded by its length and by
 * the index of the last chunk. The reader joins all chunks before parsing the JSON into a
 * BroadcastObject.
 */
package com.meltetec.meltetec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.connection.BroadcastObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkUtils {
    /**
     * Получить объект оповещения.
     *
     * @param dataInput      Входящий поток.
     * @return Текущий объект оповещения.
     */
    public static BroadcastObject getBroadcastObject(DataInputStream dataInput) throws Exception {
        // Returns null when the first length is zero, negative or 2048 or more, or when any later
        // header is out of range; stream errors and JSON parse errors reach the caller.
        BroadcastObject result = null;

        int length = dataInput.readInt();

        if (length > 0 && length < 2048) {
            // Index of the last chunk as written by sendBroadCastObject, so packets + 1 chunks
            // follow; for a three-chunk message this is 2.
            int packets = dataInput.readInt();
            if (packets < 0) {
                return null;
            }

            // bytes are joined before decoding, so a character split between chunks stays whole
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // After every chunk but the last, the next header is read: its length, then the
            // repeated chunk index, which is discarded. Later chunks may have length 0, unlike the
            // first one.
            for (int index = 0; index < packets + 1; index++) {
                byte[] arr = new byte[length];
                dataInput.readFully(arr, 0, length);
                bytes.write(arr);

                if (index != packets) {
                    length = dataInput.readInt();
                    dataInput.readInt();
                    if (length < 0 || length >= 2048) {
                        return null;
                    }
                }
            }

            // Decoded as UTF-8 only after all chunks are joined.
            result = Utils.getGson().fromJson(new String(bytes.toByteArray(), "UTF8"), BroadcastObject.class);
        }

        return result;
    }

    /**
     * Получение первого IPv4 адреса, отличного от loopback.
     *
     * @return IP адрес.
     */
    public static String getIPStringAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
                        String sAddr = addr.getHostAddress();
                        if (sAddr != null) {
                            // Upper-casing with the default locale leaves a dotted IPv4 string
                            // unchanged.
                            return sAddr.toUpperCase(Locale.getDefault());
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Null when no non-loopback IPv4 address exists or when listing the interfaces throws.
        return null;
    }

    /**
     * Получить широковещательный адрес.
     *
     * @return Широковещательный адрес.
     */
    public static InetAddress getLocalBroadcastAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                // Loopback and down interfaces are skipped; the first IPv4 broadcast address found
                // on the others is returned.
                if (ni.isLoopback())
                    continue;
                if (!ni.isUp())
                    continue;
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getBroadcast() instanceof Inet4Address) {
                        InetAddress a = ia.getBroadcast();
                        if (a != null) {
                            try {
                                // The address is a numeric literal, so getByName builds an
                                // InetAddress from it without a name lookup.
                                return InetAddress.getByName(a.getHostAddress());
                            } catch (UnknownHostException ignored) {
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Получить имя группы.
     *
     * @param ip Локальный IP адрес.
     * @return Имя группы.
     */
    public static String getNetName(String ip) {
        Matcher matcher = Pattern.compile("(\\d+\\D\\d+)(\\D\\d+\\D\\d+)").matcher(ip);
        if (matcher.matches()) return "net" + matcher.group(2);
        // Any string that does not fully match, such as an IPv6 address or a five-part value, gets
        // this fixed name.
        return "MelteTec";
    }

    /**
     * Хеширование SHA-256.
     *
     * @param string Строка для хеширования.
     * @return Хешированная строка.
     */
    public static String hashSHA256(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so for non-ASCII input the hash
            // depends on that charset.
            md.update(string.getBytes(), 0, string.getBytes().length);
            byte[] sha256hash = md.digest();
            // BigInteger with sign 1 treats the digest as positive, and %064x pads with leading
            // zeros, giving 64 lowercase hex digits even when the first byte is zero.
            return String.format("%064x", new BigInteger(1, sha256hash));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Отправить объект оповещения на устройство.
     *
     * @param dataOutput     Выходящий поток.
     */
    public static void sendBroadCastObject(DataOutputStream dataOutput, byte[] arr) throws IOException {
        // Example with chunk size S and arr.length = 2S + 5: len = 2 and localSize = 5, so three
        // chunks are written with headers (S, 2), (S, 2) and (5, 2). The reader accepts only chunk
        // lengths below 2048, so MAX_BROADCAST_PACKET_SIZE has to stay below that.
        final int size = Constants.MAX_BROADCAST_PACKET_SIZE;
        int len = (arr.length / size);
        int localSize = (arr.length % size);

        for (int index = 0; index < len + 1; index++) {
            // The final chunk carries the remainder. When arr.length is a multiple of size, it is
            // an empty chunk with header (0, len). An empty array becomes a single (0, 0) header,
            // which getBroadcastObject reads as no object.
            if (index == len) {
                dataOutput.writeInt(localSize);
                dataOutput.writeInt(len);
                dataOutput.write(arr, index * size, localSize);
                dataOutput.flush();
            } else {
                dataOutput.writeInt(size);
                dataOutput.writeInt(len);
                dataOutput.write(arr, index * size, size);
                dataOutput.flush();
            }
        }
    }

    /**
     * Устройство подключено к сети.
     *
     * @return Устройство подключено к сети.
     */
    public static boolean isDeviceConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Only an active, connected Wi-Fi network counts; mobile data or no active network
            // gives false.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }

    /**
     * Отправить сообщение на устройство.
     * <b>Кодирует сообщение с помощью LineEncoder.</b>
     *
     * @param dataOutput     Выходящий поток.
     * @param msg            Сообщение.
     * @param modulus        Модуль RSA терминала.
     * @param publicExponent Открытая экспонента RSA терминала.
     */
    public static void sendLine(DataOutputStream dataOutput, String msg, BigInteger modulus, BigInteger publicExponent) throws IOException {
        byte[] arr = LineEncoder.encode(modulus, publicExponent, msg);
        // Unlike a broadcast object, a line goes out as one length-prefixed block with no
        // chunking.
        dataOutput.writeInt(arr.length);
        dataOutput.write(arr, 0, arr.length);
        dataOutput.flush();
    }
}

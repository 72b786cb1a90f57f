/*
 * Builds the message that peers exchange on the local network. It holds a timestamp taken at
 * construction, the sender's IP and short name, a numeric message type, an id, and a SHA-256 hash
 * over the timestamp, a constant and the id. toString serializes the fields as JSON with Gson. A
 * receiver calls createHashSum with the received timestamp and its own id, then compares the
 * result with hashSum.
 */
package com.meltetec.meltetec.connection;

import androidx.annotation.NonNull;

import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.utils.NetworkUtils;
import com.meltetec.meltetec.utils.Utils;

import java.util.Date;

public class BroadcastObject {
    // field names and order make up the JSON sent over the network
    private final long timestamp;
    private final String IP;
    private final String terminalShortId;
    private final int messageType;
    private final String hashSum;
    private final String id;

    public BroadcastObject(String ip, String port, String terminalShortId, MessageType type, String id){
        // Milliseconds since the epoch; because this value enters the hash, a receiver must hash
        // the sent timestamp, not its own clock.
        timestamp = new Date().getTime();

        this.IP = ip;
        this.terminalShortId = terminalShortId;
        this.messageType = type.getValue();
        this.hashSum = createHashSum(timestamp, id);
        this.id = id;
    }

    public String getHashSum() {
        return hashSum;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return IP;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * The input is the decimal timestamp directly followed by the constant and the id, e.g.
     * timestamp 1700 and id "ab" hash 1700 + PASS + "ab"; the same hash comes out only for the
     * same timestamp and id.
     */
    public static String createHashSum(long timestamp, String id){
        return NetworkUtils.hashSHA256(timestamp + Constants.PASS + id);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return Utils.getGson().toJson(this);
    }
}

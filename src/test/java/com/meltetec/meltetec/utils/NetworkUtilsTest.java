/*
 * Checks the stream framing of BroadcastObject and the SHA-256 helper without any device or
 * network, reading back from byte arrays.
 */
package com.meltetec.meltetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltetec.meltetec.connection.BroadcastObject;
import com.meltetec.meltetec.connection.MessageType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

public class NetworkUtilsTest {

    private static BroadcastObject read(byte[] stream) throws Exception {
        return NetworkUtils.getBroadcastObject(new DataInputStream(new ByteArrayInputStream(stream)));
    }

    @Test
    public void objectLongerThanOneChunkSurvivesTheFraming() throws Exception {
        // 800 characters at three UTF-8 bytes each make 2,400 bytes of text alone, so the round
        // trip covers a long, multi-byte payload.
        final BroadcastObject sent = new BroadcastObject("10.77.0.1", "4999", "net", MessageType.new_call, "電話".repeat(400));
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        NetworkUtils.sendBroadCastObject(new DataOutputStream(stream), sent.toString().getBytes(StandardCharsets.UTF_8));
        final BroadcastObject received = read(stream.toByteArray());
        assertEquals(sent.getId(), received.getId());
        // The hash is recomputed from the received timestamp and the sent id, so it checks that
        // both survived the round trip intact.
        assertEquals(BroadcastObject.createHashSum(received.getTimestamp(), sent.getId()), received.getHashSum());
        assertEquals(MessageType.new_call.getValue(), received.getMessageType());
    }

    @Test
    public void hashKeepsLeadingZeros() {
        // The digest begins with a zero digit; a hex conversion that drops leading zeros would
        // give 63 characters and fail.
        assertEquals("0b918943df0962bc7a1824c0555a389347b4febdc7cf9d1254406d80ce44e3f9", NetworkUtils.hashSHA256("39"));
    }

    @Test
    public void framingOutOfRangeIsRejected() throws Exception {
        final ByteArrayOutputStream tooLong = new ByteArrayOutputStream();
        // A length of 4096 is out of range, so reading stops and returns null.
        new DataOutputStream(tooLong).writeInt(4096);
        assertNull(read(tooLong.toByteArray()));
        final ByteArrayOutputStream negativeChunks = new ByteArrayOutputStream();
        new DataOutputStream(negativeChunks).writeInt(10);
        // A negative count after a length of 10 also yields null instead of an exception.
        new DataOutputStream(negativeChunks).writeInt(-1);
        assertNull(read(negativeChunks.toByteArray()));
    }
}

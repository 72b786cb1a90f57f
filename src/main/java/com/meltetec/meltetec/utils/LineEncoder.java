package com.meltetec.meltetec.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a line for a terminal with its RSA public key.
 */
public final class LineEncoder {

    /**
     * @param modulus        RSA modulus of the terminal.
     * @param publicExponent RSA public exponent of the terminal.
     * @param msg            Message, sent as UTF-8 in one PKCS#1 v1.5 block.
     * @return Cipher bytes.
     */
    public static byte[] encode(BigInteger modulus, BigInteger publicExponent, String msg) {
        try {
            // PKCS#1 v1.5 caps msg at the key size in bytes minus 11, e.g. 245 bytes of UTF-8 for
            // a 2048-bit key.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, publicExponent)));
            return cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A bad key or an oversized message reaches the caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}

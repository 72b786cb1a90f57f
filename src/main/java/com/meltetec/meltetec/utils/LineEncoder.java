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
     * @param c1Key RSA modulus of the terminal.
     * @param c2Key RSA public exponent of the terminal.
     * @param msg   Message, sent as UTF-8 in one PKCS#1 v1.5 block.
     * @return Cipher bytes.
     */
    public static byte[] encode(BigInteger c1Key, BigInteger c2Key, String msg) {
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(c1Key, c2Key)));
            return cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

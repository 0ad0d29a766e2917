package com.fentenix.interfaces;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoders for secrets sent to the cashier server.
 */
public final class Cryptor {

    private Cryptor() {
    }

    /**
     * AES (ECB, PKCS5 padding) with the SDK's fixed 128-bit key; the cipher text is Base64
     * without line breaks.
     */
    public static final class AesKeyCryptor {

        /**
         * A 16-byte key, which makes this AES-128. A key of another length changes the cipher or
         * fails in init.
         */
        private static final byte[] KEY = "FenteNixCashier!".getBytes(StandardCharsets.UTF_8);

        private AesKeyCryptor() {
        }

        /** Returns the encoded password, or null for a null password. */
        public static String encodePwd(String pwd) {
            if (pwd == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                byte[] enc = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
                // NO_WRAP keeps the text on one line. A 16-byte password becomes 32 bytes (PKCS5
                // adds a full block) and then 44 Base64 characters.
                return Base64.encodeToString(enc, Base64.NO_WRAP);
            } catch (Exception e) {
                // Wraps the checked crypto exceptions, so callers need no catch.
                throw new IllegalStateException("AES is not available", e);
            }
        }
    }
}

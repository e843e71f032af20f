/*
 * Encrypts and decrypts strings with AES in CBC mode. encrypt encodes as UTF-8, ciphers and
 * Base64-encodes without line breaks, and decrypt undoes those steps in reverse.
 */
package com.pelvonor.chat.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with Base64 text. Key and IV are UTF-8 bytes brought to 16 bytes (zero-padded or cut),
 * the lengths AES-128 takes.
 */
public class AesEncryptionUtil {

    public static String encrypt(String plain, String key, String iv) {
        byte[] out = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, iv);
        // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text give 16 bytes and 24
        // Base64 characters, while 16 bytes give 32 bytes and 44 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key, String iv) {
        byte[] out = run(Cipher.DECRYPT_MODE, Base64.decode(cipherText, Base64.NO_WRAP), key, iv);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Failures such as bad padding on decrypt reach callers as this unchecked exception,
            // not a checked one.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fit(String s) {
        // copyOf zero-fills or truncates: "abc" becomes 3 bytes and 13 zeros, and a 20-byte string
        // loses its last 4 bytes, possibly in the middle of a character.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }
}

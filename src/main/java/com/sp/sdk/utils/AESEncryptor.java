/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding. Plaintext is UTF-8 and
 * ciphertext is Base64 without line breaks. Both public methods build a fresh Cipher per call
 * through cipher(), so no state is shared between calls.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密，密文为 Base64 (NO_WRAP)，文本为 UTF-8
 */
public class AESEncryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Any failure, such as a wrong key or IV length, is rethrown unchecked as
     * IllegalStateException with the cause kept.
     */
    public static String encrypt(String key, String iv, String plaintext) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(plaintext.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES 加密失败", e);
        }
    }

    /**
     * The argument order is key, ciphertext, iv, unlike encrypt's key, iv, plaintext. Failures
     * such as bad padding from a wrong key propagate as checked exceptions.
     */
    public static String decrypt(String key, String ciphertext, String iv) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)), UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the raw UTF-8 bytes of the strings. AES needs a 16, 24 or 32 byte key and
        // a 16 byte IV, and any other length makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
        return cipher;
    }
}

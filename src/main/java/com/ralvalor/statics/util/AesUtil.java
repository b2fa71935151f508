/*
 * Encrypts text with AES in ECB mode with PKCS5 padding, then returns the ciphertext as one line
 * of Base64.
 */
package com.ralvalor.statics.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密:上传的请求体以请求头 appKey 中的 16 位密钥加密(AES/ECB/PKCS5Padding),结果为 Base64
 */
public class AesUtil {

    public static String aesEncrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are the AES key, so the key must be 16, 24 or 32 bytes long. A
            // wrong length fails here and comes out as IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("aes encrypt failed", e);
        }
    }
}

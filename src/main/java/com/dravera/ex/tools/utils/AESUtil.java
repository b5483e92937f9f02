package com.dravera.ex.tools.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM helpers whose string form is Base64 of a 12-byte IV followed by the ciphertext and its
 * 16-byte authentication tag.
 */
public class AESUtil {

    /**
     * 初始化AES密钥
     */
    public static byte[] initKey() throws Exception {
        // Returns raw key bytes; the encrypt and decrypt methods expect them Base64-encoded, so
        // callers must encode before passing the key in.
        KeyGenerator keygen = KeyGenerator.getInstance("AES");
        keygen.init(128);
        SecretKey key = keygen.generateKey();
        return key.getEncoded();
    }

    /**
     * AES加密，结果为 IV + 密文 的 Base64 编码
     *
     * @param data 含有中文   UTF-8
     * @param key  Base64 编码的密钥
     */
    public static String encryptAES(String data, String key) throws Exception {

        byte[] myKey = Base64.getDecoder().decode(key);

        // A fresh random IV per call is required because GCM must never reuse an IV under the same
        // key; encrypting the same text twice gives different output.
        SecureRandom secureRandom = new SecureRandom();
        byte[] iv = new byte[12];  // GCM 推荐的 IV 长度为 12 字节
        secureRandom.nextBytes(iv);

        SecretKeySpec keySpec = new SecretKeySpec(myKey, "AES");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv); // 128-bit authentication tag length

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); // 使用 AES/GCM/NoPadding 模式
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);

        // The ciphertext from doFinal already carries the 128-bit tag appended, so its length is
        // the UTF-8 byte length plus 16.
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        // 将 IV 和加密数据合并Base64编码
        byte[] cipherTextWithIv = new byte[iv.length + encrypted.length];
        // The IV goes first so decryptAES can read it back from a fixed 12-byte offset.
        System.arraycopy(iv, 0, cipherTextWithIv, 0, iv.length);
        System.arraycopy(encrypted, 0, cipherTextWithIv, iv.length, encrypted.length);

        return Base64.getEncoder().encodeToString(cipherTextWithIv);
    }

    /**
     * AES解密
     *
     * @param base64 IV + 密文 的 Base64 编码
     * @param key    Base64 编码的密钥
     */
    public static String decryptAES(String base64, String key) throws Exception {


        byte[] cipherTextWithIv = Base64.getDecoder().decode(base64);

        byte[] myKey = Base64.getDecoder().decode(key);

        // 提取IV和加密数据
        byte[] iv = new byte[12]; // GCM 推荐的 IV 长度为 12 字节
        // Input shorter than 12 bytes makes this copy throw; a 12..27 byte input fails in doFinal
        // because no full tag remains.
        System.arraycopy(cipherTextWithIv, 0, iv, 0, 12);
        byte[] cipherText = new byte[cipherTextWithIv.length - 12];
        System.arraycopy(cipherTextWithIv, 12, cipherText, 0, cipherText.length);

        SecretKeySpec keySpec = new SecretKeySpec(myKey, "AES");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv); // 128-bit authentication tag length

        // 创建Cipher实例并初始化
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); // 使用 AES/GCM/NoPadding 模式
        // The tag length here must match encryptAES (128 bits) or every authentication check
        // fails.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);

        // 执行解密
        byte[] decryptedText = cipher.doFinal(cipherText);

        // 转换为字符串
        return new String(decryptedText, StandardCharsets.UTF_8);
    }

}

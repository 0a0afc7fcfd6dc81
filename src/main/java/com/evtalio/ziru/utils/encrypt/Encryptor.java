package com.evtalio.ziru.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the MD5 of the first key as the key and the MD5 of the second as the
 * IV; the cipher text is written as upper-case hex. The same text always gives the same output,
 * which the encrypted preferences rely on for their keys.
 */
public class Encryptor {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public Encryptor(String key, String key2) {
        this.key = new SecretKeySpec(md5(key), "AES");
        this.iv = new IvParameterSpec(md5(key2 == null ? "" : key2));
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("cipher failed", e);
        }
    }

    public String encrypt(String text) {
        byte[] out = run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public String decrypt(String hex) {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(run(Cipher.DECRYPT_MODE, in), StandardCharsets.UTF_8);
    }
}

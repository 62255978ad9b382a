/*
 * Static AES helpers that turn text into a Base64 string and turn a Base64 string back into text.
 * Each builds its key, IV and cipher on every call, catches any exception itself and returns null
 * when the work fails.
 */
package com.solberix.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String plainText) {
        String encryptedText = null;
        try {
            IvParameterSpec iv = new IvParameterSpec("YOUR_AES_IV_16BY".getBytes("UTF-8"));

            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // getBytes() uses the platform default charset. A null plainText throws inside the
            // try, so the method returns null.
            byte[] encryptedString = cipher.doFinal(plainText.getBytes());

            // Flag 0 is Base64.DEFAULT, so long output is wrapped with line breaks. Each '+' then
            // becomes the two characters '~!', so 'a+b' is returned as 'a~!b'.
            encryptedText = Base64.encodeToString(encryptedString, 0).replace("+", "~!");

        } catch (Exception ex) {
            System.out.println("Request URL=>01:exception occured at encrypt");
            ex.printStackTrace();
        }
        return encryptedText;
    }

    public static String decrypt(String encrypted) {
        String originalString = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec initialVector = new IvParameterSpec("YOUR_AES_IV_16BY".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initialVector);
            org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
            // The input is decoded with the commons-codec Base64 and passed through doFinal, and
            // the bytes are read as UTF-8. Any failure, including a null argument, leaves the
            // result null.
            byte[] original = cipher.doFinal(base64.decode(encrypted.getBytes()));
            originalString = new String(original,"UTF8");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return originalString;
    }


}

/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, carrying the ciphertext as
 * Base64 text. The string encrypt overloads encode their input as UTF-8 and delegate to the byte
 * version, using the class constants as key and IV when none are given. Decryption goes through
 * decrypt2Bytes, and its string overloads build the result with the platform default charset.
 * Errors are printed and turned into an empty string or null instead of being thrown.
 */
package com.iflytek.eclass.utilities;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String TAG = AesUtils.class.getSimpleName();

    private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";// 加密方式

    private static final String KEY = "YOUR_AES_KEY_16B";// 密钥

    /**
     * Key and IV are used as their UTF-8 bytes. AES needs a key of 16, 24 or 32 bytes and CBC
     * needs a 16-byte IV; otherwise cipher setup throws and the methods fall back to their empty
     * result.
     */
    private static final String IV = "YOUR_AES_IV_16BY";// AES固定格式为128bit,16byte

    /**
     * 加密
     *
     * @param data 其实的数据
     * @return 返回Base64编码过的 加密字符串
     */
    public static String encrypt(String data) {
        String encryptedData = "";
        try {
            encryptedData = encrypt(data.getBytes("UTF-8"), KEY, IV);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    public static String encrypt(String data, String key, String iv) {
        String encryptedData = "";
        try {
            encryptedData = encrypt(data.getBytes("UTF-8"), key, iv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * 加密
     *
     * @param dataBytes 传入的byte数据
     * @param key       密钥
     * @param iv        IV向量值
     * @return 返回Base64编码过的 加密字符串
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(byte[] dataBytes, String key, String iv) {
        String encrypyedDataString = "";
        try {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
                LogUtil.debug(TAG, "error arguments, key or iv is empty");
                return encrypyedDataString;
            }
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            // PKCS5 padding always adds 1 to 16 bytes: 5 plaintext bytes give 16 ciphertext bytes
            // (24 Base64 characters), and 16 give 32 (44 characters).
            byte[] encryptedData = cipher.doFinal(dataBytes);
            encrypyedDataString= Base64.encode(encryptedData);
            LogUtil.debug(TAG,"encrtption result is "+encrypyedDataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypyedDataString;
    }

    /**
     * 解密
     * @param data 要解密的String字符串
     * @return String字符串
     */
    public static String decrypt(String data) {
        byte[] decrypted = decrypt2Bytes(data, KEY, IV);
        return decrypted == null ? "" : new String(decrypted);
    }
    public static String decrypt(String data, String key, String iv) {
        byte[] decrypted = decrypt2Bytes(data, key, iv);
        return decrypted == null ? "" : new String(decrypted);
    }

    /**
     * 解密方法
     * @param data Base64编码的加密字符串
     * @return 解密好的字节数组
     */
    public static byte[] decrypt2Bytes(String data, String key, String iv) {
    	// Null or empty input returns null, which the string overloads turn into an empty string.
    	if(data == null || data.length() == 0)
    		return null;
    	byte[] decryptedData = null;
        try {
            byte[] byteMi = Base64.decode(data.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // A wrong key or IV, or damaged input, usually fails the padding check in doFinal and
            // leaves the result null.
            decryptedData=cipher.doFinal(byteMi);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return decryptedData;
    }
    /**
     * Drops trailing zero bytes: {1, 2, 0, 0} becomes {1, 2}, and an all-zero array becomes empty
     * because result keeps its initial length of 0.
     */
    private static byte[] deletePaddingZeros(byte[] orginData) {
        byte[] result=new byte[0];
        if(orginData == null || orginData.length == 0)
            return result;
        for (int i = orginData.length-1; i >= 0; i--) {
            if (orginData[i] != (byte) 0) {
                result=new byte[i+1];
                break;
            }
        }
        System.arraycopy(orginData, 0, result, 0, result.length);
        return result;
    }
}

package com.iflytek.eclass.utilities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of passwords sent as "despassword", "oldPassword", "value" and "newPassword".
 * The key is this project's own placeholder constant (the server's key is not in the source), so
 * a server cannot decrypt the value; logins are checked with the MD5 "password".
 */
public class EncodeUtil {

	private static final String KEY = "YOUR_DES"; // 密钥 (8 bytes)

	private static final String DES_ECB_PKCS5PADDING = "DES/ECB/PKCS5Padding";

	private final Cipher encryptCipher;

	public EncodeUtil() throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
		encryptCipher = Cipher.getInstance(DES_ECB_PKCS5PADDING);
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
	}

	/** Returns the Base64 text of the DES-encrypted UTF-8 bytes. */
	public String encrypt(String text) throws Exception {
		return Base64.encodeToString(encryptCipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

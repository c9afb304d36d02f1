/*
 * Encrypts text with AES, keyed by the 16-byte MD5 digest of the passphrase's UTF-8 bytes, and
 * returns the ciphertext as lowercase hex. The cipher is set up once in the constructor and reused
 * by each encrypt call. Any failure is rethrown as IllegalStateException.
 */
package zscd.lxzx.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description 用给定的密钥做对称加密，结果为十六进制字符串
 * 
 */
public class EncryptionDecryption {
	private Cipher encryptCipher;

	public EncryptionDecryption(String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(
					key.getBytes("UTF-8"));
			encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes,
					"AES"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String str) {
		try {
			// PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input gives 16 bytes,
			// which is 32 hex characters.
			byte[] bytes = encryptCipher.doFinal(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps negative bytes into 0 to 255, so byte -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

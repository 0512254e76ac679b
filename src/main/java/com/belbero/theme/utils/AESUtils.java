/*
 * Encrypts and decrypts strings and files with AES in CBC mode with PKCS5 padding. The caller's
 * password bytes are the key and KEY_VI is the IV. String results travel as uppercase hex: encrypt
 * turns the ciphertext into hex with parseByte2HexStr, and decrypt reverses that with
 * parseHexStr2Byte before deciphering. The file methods stream through a Cipher in 2048-byte
 * chunks and report failure by returning false instead of throwing. Each call builds its own
 * Cipher through getCipher, so no cipher state is shared between calls.
 */
package com.belbero.theme.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	/**
	 * Chunk size for the file copy loops; it changes how many reads and writes happen, not the
	 * output.
	 */
	private static final int BUFFER_SIZE = 2048;
	public static final String ENCRYPTKEY = "ENCRYPT_KEY_HERE";
	/**
	 * Charset name used for both the key bytes and the plaintext, so encrypt and decrypt must
	 * agree on it.
	 */
	public static final String bm = "UTF-8";

	/**
	 * Passed as the IV on every call, so encrypting the same text with the same key always yields
	 * the same hex.
	 */
	public static final byte[] KEY_VI = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
		0x07, 0x08, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

	public static String decrypt(String encrypted,String datePassword)
			throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE,datePassword);
		byte[] byteMi = parseHexStr2Byte(encrypted);
		// doFinal throws if the byte count is not a multiple of the 16-byte block size, so hex
		// from encrypt must be passed in unchanged.
		byte[] decryptedData = cipher.doFinal(byteMi);
		return new String(decryptedData, bm);
	}

	public static String encrypt(String cleartext,String datePassword)
			throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE,datePassword);
		byte[] encryptedData = cipher.doFinal((cleartext.getBytes(bm)));
		return new String(parseByte2HexStr(encryptedData));
	}
	private static Cipher getCipher(int opmode,String datePassword) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The UTF-8 bytes of the password are the raw key, so it must encode to 16, 24 or 32 bytes
		// or init throws; a 16-character ASCII password gives a 128-bit key.
		SecretKeySpec key = new SecretKeySpec(datePassword.getBytes(bm), "AES");
		IvParameterSpec zeroIv = new IvParameterSpec(KEY_VI);
		cipher.init(opmode, key, zeroIv);
		return cipher;
	}


	public static boolean decryptFile(File encryptFile, File decryptFile,String datePassword) {
		boolean decryptSuccess = false;
		FileOutputStream fileOutputStream  = null;
		CipherInputStream cipherInputStream = null;
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE,datePassword);
			cipherInputStream = new CipherInputStream(new FileInputStream(encryptFile), cipher);

			fileOutputStream = new FileOutputStream(decryptFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// CipherInputStream releases the last block, with its padding removed, only once the
			// underlying file is exhausted.
			while ((len = cipherInputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			decryptSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			StreamUtil.closeStream(fileOutputStream);
			StreamUtil.closeStream(cipherInputStream);
		}
		return decryptSuccess;
	}
	public static boolean encryptFile(File srcFile, File encryptFile,String datePassword){
		boolean encryptSuccess = false;
		CipherOutputStream cipherOutputStream = null;
		FileInputStream fileInputStream  = null;
		try {
			fileInputStream = new FileInputStream(srcFile);
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE,datePassword);
			// CipherOutputStream holds back partial blocks; the final padded block is written only
			// when the stream is closed in the finally block.
			cipherOutputStream = new CipherOutputStream(new FileOutputStream(encryptFile), cipher);

			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = fileInputStream.read(buffer)) != -1) {
				cipherOutputStream.write(buffer, 0, len);
			}
			encryptSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			StreamUtil.closeStream(cipherOutputStream);
			StreamUtil.closeStream(fileInputStream);
		}
		return encryptSuccess;
	}

	/**
	 * Round-trips a sample JSON message through encrypt and decrypt with a 16-character key, which
	 * selects AES-128.
	 */
	public static void test() throws Exception{
		String msg = "{\"startTime\":\"2015-06-04 07:48:15\",\"terminalId\":\"74644e68-0812-385f-befb-2d70cd613062\",\"os\":\"4.4.4\",\"appId\":\"\",\"channelId\":\"2\",\"mno\":\"\",\"resolution\":\"1080X1920\",\"versionName\":\"1.0\",\"type\":\"MI 3\",\"net\":\"wifi\",\"lang\":\"en\",\"nation\":\"cn\"}";
		System.currentTimeMillis();
		String encodeStr = AESUtils.encrypt(msg,"TEST_KEY_16CHARS");
		System.currentTimeMillis();
		System.currentTimeMillis();
		AESUtils.decrypt(encodeStr,"TEST_KEY_16CHARS");
		System.currentTimeMillis();
	}


	/**
	 * Each byte becomes two uppercase hex digits: byte -1 masks to 255 and gives "FF", and byte 10
	 * gives "a", which is padded and raised to "0A".
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	public static byte[] parseHexStr2Byte(String hexStr) {
		// Empty input returns null rather than an empty array.
		if (hexStr.length() < 1)
			return null;
		// An odd-length string drops its last character, and a non-hex character throws
		// NumberFormatException.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			// Each pair is the high nibble times 16 plus the low nibble, so "FF" gives 255, which
			// the cast stores as byte -1.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}

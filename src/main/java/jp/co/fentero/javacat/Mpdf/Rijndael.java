package jp.co.fentero.javacat.Mpdf;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block decryption, done by the JDK's cipher. The key schedule array holds the key bytes
 * themselves, one to an element, and the round count gives their number.
 */
public class Rijndael {

	private Rijndael() {
	}

	/**
	 * Keeps the key in rk and returns the round count: 10, 12 or 14 for 128, 192 or 256 bits.
	 */
	public static int rijndaelSetupDecrypt(long[] rk, int rkOfs, byte[] key, int keyBits) {
		int len = keyBits / 8;
		for (int i = 0; i < len; i++) rk[rkOfs + i] = key[i];
		return len / 4 + 6;
	}

	/**
	 * Decrypts the 16-byte block at in[inOfs] into out[outOfs].
	 */
	public static void rijndaelDecrypt(long[] rk, int rkOfs, int nr, byte[] in, int inOfs, byte[] out, int outOfs) {
		byte[] key = new byte[(nr - 6) * 4];
		for (int i = 0; i < key.length; i++) key[i] = (byte) rk[rkOfs + i];
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			cipher.doFinal(in, inOfs, 16, out, outOfs);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

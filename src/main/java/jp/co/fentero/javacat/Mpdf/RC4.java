/*
 * Implements the RC4 stream cipher as static helpers: init builds the 256-entry permutation from a
 * key, decodeString runs it over a whole buffer, and decodeChar advances a byte-table state one
 * step per call. Decoding and encoding are the same XOR with the keystream.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class RC4 implements InterMpdf{
	private static String className = "RC4";

	private RC4() {
	}

	/**
	 * keylen must be at least 1, since k cycles modulo it. Key bytes are signed, so the sum is
	 * made unsigned before the modulo.
	 */
	public static int init(byte[] key, int keylen, int[] s) {
		int i = 0, j = 0, k = 0, t = 0;

		for (i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (i = j = 0; i < 256; i++) {
			j = Clib.toUnsigned(key[k] + s[i] + j) % 256;
			try {
				t = s[i];
				s[i] = s[j];
				s[j] = t;
			} catch(ArrayIndexOutOfBoundsException aioobe) { return 0; }

			k = (k + 1) % keylen;
		}
		return 0;
	}

	/**
	 * x and y are one-element holders that keep the position between calls. s is a byte table,
	 * unlike the int[] that init fills.
	 */
	public static byte decodeChar(byte[] s, byte[] x, byte[] y, int b){
		int c = 0;
		byte t = 0;

		x[0] = (byte)(((x[0] & 0xff) + 1) % 256);
		y[0] = (byte)(((s[x[0] & 0xff] & 0xff) + (y[0] & 0xff)) % 256);

		c = s[x[0] & 0xff] & 0xff;
		t = s[y[0] & 0xff];
		s[x[0] & 0xff] = t;
		s[y[0] & 0xff] = (byte)c;


		return (byte)(b ^ s[(c + (t & 0xff)) % 256]);
	}


	public static int decodeString(byte[] key, int keylen, byte[] p, int p_len, byte[] out, int[] out_len ) {
		int x = 0, y = 0;
		int i = 0;
		int[] s = new int[256];
		int t, c;

		RC4.init(key, keylen, s);

		for (i = 0; i < p_len; i++) {
			try {
				x = (x + 1) % 256;
				y = (s[x] + y) % 256;

				t = s[x];
				c = s[y];
				s[x] = c;
				s[y] = t;
				out[i] = (byte)(p[i] ^ s[(t+c) % 256]);
			} catch(ArrayIndexOutOfBoundsException | NullPointerException e) {
				i = p_len;
			}
		}
		if (out_len != null) {
			out_len[0] = p_len;
		}
		return 0;
	}
}

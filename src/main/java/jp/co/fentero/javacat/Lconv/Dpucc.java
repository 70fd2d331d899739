package jp.co.fentero.javacat.Lconv;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;

import jp.co.fentero.javacat.Include.InterCommon;

/**
 *<li>名称：Dpucc
 *<li>機能：JIS X 0213 の2コードで表す文字(基底文字+結合文字、サロゲートペア)と内部コードの変換
 * 内部コードは 0xF1A0 から、基底文字+結合文字の25組(0xF1A0-0xF1B8)、続いて BMP 外の文字
 * (0xF1B9-0xF2E7)を Shift_JIS-2004 のコード順に並べたもの。
 */
public class Dpucc implements InterCommon {
	private static final int DUCODE_FIRST = 0xf1a0;
	private static final int[][] sp = new int[0xf2e7 - DUCODE_FIRST + 1][];
	private static final HashMap<Integer, Integer> dc = new HashMap<Integer, Integer>();

	static {
		CharsetDecoder d = Charset.forName("x-SJIS_0213").newDecoder();
		int n = 0;
		for (int c = 0x8140; c <= 0xfcfc && n < sp.length; c++) {
			if ((c >> 8) >= 0xa0 && (c >> 8) < 0xe0) continue;
			try {
				String s = d.decode(ByteBuffer.wrap(new byte[] {(byte)(c >> 8), (byte)c})).toString();
				if (s.length() != 2) continue;
				sp[n] = new int[] {s.charAt(0), s.charAt(1)};
				dc.put((s.charAt(0) << 16) | s.charAt(1), DUCODE_FIRST + n++);
			} catch (CharacterCodingException e) {
			}
		}
	}

	/**
	 * first, second の組を内部コードにする。該当しなければ UNKONWN_DUCODE。
	 */
	public static int sptodc(int first, int second) {
		Integer r = dc.get((first << 16) | second);
		return (r == null) ? UNKONWN_DUCODE : r;
	}

	/**
	 * 内部コード dc を r[0], r[1] に分ける。成功は 0、内部コードでなければ -1。
	 */
	public static int dctosp(int dc, int[] r) {
		int i = dc - DUCODE_FIRST;
		if (i < 0 || i >= sp.length || sp[i] == null) return -1;
		r[0] = sp[i][0];
		r[1] = sp[i][1];
		return 0;
	}
}

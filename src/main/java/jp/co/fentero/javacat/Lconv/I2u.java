package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：I2u
 *<li>機能：ISO-8859-1 → UCS 変換
 */
public class I2u {
	/**
	 * src[off] から len バイトの ISO-8859-1 を UCS にして v.dst(null なら v.cap)へ出力し、
	 * v.ucs_cnt に数える。CR は出力しない。v.dst が max 文字を超えるときは -1、他は 0。
	 */
	public static int iso2ducs(byte[] src, int off, int len, int max, I18n.I18Ncode v) {
		for (int i = 0; i < len && off + i < src.length; i++) {
			int c = src[off + i] & 0xff;
			if (c == '\r') continue;
			if (v.dst == null) v.cap.mp_set(c);
			else if (v.ucs_cnt < max && v.ucs_cnt < v.dst.length) v.dst[v.ucs_cnt] = (char)c;
			else return -1;
			v.ucs_cnt++;
		}
		return 0;
	}
}

package jp.co.fentero.javacat.Lconv;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 *<li>名称：Out_tab
 *<li>機能：変換テーブル(上位バイト256行の索引と、行を詰めて並べた表)
 */
public class Out_tab {
	private static final int TABLE_NUM = 5000;

	public Out_idx[] ot_idx = new Out_idx[256];
	public int[] ot_tab = new int[0x10000];
	public int ot_n;

	public Out_tab() {
		for (int i = 0; i < ot_idx.length; i++) ot_idx[i] = new Out_idx();
	}

	/**
	 * JDKの文字セット charset から変換テーブルを作る。toUcs なら charset のコード→Unicode、
	 * でなければ Unicode→charset のコード(2バイトは上位<<8|下位)。0 は変換なし。
	 * 各行は最初と最後の変換できる下位バイトの間だけを持ち、表は TABLE_NUM ずつの
	 * parts に分けて入る。parts に入りきらない分は変換なしのまま。
	 */
	static Out_idx[] build(String charset, boolean toUcs, int[]... parts) {
		Out_tab tab = new Out_tab();
		Charset cs = Charset.forName(charset);
		CharsetDecoder dec = cs.newDecoder();
		CharsetEncoder enc = cs.newEncoder();
		int[] v = new int[256];
		for (int hi = 0; hi < 256; hi++) {
			int st = -1, n = 0;
			for (int lo = 0; lo < 256; lo++) {
				v[lo] = 0;
				try {
					if (toUcs) {
						byte[] b = (hi == 0) ? new byte[] {(byte)lo} : new byte[] {(byte)hi, (byte)lo};
						CharBuffer u = dec.decode(ByteBuffer.wrap(b));
						if (u.length() == 1) v[lo] = u.get(0);
					} else if (!Character.isSurrogate((char)((hi << 8) | lo))) {
						ByteBuffer b = enc.encode(CharBuffer.wrap(new char[] {(char)((hi << 8) | lo)}));
						v[lo] = (b.remaining() == 1) ? (b.get(0) & 0xff) : ((b.get(0) & 0xff) << 8) | (b.get(1) & 0xff);
					}
				} catch (CharacterCodingException e) {
				}
				if (v[lo] != 0) {
					if (st < 0) st = lo;
					n = lo - st + 1;
				}
			}
			if (n == 0) continue;
			Out_idx idx = tab.ot_idx[hi];
			idx.oi_st = (n == 256) ? 0xff : st;
			idx.oi_n = (n == 256) ? 0xff : n;
			idx.oi_ofs = tab.ot_n;
			System.arraycopy(v, st, tab.ot_tab, tab.ot_n, n);
			tab.ot_n += n;
		}
		for (int i = 0; i < tab.ot_n && i < parts.length * TABLE_NUM; i++) {
			parts[i / TABLE_NUM][i % TABLE_NUM] = tab.ot_tab[i];
		}
		return tab.ot_idx;
	}
}

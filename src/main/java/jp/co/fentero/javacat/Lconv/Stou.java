package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Stou
 *<li>機能：SJIS→Unicode変換(MS932)
 */
public class Stou {
	private static final Out_idx[] idx = Out_tab.build("MS932", true, Stable.stou_tab);
	private Ccc ccc;

	public Stou(Ccc ccc) {
		this.ccc = ccc;
	}

	public int conv(int c) {
		return ccc.stou_conv(c, idx, 0x25a0);
	}
}

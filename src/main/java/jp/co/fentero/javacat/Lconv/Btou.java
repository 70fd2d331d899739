package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Btou
 *<li>機能：Big5→Unicode変換
 */
public class Btou {
	private static final Out_idx[] idx = Out_tab.build("Big5", true, Bt.btou_tab, Bt2.btou_tab, Bt3.btou_tab, Bt4.btou_tab);
	private Ccc ccc;

	public Btou(Ccc ccc) {
		this.ccc = ccc;
	}

	public int conv(int c) {
		return ccc.btou_conv(c, idx, 0x25a0);
	}
}

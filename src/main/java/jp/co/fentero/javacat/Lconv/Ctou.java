package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ctou
 *<li>機能：GB2312(EUC-CN)→Unicode変換
 */
public class Ctou {
	private static final Out_idx[] idx = Out_tab.build("GB2312", true, Ct.ctou_tab, Ct2.ctou_tab);
	private Ccc ccc;

	public Ctou(Ccc ccc) {
		this.ccc = ccc;
	}

	public int conv(int c) {
		return ccc.ctou_conv(c, idx, 0x25a0);
	}
}

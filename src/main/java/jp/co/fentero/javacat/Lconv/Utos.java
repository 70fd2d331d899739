package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Utos
 *<li>機能：Unicode→SJIS変換(MS932)
 */
public class Utos {
	private static final Out_idx[] idx = Out_tab.build("MS932", false, Ut.utos_tab, Ut2.utos_tab, Ut3.utos_tab, Ut4.utos_tab, Ut5.utos_tab);
	private Ccc ccc;

	public Utos(Ccc ccc) {
		this.ccc = ccc;
	}

	public int conv(int c) {
		return ccc.utos_conv(c, idx, 0x81a1);
	}
}

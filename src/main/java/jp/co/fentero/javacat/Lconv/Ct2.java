package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ct2
 *<li>機能：GB2312→Unicode変換テーブル(5000-9999)
 */
public class Ct2 {
	public static final int[] ctou_tab = new int[5000];
}

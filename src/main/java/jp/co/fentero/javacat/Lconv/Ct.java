package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ct
 *<li>機能：GB2312→Unicode変換テーブル(0-4999)
 */
public class Ct {
	public static final int[] ctou_tab = new int[5000];
}

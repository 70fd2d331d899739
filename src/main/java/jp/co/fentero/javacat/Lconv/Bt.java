package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Bt
 *<li>機能：Big5→Unicode変換テーブル(0-4999)
 */
public class Bt {
	public static final int[] btou_tab = new int[5000];
}

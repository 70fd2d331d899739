package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Bt3
 *<li>機能：Big5→Unicode変換テーブル(10000-14999)
 */
public class Bt3 {
	public static final int[] btou_tab = new int[5000];
}

package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Bt2
 *<li>機能：Big5→Unicode変換テーブル(5000-9999)
 */
public class Bt2 {
	public static final int[] btou_tab = new int[5000];
}

package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Bt4
 *<li>機能：Big5→Unicode変換テーブル(15000-19999)
 */
public class Bt4 {
	public static final int[] btou_tab = new int[5000];
}

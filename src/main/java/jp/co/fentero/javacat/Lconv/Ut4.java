package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ut4
 *<li>機能：Unicode→SJIS変換テーブル(15000-19999)
 */
public class Ut4 {
	public static final int[] utos_tab = new int[5000];
}

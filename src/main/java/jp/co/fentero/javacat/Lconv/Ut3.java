package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ut3
 *<li>機能：Unicode→SJIS変換テーブル(10000-14999)
 */
public class Ut3 {
	public static final int[] utos_tab = new int[5000];
}

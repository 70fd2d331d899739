package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ut
 *<li>機能：Unicode→SJIS変換テーブル(0-4999)
 */
public class Ut {
	public static final int[] utos_tab = new int[5000];
}

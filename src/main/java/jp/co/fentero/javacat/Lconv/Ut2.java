package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ut2
 *<li>機能：Unicode→SJIS変換テーブル(5000-9999)
 */
public class Ut2 {
	public static final int[] utos_tab = new int[5000];
}

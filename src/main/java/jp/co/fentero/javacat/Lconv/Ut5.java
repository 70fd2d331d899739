package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ut5
 *<li>機能：Unicode→SJIS変換テーブル(20000-24999)
 */
public class Ut5 {
	public static final int[] utos_tab = new int[5000];
}

/*
 * Reads a flat conversion-table index from Ct below 5000 or from Ct2 below 10000; larger indexes
 * return 0.
 */
package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Ctable
 *<li>機能：文字コード変換用テーブルarrayを選択する
 */
public class Ctable {
	private static final int TABLE_NUM = 5000;
	
	public static int getval(int code){
		int result = 0;
		if (code<TABLE_NUM) {
			result = Ct.ctou_tab[code];
		}
		else if (code<(TABLE_NUM*2)) {
			result =  Ct2.ctou_tab[code-TABLE_NUM];
		}
		return result;
	}
	
}

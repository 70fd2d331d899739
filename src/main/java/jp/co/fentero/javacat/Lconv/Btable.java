package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Btable
 *<li>機能：文字コード変換用テーブルarrayを選択する
 */
public class Btable {
	/**
	 * Each backing array holds 5000 entries, so a combined index splits into an array number and
	 * an offset. For example, 7200 reads entry 2200 of Bt2.
	 */
	private static final int TABLE_NUM = 5000;
	
	public static int getval(int code){
		int result = 0;
		if (code<TABLE_NUM) {
			result = Bt.btou_tab[code];
		}
		else if (code<(TABLE_NUM*2)) {
			result =  Bt2.btou_tab[code-TABLE_NUM];
		}
		else if (code<(TABLE_NUM*3)) {
			result =  Bt3.btou_tab[code-(TABLE_NUM*2)];
		}
		else if (code<(TABLE_NUM*4)) {
			result =  Bt4.btou_tab[code-(TABLE_NUM*3)];
		}
		// An index of 20000 or more returns 0, which callers read as "no mapping".
		return result;
	}
	
}

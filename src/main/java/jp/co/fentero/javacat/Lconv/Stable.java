package jp.co.fentero.javacat.Lconv;

/**
 *<li>名称：Stable
 *<li>機能：SJIS→Unicode変換テーブル(5000ずつの配列)から値を取り出す
 */
public class Stable {
	private static final int TABLE_NUM = 5000;

	static final int[][] stou_tab = new int[3][TABLE_NUM];

	/**
	 * 範囲外の位置は 0(変換なし)を返す。
	 */
	public static int getval(int code) {
		if (code >= TABLE_NUM * stou_tab.length) return 0;
		return stou_tab[code / TABLE_NUM][code % TABLE_NUM];
	}
}

/*
 * Holds one license record: key and value buffers as long as the whole file, plus the record's
 * three-letter code.
 */
package jp.co.fentero.javacat.Llic;

/**
 * メモリ上にライセンス情報を保持しておくクラス
 */
public class LicTable {
	// 使用フラグ
	protected int ld_enable = 0;

	// テーブルパターン
	protected byte[] ld_table;

	// オブジェクトパターン
	protected byte[] ld_object;

	// チェックサム
	protected int[] ld_sum;

	// コンストラクタ
	// 文字列配列の長さだけメモリを確保する
	public LicTable(int len) {
		ld_table = new byte[len];
		ld_object = new byte[len];
		ld_sum = new int[3];
	}

}

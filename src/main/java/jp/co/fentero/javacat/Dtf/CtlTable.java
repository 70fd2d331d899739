/*
 * Holds one conversion table: its Libconf id, bytes read, usable size and detected code.
 */
package jp.co.fentero.javacat.Dtf;

class CtlTable
{
	// 独自変換表ID(ファイルベース)
	int id;
	// 変換表読込み配列
	byte data[];
	// 配列格納サイズ
	int size;
	// 変換表漢字コード
	int type;

	public CtlTable(int id, byte data[], int size, int type) {
		this.id = id;
		this.data = data;
		this.size = size;
		this.type = type;
	}
}

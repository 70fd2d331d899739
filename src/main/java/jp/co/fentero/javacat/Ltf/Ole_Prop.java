package jp.co.fentero.javacat.Ltf;

/**
 * <PRE>
 *<B>プロパティ</B> <BR>概 説：
 *</PRE>
 */

class Ole_Prop {

	/** property position	op_pos */
	int 	op_pos;

	/** property length	op_len */
	int 	op_len;

	/** プロパティ用記憶領域	op_buf */
	byte[]  op_buf;



	/**
	 * コンストラクタ
	 *
	 * <PRE>
	 * </PRE>
	 */
	public Ole_Prop(int pos, int l) {
		op_pos = pos;					// property position	位置
		op_len = l;						// property length  	サイズ
		// The buffer is always 200 bytes, whatever l is; op_len is not checked against it.
		op_buf = new byte[200];	// プロパティ用記憶領域	文字列 ラベル名等を記憶 Label name etc. Storing string
	}
}

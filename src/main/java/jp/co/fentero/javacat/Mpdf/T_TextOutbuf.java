package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

// テキスト出力用バッファ
public class T_TextOutbuf implements InterMpdf{
	
	private static String className = "T_TextOutbuf";

	//---------------------------------------------------------------
	// メンバー 
	//---------------------------------------------------------------
	public int buf[];		/* The main thing.  Only up to buf_pos used */
	/**
	 * After txtbufferInit, buf_pos plus buf_left equals 1024: buf_pos counts used slots and
	 * buf_left counts free ones. data_size counts values already moved into data.
	 */
	public int buf_pos;		
	public int buf_left;
	public int data[];	/* Other data that has been transfered  */
	public int data_size;
	
	//===============================================================
	// コンストラクタ、デストラクタ関連
	//===============================================================
	/** コンストラクタ */
	public T_TextOutbuf()
	{
		// ここでは何もしない
	}

	//===============================================================
	// その他
	//===============================================================
	
	/** デバッグ用（出力なし） */
	public void print()
	{
	}
}

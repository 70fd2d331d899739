/*
 * Holds a two-dimensional point as public float coordinates x and y, both set to zero by the
 * constructor. print has an empty body, so calling it has no effect and writes nothing.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_Point implements InterMpdf{
	private static String className = "T_Point";

	//---------------------------------------------------------------
	// メンバー
	//---------------------------------------------------------------
	public float x;		
	public float y;		

	//===============================================================
	// コンストラクタ、デストラクタ関連
	//===============================================================

	/** コンストラクタ */
	public T_Point(){
		this.x = 0;
		this.y = 0;
	}

	//===============================================================
	// その他
	//===============================================================

	/** デバッグ用（出力なし） */
	public void print(){
	}


}

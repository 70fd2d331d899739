/*
 * Groups text-state values as public fields: character and word spacing, scale, leading, font size
 * and rise, plus a font handler and a matrix. The constructor sets every number to zero and both
 * references to null. print delegates to the matrix only when one has been set, so it is safe to
 * call before ctmatrix is assigned.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

// 文字列テキスト処理に関するステータス
public class T_Textstate implements InterMpdf{

	private static String className = "T_Textstate";

	public float charspace;	/* Character spacing                      */
	public float wordspace;	/* Word spacing value                     */
	public float scale;		/* Scaling factor                         */
	public float leading;	/* Leading value                          */
	public float fontsize;	/* Font size                              */
	public float rise;		/* Text rise value                        */
	public T_FontHandler fhp;	// フォントハンドラ

	public T_Matrix ctmatrix; 	// matrix

	public T_Textstate(){
		charspace = 0;
		wordspace = 0;
		scale = 0;
		leading = 0;
		fontsize = 0;
		rise =0;
		fhp = null;
		ctmatrix = null;
	}
	
	//===============================================================
	// その他
	//===============================================================
	
	/** デバッグのために行列の内容を表示する */
	public void print()
	{
		if (ctmatrix != null) { ctmatrix.print();}
	}
}

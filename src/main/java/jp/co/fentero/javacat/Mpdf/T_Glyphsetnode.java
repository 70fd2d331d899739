/*
 * A glyph-run record with a start offset, a length, four points, and prev and next indices that
 * start at -1.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_Glyphsetnode implements InterMpdf {

	private static String className = "T_Glyphsetnode";

	public int startpos = 0;
	public int length = 0;
	public T_Point pos = null;
	public T_Point dyu = null;
	public T_Point dyl = null;
	public T_Point width = null;
	public int prev = -1;
	public int next = -1;

	public T_Glyphsetnode() {
		pos = new T_Point();
		dyu = new T_Point();
		dyl = new T_Point();
		width = new T_Point();

	}

	/**
	 * Copies 12 ints in field order and returns 0. A shorter or null array returns -1 but keeps
	 * the fields already written: for example, 5 values set startpos through dyu.x.
	 */
	public int setAll(int[] values) {
		try {
			startpos = values[0];
			length = values[1];
			pos.x = values[2];
			pos.y = values[3];
			dyu.x = values[4];
			dyu.y = values[5];
			dyl.x = values[6];
			dyl.y = values[7];
			width.x = values[8];
			width.y = values[9];
			prev = values[10];
			next = values[11];
		} catch (Exception ae) {
			return -1;
		}

		return 0;
	}

	public void print() {
		if (pos != null)
			pos.print();
		if (dyu != null)
			dyu.print();
		if (dyl != null)
			dyl.print();
		if (width != null)
			width.print();
	}

}

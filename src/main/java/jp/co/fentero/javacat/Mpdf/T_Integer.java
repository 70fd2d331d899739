/*
 * Mutable public int holder, 0 by default or set at construction.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_Integer implements InterMpdf {
	public int num=0;
	
	public T_Integer() {}

	public T_Integer(int num) {
		this.num=num;
	}
}

/*
 * Mutable state for text output: the current text state with a 30-slot stack indexed by
 * tstate_stackpos, text and text-line matrices, a glyph set list, an output buffer, font handlers,
 * a mode and a request object. The constructor creates the state, matrices, list and buffer,
 * leaving fhl and cap null; print dumps whichever of those five are present.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_OutputState implements InterMpdf {
	private static String className = "T_OutputState";
	public T_Textstate tstate = null;
	public T_Textstate[] tstate_stack = new T_Textstate[30];
	public int tstate_stackpos = 0;
	public T_Matrix textmatrix = null;
	public T_Matrix textlinematrix = null;
	public T_Glyphsetlist gslist = null;
	public T_TextOutbuf tobuf = null;
	public T_FontHandler[] fhl = null;
	public int mode = 0; // output mode
	public Mp cap = null; // cat request

	public T_OutputState() {
		tstate = new T_Textstate();
		// matrix
		textmatrix = new T_Matrix();
		textlinematrix = new T_Matrix();
		// sets
		gslist = new T_Glyphsetlist();
		// for output
		tobuf = new T_TextOutbuf();
	}

	public void print() {
		if (tstate != null)
			tstate.print();
		if (textmatrix != null)
			textmatrix.print();
		if (textlinematrix != null)
			textlinematrix.print();
		if (gslist != null)
			gslist.print();
		if (tobuf != null)
			tobuf.print();
	}
}

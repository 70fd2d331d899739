/*
 * Callback interface whose conv method takes bytes and a text output buffer.
 */
package jp.co.fentero.javacat.Mpdf;

public interface FontHandler_FunctionPoint 
{
	public int  conv(T_FontHandler dummy,
			byte[] before,
			int beforeStart,
			int beforeMcRest,
			T_TextOutbuf afterOutbuf,
			int[] beforeDamage);
}

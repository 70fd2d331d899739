/*
 * Same shape as T_FontGlyphWidths: an array w, its count and dw, starting empty.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_GlyphWidths implements InterMpdf{
    public int[] w=null;
    public int w_count=0;
    public int dw=0;
    
    public T_GlyphWidths(){
    }
}

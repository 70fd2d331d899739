/*
 * Public holder of a width array w, its count and dw, all initially empty or zero.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_FontGlyphWidths {
    public int[] w=null;
    public int w_count=0;
    public int dw=0;


    public T_FontGlyphWidths(){
    }
}

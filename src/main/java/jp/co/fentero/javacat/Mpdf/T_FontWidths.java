/*
 * Public record of a font name, an alternate name, widths with a separately kept count, and a
 * bounding box.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_FontWidths {
    public String name = null;    /** フォント名 */
    public String altname = null; /** 別名 */
    public int[] widths = null;     /** ドットオフセット */
    public int widths_count = 0;         /** widthsの数 */
    public float[] bbox = null;           /** フォント枠 */

       
    public T_FontWidths(){
    } 

}

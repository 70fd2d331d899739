/*
 * Describes one font: its name, font object, type, CMap, ToUnicode map, glyph widths and a
 * four-value bounding box, plus a pluggable conversion routine. convert hands the handler itself
 * and the byte range to that routine. A handler therefore has to receive setConvert before any
 * convert call.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_FontHandler {
    protected byte[] name;
    private T_Object obj;
    protected int type;
    protected T_CMap cmap; 	  /* Font Dict CMap */
    protected T_ToUnicode tuc; /* Font Dict ToUnicode */
    protected T_GlyphWidths widths;
    protected float[] bbox=new float[4];
    
    private  FontHandler_FunctionPoint fhfp=null;  // 変換用関数へのポインタ
    private boolean isSet;                         //変換用関数が設定されたかどうか
    
    protected T_FontHandler() {
    	 name = null;this.obj = null;type=0;cmap=null;tuc=null;
    	 fhfp=null;
    	 isSet=false;
    }
    
    public int convert(byte[] str, int start,int end, T_TextOutbuf buf,int[] Counter) {
    	// With no routine set this throws NullPointerException, so check isSetConvert first.
    	return fhfp.conv(this, str,start ,end,buf,Counter);
    }
    public void setConvert(FontHandler_FunctionPoint f){
    	// A null routine is ignored, so once a routine is set the handler cannot return to the
    	// unset state.
    	if(f!=null){
            fhfp=f;
            isSet=true;
    	}
    }
    boolean isSetConvert(){
    	return isSet;
    }
    
	  protected byte[] getName() {
		return name; 
		}

	  protected int getType() {return type; }

	  protected void setType(int i) {type=i; }

	  protected T_CMap getCMap() {  return cmap;}

	  protected T_ToUnicode getToUnicode() {    return tuc; }

	  protected T_Object getObject() {  return obj; }

	  protected void setName(byte[] str) {  name=str;}

	  protected void setObject(T_Object o) { obj=o; }

	  protected void setCMap(T_CMap c) {  cmap=c; }

	  protected void setToUnicode(T_ToUnicode t) {   tuc=t; }
}

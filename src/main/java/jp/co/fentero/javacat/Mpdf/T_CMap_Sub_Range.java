/*
 * Node holding a type string, a cid and a reference to another node, which starts as null.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_CMap_Sub_Range {

	String  type=new String();
	int cid;
	T_CMap_Sub_Range range;
	
	public T_CMap_Sub_Range(){
		range = null;
	}
	
	public T_CMap_Sub_Range CMap_Sub_Range_New(){
		return new T_CMap_Sub_Range();
	}
	public T_CMap_Sub_Range Clone(T_CMap_Sub_Range t){
		return new T_CMap_Sub_Range();
	}
	
	public int Delete(T_CMap_Sub_Range t){
		int ret=0;
		
		return ret;
	}
}

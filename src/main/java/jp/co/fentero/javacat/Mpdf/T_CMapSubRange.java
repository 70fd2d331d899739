/*
 * A table of 256 slots, one per byte value, where each slot holds a cid, a type and an optional
 * child table for the next byte.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_CMapSubRange implements InterMpdf{
	int[] cid;
	int[] type;
	T_CMapSubRange[] next;
	
	public T_CMapSubRange(){
		cid=new int[256];
		type=new int[256];
		next=new T_CMapSubRange[256];
		for(int i=0;i<256;i++){
			cid[i]=0;
			type[i]=0;
		}
	}
	
	protected int getCID(int pos){
		return cid[pos];
	}
	
	protected int getType(int pos){
		return type[pos];
	}
	
	protected void setCID(int pos,int CID){
		cid[pos]=CID;
	}
	
	protected void setType(int pos,int Type){
		type[pos]=Type;
	}
	
	
	/**
	 * Overwrites any child already at pos with an empty table.
	 */
	protected void addSubRange(int pos){
		next[pos]=new T_CMapSubRange();
	}
							

}

/*
 * Holds one CMap's identity (name, registry, ordering and supplement as raw bytes, plus an int
 * from_name) together with its root T_CMapSubRange lookup table. The accessors read and replace
 * these fields directly and never copy, so a caller that changes a returned array changes the map
 * itself. Both constructors leave range pointing at an empty table, because the field initializer
 * runs before either constructor body.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_CMap implements Cloneable{
	
    byte[] name;
    byte[] registry;
    byte[] ordering;
    byte[] supplement;
    int from_name;
    T_CMapSubRange range = new T_CMapSubRange();
    	
    /**
     * The field initializer has already built a table, and this replaces it with another empty
     * one, so a new map always starts with an empty 256-slot root.
     */
    public T_CMap() {
    	range = new T_CMapSubRange();
    }
    
    
    public T_CMap(byte[] name, byte[] registry,byte[] ordering, byte[] supplement, int from_name){
    	this.name=name;
    	this.registry=registry;
    	this.ordering=ordering;
    	this.supplement=supplement;
    	this.from_name=from_name;
    }
    
    
    protected void initArray(){
    	
    }
    
    protected byte[] getName(){
    	return this.name;
    }
    protected byte[] getRegistry(){
    	return this.registry;
    }
    protected byte[] getOrdering(){
    	return this.ordering;
    }
    protected byte[] getSupplement(){
    	return this.supplement;
    }
    protected int getFromName(){
    	return this.from_name;
    }
    protected T_CMapSubRange getRange(){
    	return this.range;
    }
    
    protected void setName(byte[] name){
    	this.name=name;
    }
    protected void setRegistry(byte[] registry){
    	this.registry=registry;
    }
    protected void setOrdering(byte[] ordering){
    	this.ordering=ordering;
    }
    protected void setSupplement(byte[] supplement){
    	this.supplement=supplement;
    }
    protected void setFromName(int fromname){
    	this.from_name=fromname;
    }
    protected void setRange(T_CMapSubRange range){
    	this.range=range;
    }
    
    protected void addSubRange(int[] usedarray,T_CMapSubRange[] newRange,int start_index){
    	return;
    }
}

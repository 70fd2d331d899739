/*
 * Matrix of six floats, n11 through n32, that can be filled from ints, copied from another matrix
 * or formatted as text.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_Matrix implements InterMpdf{

	private static String className = "T_Matrix";
    public float n11=0;
    public float n12=0;
    public float n21=0;
    public float n22=0;
    public float n31=0;
    public float n32=0;
    
    public T_Matrix(){}
    
	/**
	 * Takes values in the order n11, n12, n21, n22, n31, n32. A short array returns -1 after
	 * filling only part of the matrix.
	 */
	public int setAll(int[] values) {
		try {
			n11 = values[0];
			n12 = values[1];
			n21 = values[2];
			n22 = values[3];
			n31 = values[4];
			n32 = values[5];
		} catch (Exception ae) {
			return -1;
		}
		return 0;
	}
    
    public void assignValues(T_Matrix old){
    	n11=old.n11;
        n12=old.n12;
        n21=old.n21;
        n22=old.n22;
        n31=old.n31;
        n32=old.n32;
    }
    
    /**
     * For the values 1,0,0,1,0,0 this yields "[ 1.0, 0.0, 0.0, 1.0, 0.0, 0.0 ]".
     */
    public String toString(){
    	StringBuffer strb=new StringBuffer();
    	strb.append("[ ").append(n11).append(", ").append(n12).append(", ").
    	append(n21).append(", ").append(n22).append(", ").append(n31).append(", ").append(n32).append(" ]");
    	
    	return strb.toString();
    }

	public void print() {
	}
}

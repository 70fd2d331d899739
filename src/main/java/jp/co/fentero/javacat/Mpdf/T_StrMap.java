/*
 * Pairs an integer code with an array of Unicode code units and a count of how many are used. Each
 * constructor ends in the value-based deepCopy, which copies any given array into a new one, so
 * the map never shares its array with the caller.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_StrMap {
	protected int code;
	// Number of UChars in mapping 
	protected int length;
	// Array of UChars (Unicode code units). 
	protected int[] mapping;

	// ---------------------------------------------------------------
	// コンストラクタ
	// ---------------------------------------------------------------
	public T_StrMap(){
		deepCopy(0,0,null,this);
	}
	/** コンストラクタ */
	public T_StrMap(int code,int l,int mapping[]){
		deepCopy(code,l,mapping,this);
	}
	/** コピーコンストラクタ */
	protected T_StrMap(T_StrMap source)
	{
		deepCopy(source,this);
	}
	// ---------------------------------------------------------------
	// protected メソッド
	// ---------------------------------------------------------------
	/** ディープコピー source-->dest */
	protected static void deepCopy(T_StrMap source,T_StrMap dest)
	{
		if(dest == null)
			return;
		// A null source resets dest to code 0, length 0 and a new 16-element array instead of
		// leaving dest as it was.
		if(source != null)
			deepCopy(source.code,source.length,source.mapping,dest);
		else
			deepCopy(0,0,null,dest);
	}
	/** 値からのディープコピー code,l,mapping-->dest */
	protected static void deepCopy(int code,int l,int mapping[],T_StrMap dest)
	{
		if(dest == null)
			return;
		dest.code = code;
		dest.length = l;
		if(mapping != null) { 
			dest.mapping = new int[mapping.length];
			System.arraycopy(mapping,0,dest.mapping,0,mapping.length);
		}else
			dest.mapping = new int[16];
	}
}

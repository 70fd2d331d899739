/*
 * Holds a table from character codes to Unicode: a direct int map, a first-byte lookup array and
 * an array of T_StrMap entries for multibyte codes. The constructors go through deepCopy, which
 * copies the strings and arrays and builds a new T_StrMap for each entry, so a filled-in instance
 * shares no arrays with its source. print walks the arrays but writes nothing.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class T_ToUnicode implements InterMpdf{

	// ---------------------------------------------------------------
	// メンバー
	// ---------------------------------------------------------------
	//Name as given in file e.g. Adobe-Japan-1-4 
	protected String name;
	//Collection name e.g. Adobe-Korea-1-2
	protected String collection_name;
	// If this is from a name definition 
	protected int from_name;
	// Direct map bytes to unicode. 
	protected int map[];
	// length of map array. 
	protected int map_size; 
	// Map of first byte (what codes that start multibyte values are used)  
	protected byte str_map_lookup[];
	// Multibyte codes to values. 
	protected T_StrMap str_map[];
	// lenth of str_map array. 
	protected int str_map_size;
	// Maximum number of unicode values in any mapping 
	protected int str_map_len;
	private static String className = "T_ToUnicode";

	protected static void deepCopy(T_ToUnicode source,T_ToUnicode dest)
	{
		if(dest == null)
			return;
		// A null source leaves dest unchanged. Copying from null therefore yields Java default
		// values, not the empty strings and 128-byte lookup set by the no-argument constructor.
		if(source != null)
			deepCopy(source.name,source.collection_name,source.from_name,source.map,source.map_size,
					source.str_map_lookup,source.str_map,source.str_map_size,source.str_map_len,dest);
	}
	protected static void deepCopy(String name,String collection_name,int from_name,
								int[] map,int map_size,byte[] str_map_lookup,T_StrMap[] str_map,
								int str_map_size,int str_map_len,T_ToUnicode dest)
	{
		// Null names become empty strings, so name and collection_name are never null after this
		// method.
		if(name != null)
			dest.name = new String(name);
		else
			dest.name = new String();
		if(collection_name != null)
			dest.collection_name = new String(collection_name);
		else
			dest.collection_name = new String();
		dest.from_name = from_name;
		if (map != null) {
			dest.map = new int [map.length];
			System.arraycopy(map, 0, dest.map, 0, map.length);
		} else
			dest.map = null;
		dest.map_size = map_size;
		if(str_map_lookup != null) {
			dest.str_map_lookup = new byte [str_map_lookup.length];
			System.arraycopy(str_map_lookup, 0, dest.str_map_lookup, 0, str_map_lookup.length);
		} else
			dest.str_map_lookup = new byte[128];
		if(str_map != null){
			dest.str_map = new T_StrMap[str_map.length];
			// Each entry goes through the T_StrMap copy constructor, which turns a null entry into
			// code 0 and length 0 with a 16-element array.
			for(int i=0;i<str_map.length;i++)
				dest.str_map[i] = new T_StrMap(str_map[i]);
		}
		else
			dest.str_map = null;
		// The sizes are stored as given and are not compared with the lengths of the copied
		// arrays.
		dest.str_map_size = str_map_size;
		dest.str_map_len = str_map_len;
	}
	// ===============================================================
	// コンストラクタ,デストラクタ関連
	// ===============================================================
	/** コンストラクタ */
	protected T_ToUnicode()
	{
		deepCopy(null,null,0,null,0,null,null,0,0,this);
	}
	
	/** コピーコンストラクタ */
	protected T_ToUnicode(T_ToUnicode source)
	{
		deepCopy(source,this);
	}
	/** コンストラクタ */
	protected T_ToUnicode(String name,String collection_name,int from_name,
					   int cid_map[],int map_size,byte str_map_lookup[],
					   byte num_str_map,byte longest_from,T_StrMap[] str_map)
	{
		// The byte arguments num_str_map and longest_from widen to int and become str_map_size and
		// str_map_len, so a byte above 127 arrives as a negative number.
		deepCopy(name,collection_name,from_name,cid_map,map_size,str_map_lookup,str_map,num_str_map,longest_from,this);
	}
	//===============================================================
	// その他
	//===============================================================
	
	/** デバッグ用に格納内容を走査する（出力なし） */
	public void print()
	{
		// The loops have empty bodies, so print produces no output.
		if (map != null) {int maxNum = map.length; for (int i = 0;i < maxNum; i++){}}

		if (str_map_lookup != null) {int maxNum = str_map_lookup.length; for (int i = 0;i < maxNum; i++){}}

		if (str_map != null) {
			int maxNum = str_map.length;
			for (int i = 0;i < maxNum; i++){
				if (str_map[i].mapping != null){ 
					int maxNum2 = str_map[i].mapping.length;
					for (int j = 0;j < maxNum2; j++) {}
				}
			}
		}
	}
}

/*
 * Holds the state of one PDF being read: the input stream, the header version, the cross-reference
 * offset and table, the root, encrypt, info and ID objects, the key and filter settings, the CMap
 * and ToUnicode caches, and an error count. Most members are plain getters and setters that store
 * arrays as given. The delete_ methods each reset a single field to null or 0 and touch nothing
 * else. Only set_references, get_references_size and the single-byte set_enc_key keep two fields
 * in step.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class T_File implements InterMpdf{
    
	T_Stream str;                  //* 入力ストリーム
	byte[] version;              //* PDFのバージョン
	int xref_offset;         //* Cross-Referenceテーブルがあるバイトオフセット
	T_ReferenceList[] references;  //* Cross-Referenceテーブル
	int references_size;     //* referencesのtableサイズ
	int size;                //* PDF SizeエントリのSize値
	T_Object root;                 //* カタログ辞書への参照
	T_Object encrypt;              //* 暗号化辞書への参照
	T_Object info;                 //* 文書情報辞書への参照
	T_Object ID;                   //* 元の文書ID

	int encrypted;           //* 暗号化してるか0/1
	byte[] enc_key;                //* 暗号鍵
	int enc_key_pos;         //* 暗号鍵のidxポインタ
	int enc_key_length;      //* 暗号鍵のlengthバイト数
	int enc_version;         //* EncryptionのV値
	int enc_filter_count;           //* FILTER件数, length, types, names の個数
	int[] enc_filter_types;       //* フィルタ種別
	int[] enc_filter_lengths;  //* フィルタ暗号鍵長
	String[] enc_filter_names;        //* フィルタ名
	int enc_string_filter;          //* String暗号フィルタ
	int enc_default_stream;         //* ストリーム暗号フィルタ
	int enc_default_embedded;       //* EmbeddedFile暗号フィルタ

	byte[] cmap_dir;                   //* CMapを読み込むディレクトリ
	T_CMap[] cmap_list;                //* CMap構造体の配列
	int cmap_list_pos;               //* cmap_listの保存位置
	int cmap_list_size;              //* cmap_listのtableサイズ
	int cmap_list_count;             //* cmap_listのtable使用数
	T_ToUnicode[] tuc_list;            //* T_ToUnicode構造体の配列
	int tuc_list_pos;                //* tuc_listの保存位置
	int tuc_list_size;               //* tuc_listのtableサイズ
	int tuc_list_count;              //* tuc_listのtable使用数

	int pdf_error_number;            //* PDF読み込みで出たエラーの数を保存

	int sec_prop;                    //* オブジェクト間cyclic参照反復制限
	int output_mode;                 //* 妥当性検証文字列出力フラグ
	
	private String className="T_File";

	public void Print(){}

	
	/**
	 * Preallocates a 10-byte version, a 32-byte key, a 16-byte cmap_dir and 16 CMaps. tuc_list and
	 * references stay null, and the cmap and tuc counters stay 0 until callers set them.
	 */
	public T_File(){
	    version=new byte[10];

		/*暗号化関係*/
		enc_key=new byte[32];
		
		/*toUnicode関係*/
		cmap_dir=new byte[16];
	    // Each slot gets its own empty T_CMap, so indexed reads return an object until a slot is
	    // overwritten.
	    cmap_list=new T_CMap[16];
	    for(int i=0;i<16;i++){
	    	cmap_list[i]=new T_CMap();
	    }
	}

	/*str*/
	protected void set_str(T_Stream s)
	{
		str = s;
	}

	protected T_Stream get_str()
	{
		return str;
	}
	
	/*version*/
	protected void set_version(byte a,int pos)
	{
		// pos must fit the current array, which is 10 bytes after construction. After
		// delete_version this throws NullPointerException.
		version[pos] = a;
	}
	
	protected void set_version(byte[] a)
	{
		version = a;
	}

	protected void set_version(String a)
	{
		// The array is replaced by the result of Clib.String2Bytes, so its length follows the
		// string rather than the preallocated 10.
		version = Clib.String2Bytes(a);
	}

	protected byte[] get_version()
	{
		return version;
	}

	/*xref_offset*/
	protected void set_xref_offset(int a)
	{
		xref_offset = a;
	}
	protected int get_xref_offset()
	{
		return xref_offset;
	}

	/*references*/
	protected void set_references(T_ReferenceList[] a){
		// Keeps references_size equal to the array length, or 0 for a null array.
		if (a != null) {
			references = a;
			references_size = references.length;
		} else {
			references = null;
			references_size = 0;
		}
	}
	
	protected void set_references(T_ReferenceList a,int pos){
		// Overwrites one slot in place. The table size is unchanged, and pos must be below it.
		references[pos] = a;
	}
	
	protected  T_ReferenceList[] get_references()
	{
		return references;
	}
	
	protected  T_ReferenceList get_reference(int pos)
	{
		return references[pos];
	}

	/*references_size*/
	protected  void set_references_size(int a)
	{
		references_size = a;
	}
	
	protected  int get_references_size()
	{
		// A null table reports 0 even when references_size was left nonzero, for example after
		// delete_references, which clears only the array.
		if(references == null) return 0;
		return references_size;
	}

	/*size*/
	protected  void set_size(int a)
	{
		size = a;
	}
	
	protected  int get_size()
	{
		return size;
	}

	/*root*/
	protected  void set_root(T_Object o)
	{
		root = o;
	}
	
	protected  T_Object get_root()
	{
		return root;
	}

	/*encrypt*/
	protected  void set_encrypt(T_Object o)
	{
		encrypt = o;
	}
	
	protected  T_Object get_encrypt()
	{
		return encrypt;
	}

	/*info*/
	protected  void set_info(T_Object o)
	{
		info = o;
	}
	
	protected  T_Object get_info()
	{
		return info;
	}

	/*ID*/
	protected  void set_ID(T_Object o)
	{
		ID = o;
	}
	
	protected  T_Object get_ID()
	{
		return ID;
	}

	/*encrypted*/
	protected  void set_encrypted(int s)
	{
		encrypted = s;
	}
	
	protected  int get_encrypted()
	{
		return encrypted;
	}


	/*enc_key*/
	protected  void set_enc_key(byte[] data){
		// Does not update enc_key_length, so one of the set_enc_key_length methods has to be
		// called after replacing the key.
		enc_key = data;
	}
	
	protected  void set_enc_key(byte data,int pos)
	{
		enc_key[pos] = data;
		// After a single-byte write the length becomes the full array length, not pos+1: with the
		// 32-byte constructor array, setting byte 0 gives an enc_key_length of 32.
		set_enc_key_length();
	}
	
	protected  byte[] get_enc_key()
	{
		return enc_key;
	}
	
	protected  byte get_enc_key(int pos)
	{
		return enc_key[pos];
	}

	/*enc_key_pos*/
	protected  void set_enc_key_pos(int pos)
	{
		enc_key_pos = pos;
	}
	
	protected  int get_enc_key_pos()
	{
		return enc_key_pos;
	}

	/*enc_key_length*/
	protected  void set_enc_key_length(int i){
		enc_key_length=i;
	}
	protected  void set_enc_key_length()
	{
		enc_key_length = enc_key.length;
	}
	
	protected  int get_enc_key_length()
	{
		return enc_key_length;
	}

	/*cmap_dir*/
	protected  void set_cmap_dir(byte[] path)
	{
		cmap_dir = path;
	}
	
	protected  byte[] get_cmap_dir()
	{
		return cmap_dir;
	}

	/*cmap_list*/
	protected  void set_cmap_list(T_CMap[] list)
	{
		cmap_list = list;
	}
	
	protected  void set_cmap_list(T_CMap list,int pos)
	{
		// pos must lie within the current cmap_list, which has 16 slots after construction. The
		// count and size fields are not adjusted here.
		cmap_list[pos]=list;
	}
	
	protected  T_CMap[] get_cmap_list()
	{
		return cmap_list;
	}
	protected  T_CMap get_cmap_list(int pos)
	{
		return cmap_list[pos];
	}

	/*cmap_list_pos*/
	protected  void set_cmap_list_pos(int i)
	{
		cmap_list_pos = i;
	}
	
	protected  int get_cmap_list_pos()
	{
		return cmap_list_pos;
	}

	/*cmap_list_size*/
	protected  void set_cmap_list_size(int i)
	{
		cmap_list_size = i;
	}
	
	protected  int get_cmap_list_size()
	{
		return cmap_list_size;
	}

	/*cmap_list_count*/
	protected  void set_cmap_list_count(int i)
	{
		cmap_list_count = i;
	}
	
	protected  int get_cmap_list_count()
	{
		return cmap_list_count;
	}

	/*tuc_list*/
	protected  void set_tuc_list(T_ToUnicode[] list)
	{
		tuc_list = list;
	}
	
	protected  void set_tuc_list(T_ToUnicode list, int pos)
	{
		// tuc_list starts as null, so set_tuc_list with an array must come before any slot is
		// written or read.
		tuc_list[pos] = list;
	}
	
	protected  T_ToUnicode[] get_tuc_list()
	{
		return tuc_list;
	}
	protected  T_ToUnicode get_tuc_list(int pos)
	{
		return tuc_list[pos];
	}

	/*tuc_list_pos*/
	protected  void set_tuc_list_pos(int i)
	{
		tuc_list_pos = i;
	}
	
	protected  int get_tuc_list_pos()
	{
		return tuc_list_pos;
	}

	/*tuc_list_size*/
	protected  void set_tuc_list_size(int i)
	{
		tuc_list_size = i;
	}
	
	protected  int get_tuc_list_size()
	{
		return tuc_list_size;
	}

	/*tuc_list_count*/
	protected  void set_tuc_list_count(int i)
	{
		tuc_list_count = i;
	}
	
	protected  int get_tuc_list_count()
	{
		return tuc_list_count;
	}

	/*pdf_error_number*/
	protected  void set_pdf_error_number(int e)
	{
		pdf_error_number = e;
	}
	
	protected  int get_pdf_error_number()
	{
		return pdf_error_number;
	}

	/*delete version*/
	protected  void delete_version()
	{
		version = null;
	}

	/*delete xref_offset*/
	protected  void delete_xref_offset()
	{
		xref_offset = 0;
	}

	/*delete references*/
	protected  void delete_references()
	{
		references=null;
	}

	/*delete references_size*/
	protected  void delete_references_size()
	{
		references_size=0;
	}

	/*delete size*/
	protected  void delete_size()
	{
		size=0;
	}

	/*delete root*/
	protected  void delete_root() 
	{   
		root=null;
	}

	/*delete encrypt*/
	protected  void delete_encrypt()    
	{   
		encrypt=null;
	}

	/*delete info*/
	protected  void delete_info()    
	{   
		info=null;
	}

	/*delete ID*/
	protected  void delete_ID() 
	{   
		ID=null;
	}

	/*delete encrypted*/
	protected  void delete_encrypted()
	{   
		encrypted=0;
	}

	/*delete enc_key*/
	protected  void delete_enc_key()               
	{
		// Once the key is dropped, the single-byte set_enc_key, get_enc_key(int) and the
		// no-argument set_enc_key_length throw until a new array is set.
		enc_key = null;
	}

	/*delete enc_key_length*/
	protected  void delete_enc_key_length() 
	{
		enc_key_length=0;
	}


	/*delete cmap_dir*/
	protected  void delete_cmap_dir()        
	{   
		cmap_dir = null;
	}

	/*delete cmap_list*/
	protected  void delete_cmap_list()         
	{
		// After this, the indexed cmap_list accessors throw until set_cmap_list supplies a new
		// array.
		cmap_list = null;
	}

	/*delete cmap_list_size*/
	protected  void delete_cmap_list_size()   
	{
		cmap_list_size = 0;
	}

	/*delete cmap_list_count*/
	protected  void delete_cmap_list_count() 
	{  
		cmap_list_count = 0;
	}

	/*delete tuc_list*/
	protected  void delete_tuc_list()          
	{
		tuc_list = null;
	}

	/*delete tuc_list_size*/
	protected  void delete_tuc_list_size()    
	{
		tuc_list_size = 0;
	}

	/*delete tuc_list_count*/
	protected  void delete_tuc_list_count()  
	{
		tuc_list_count = 0; 
	}

	/*delete pdf_error_number*/
	protected  void delete_pdf_error_number()
	{
		pdf_error_number = 0;
	}
	
	/*str-setpos*/
	protected  void str_set_pos(int pos)
	{
		// Delegates to the stream's SetPos, so set_str must have supplied a stream first.
		str.SetPos(pos);
	}
	
}

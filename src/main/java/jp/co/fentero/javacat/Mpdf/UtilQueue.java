/*
 * Holds one array at a time out of eight element kinds, tagged by dataNo, and gives whole-array
 * and per-index access to it. Each whole-array setter sets dataNo to its kind, nulls all eight
 * arrays through dataFormat, then stores the given array, so only the most recently set kind is
 * kept. The index getters and setters act only when dataNo matches their kind and checkIndex finds
 * the index below that array's length. Otherwise the getters return null, 0x00 or 0 and the
 * setters do nothing.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterUtil;

/**
 * Fields start at zero and null, so no index access returns stored data until a whole-array setter
 * has chosen a kind.
 */
public class UtilQueue implements InterUtil {
	
	private int head ;
	private int tail ;
	private int size ;
	
	/* 格納データ種別 1:font 2:ob 3:cm 4:str 5:toU 6:ref 7:by 8:it */
	private int dataNo ;
	private int dataLoc ;
	/**
	 * After a whole-array setter, only the array matching dataNo can be non-null, because
	 * dataFormat clears the other seven.
	 */
	private T_FontHandler[]		font 	;
	private T_Object[]			ob		;
	private T_CMap[]			cm		;
	private T_StrMap[]			str		;
	private T_ToUnicode[]		toU		;
	private T_ReferenceList[]	ref		;
	private byte[]				by		;
	private int[]				it		;
	
	/** Constructor
	 * 
	 */
	public UtilQueue(){
		this.head	= 0;
		this.tail	= 0;
		this.size	= 0;
		
		// dataNo 0 matches no case in checkIndex or in the accessors, so every index access
		// returns its default until a kind is set.
		this.dataNo		= 0;
		this.dataLoc	= 0;
		this.font		= null;
		this.ob			= null;
		this.cm			= null;
		this.str		= null;
		this.toU		= null;
		this.ref		= null;
		this.by			= null;
		this.it			= null;
	}
	
	public int getHead() { return this.head; }
	public void setHead(int head) { this.head = head; }
	public int getTail() { return this.tail; }
	public void setTail(int tail) { this.tail = tail; }
	public int getSize() { return this.size; }
	public void setSize(int size) { this.size = size; }
	/**
	 * Changes which kind the index accessors accept, without clearing or setting any array.
	 */
	public void setDataNo(int dataNo) { this.dataNo = dataNo; }
	public int getDataLoc() { return this.dataLoc; }
	public void setDataLoc(int dataLoc) { this.dataLoc = dataLoc; }
	
	/**
	 * T_FontHandler型のオールゲッター
	 */
	public T_FontHandler[] getTFontHandlerAll(){ return this.font; }
	/**
	 * T_FontHandler型のオールセッター
	 */
	public void setTFontHandlerAll(T_FontHandler[] arg){
		// Tags the queue as holding fonts, which turns on the font index accessors and turns off
		// those of every other kind.
		this.dataNo = 1;
		// dataFormat must run before the assignment below, or it would null the array that has
		// just been stored.
		this.dataFormat();
		// The caller's array itself is kept, so a write through either reference is seen through
		// both.
		this.font = arg;
		return ;
	}
	
	/**
	 * T_FontHandler型のインデックスゲッター
	 */
	public  T_FontHandler getTFontHandlerIndex(int index){
		T_FontHandler ret = null;
		
		// Returns null when the queue holds another kind, for example after setTObjectAll has set
		// dataNo to 2.
		if( this.dataNo == 1 ){
			// With a 3-element array, index 2 passes the length check and index 3 fails it, which
			// leaves ret null.
			if( this.checkIndex(index)==true )
				ret = this.font[index];
		}
		return ret;
	}
	
	/**
	 * T_FontHandler型のインデックスセッター
	 */
	public  void setTFontHandlerIndex(T_FontHandler arg, int index){
		// A write is dropped without notice on a kind mismatch or when the index is at or past the
		// length.
		if( this.dataNo == 1 ){
			if( this.checkIndex(index)==true )
				this.font[index] = arg;
		}
		return;
	}
	
	
	/**
	 * T_Object型のオールゲッター
	 */
	public T_Object[] getTObjectAll(){ return this.ob; }
	/**
	 * T_Object型のオールセッター
	 */
	public void setTObjectAll(T_Object[] arg){
		// Switching to objects releases any font array held before, since dataFormat nulls all
		// eight fields.
		this.dataNo = 2;
		this.dataFormat();
		this.ob = arg;
		return ;
	}
	
	/**
	 * T_Object型のインデックスゲッター
	 */
	public  T_Object getTObjectIndex(int index){
		T_Object ret = null;
		
		if( this.dataNo == 2 ){
			if( this.checkIndex(index)==true )
				ret = this.ob[index];
		}
		return ret;
	}
	
	/**
	 * T_Object型のインデックスセッター
	 */
	public  void setTObjectIndex(T_Object arg, int index){
		if( this.dataNo == 2 ){
			if( this.checkIndex(index)==true )
				this.ob[index] = arg;
		}
		return;
	}
	
	
	/**
	 * T_CMap型のオールゲッター
	 */
	public T_CMap[] getTCMapAll(){ return this.cm; }
	/**
	 * T_CMap型のオールセッター
	 */
	public void setTCMapAll(T_CMap[] arg){
		// Kind 3, which releases the previously stored array of whatever kind it was.
		this.dataNo = 3;
		this.dataFormat();
		this.cm = arg;
		return ;
	}
	
	/**
	 * T_CMap型のインデックスゲッター
	 */
	public  T_CMap getTCMapIndex(int index){
		T_CMap ret = null;
		
		if( this.dataNo == 3 ){
			if( this.checkIndex(index)==true )
				ret = this.cm[index];
		}
		return ret;
	}
	
	/**
	 * T_CMap型のインデックスセッター
	 */
	public  void setTCMapIndex(T_CMap arg, int index){
		if( this.dataNo == 3 ){
			if( this.checkIndex(index)==true )
				this.cm[index] = arg;
		}
		return;
	}
	
	
	
	
	/**
	 * T_StrMap型のオールゲッター
	 */
	public T_StrMap[] getTStrMapAll(){ return this.str; }
	/**
	 * T_StrMap型のオールセッター
	 */
	public void setTStrMapAll(T_StrMap[] arg){
		// Kind 4; the string-map index accessors stay inactive until this has run.
		this.dataNo = 4;
		this.dataFormat();
		this.str = arg;
		return ;
	}
	
	/**
	 * T_StrMap型のインデックスゲッター
	 */
	public  T_StrMap getTStrMapIndex(int index){
		T_StrMap ret = null;
		
		if( this.dataNo == 4 ){
			if( this.checkIndex(index)==true )
				ret = this.str[index];
		}
		return ret;
	}
	
	/**
	 * T_StrMap型のインデックスセッター
	 */
	public  void setTStrMapIndex(T_StrMap arg, int index){
		if( this.dataNo == 4 ){
			if( this.checkIndex(index)==true )
				this.str[index] = arg;
		}
		return;
	}
	
	
	

	
	/**
	 * T_ToUnicode型のオールゲッター
	 */
	public T_ToUnicode[] getTToUnicodeAll(){ return this.toU; }
	/**
	 * T_ToUnicode型のオールセッター
	 */
	public void setTToUnicodeAll(T_ToUnicode[] arg){
		// Kind 5, which releases the previously stored array just as the other setters do.
		this.dataNo = 5;
		this.dataFormat();
		this.toU = arg;
		return ;
	}
	
	/**
	 * T_ToUnicode型のインデックスゲッター
	 */
	public  T_ToUnicode getTToUnicodeIndex(int index){
		T_ToUnicode ret = null;
		
		if( this.dataNo == 5 ){
			if( this.checkIndex(index)==true )
				ret = this.toU[index];
		}
		return ret;
	}
	
	/**
	 * T_ToUnicode型のインデックスセッター
	 */
	public  void setTToUnicodeIndex(T_ToUnicode arg, int index){
		if( this.dataNo == 5 ){
			if( this.checkIndex(index)==true )
				this.toU[index] = arg;
		}
		return;
	}
	

	
	/**
	 * T_ReferenceList型のオールゲッター
	 */
	public T_ReferenceList[] getTReferenceListAll(){ return this.ref; }
	/**
	 * T_ReferenceList型のオールセッター
	 */
	public void setTReferenceListAll(T_ReferenceList[] arg){
		// Kind 6; after this call, getTObjectAll and every other kind's array getter return null.
		this.dataNo = 6;
		this.dataFormat();
		this.ref = arg;
		return ;
	}
	
	/**
	 * T_ReferenceList型のインデックスゲッター
	 */
	public  T_ReferenceList getTReferenceListIndex(int index){
		T_ReferenceList ret = null;
		
		if( this.dataNo == 6 ){
			if( this.checkIndex(index)==true )
				ret = this.ref[index];
		}
		return ret;
	}
	
	/**
	 * T_ReferenceList型のインデックスセッター
	 */
	public  void setTReferenceListIndex(T_ReferenceList arg, int index){
		if( this.dataNo == 6 ){
			if( this.checkIndex(index)==true )
				this.ref[index] = arg;
		}
		return;
	}
	

	
	/**
	 * byte型のオールゲッター
	 */
	public byte[] getByteAll(){ return this.by; }
	/**
	 * byte型のオールセッター
	 */
	public void setByteAll(byte[] arg){
		// Kind 7; the byte index accessors work only while dataNo stays at this value.
		this.dataNo = 7;
		this.dataFormat();
		this.by = arg;
		return ;
	}
	
	/**
	 * byte型のインデックスゲッター
	 */
	public  byte getByteIndex(int index){
		// 0x00 also serves as the miss value, so a stored zero byte and a rejected index look the
		// same to the caller.
		byte ret = 0x00;
		
		if( this.dataNo == 7 ){
			if( this.checkIndex(index)==true )
				ret = this.by[index];
		}
		return ret;
	}
	
	/**
	 * byte型のインデックスセッター
	 */
	public  void setByteIndex(byte arg, int index){
		if( this.dataNo == 7 ){
			if( this.checkIndex(index)==true )
				this.by[index] = arg;
		}
		return;
	}
	
	
	
	/**
	 * int型のオールゲッター
	 */
	public int[] getIntAll(){ return this.it; }
	
	/**
	 * int型のオールセッター
	 */
	public void setIntAll(int[] arg){
		this.dataNo = 8;
		this.dataFormat();
		this.it = arg;
		return ;
	}
	
	/**
	 * int型のゲッター
	 */
	public  int getIntIndex(int index){
		// 0 is returned both for a stored zero and for a kind mismatch or an out-of-range index.
		int ret = 0;
		
		if( this.dataNo == 8 ){
			if( this.checkIndex(index)==true )
				ret = this.it[index];
		}
		return ret;
	}
	
	/**
	 * int型セッター
	 */
	public  void setIntIndex(int arg, int index){
		if( this.dataNo == 8 ){
			if( this.checkIndex(index)==true )
				this.it[index] = arg;
		}
		return;
	}
	
	
	
	/**
	 *  データフォーマット
	 */
	private void dataFormat(){
		// Clears every kind, not just the active one, so at most one array stays referenced at a
		// time.
		this.font	= null ;
		this.ob		= null ;
		this.cm		= null ;
		this.str	= null ;
		this.toU	= null ;
		this.ref	= null ;
		this.by		= null ;
		this.it		= null ;
		return ;
	}
	
	/**
	 *  インデックスチェック
	 */
	private boolean checkIndex(int index){
		// Compares index with the length of the array chosen by dataNo; with dataNo 7 and a 4-byte
		// array, index 3 gives true and index 4 gives false.
		boolean ret = false;
		
		switch(this.dataNo){
		case 1:
			if( index < this.font.length )
				ret = true;
			break;
		case 2:
			if( index < this.ob.length )
				ret = true;
			break;
		case 3:
			if( index < this.cm.length )
				ret = true;
			break;
		case 4:
			if( index < this.str.length )
				ret = true;
			break;
		case 5:
			if( index < this.toU.length )
				ret = true;
			break;
		case 6:
			if( index < this.ref.length )
				ret = true;
			break;
		case 7:
			if( index < this.by.length )
				ret = true;
			break;
		case 8:
			if( index < this.it.length )
				ret = true;
			break;
		// Any dataNo outside 1 to 8, including the initial 0, leaves ret false.
		default:		
		}
		return ret;
	}
	
	
	
}

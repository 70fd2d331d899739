/*
 * Implements T_Stream over a byte array held in a nested data object, which tracks the base,
 * current and end offsets and the size. Create wraps a given array or allocates a new one, while
 * Create_From_Stream fills a new array from another stream. Both go through allocate_memory and
 * set base and position to 0, and end and size to the usable length. Reads and writes move the
 * position forward and are clipped at the end offset; UngetC moves it back no further than the
 * base. deepClone gives the clone its own copy of the array, so clones do not share bytes.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

public class T_StreamMemory extends T_Stream	implements InterMpdf{
	
	private static class Dhkpdf_Stream_Memory_Data extends DeepCloneable{
		// ---------------------------------------------------------------
		// メンバー
		// ---------------------------------------------------------------
		//whole block 
		private byte memdata[];
		//beginning of whole block
		private int basep;	
		// End of whole block. 
		private int endp;	
		//current Position 
		private int posp;
		// Size of whole block. 	
		private int size;
		
		// ---------------------------------------------------------------
		// コンストラクタ
		// ---------------------------------------------------------------
		protected Dhkpdf_Stream_Memory_Data()	{
			// An offset of -1 marks a holder with no array attached yet; Create and
			// Create_From_Stream replace all of these values.
			size = -1;
			posp = -1;
			endp = -1;
			basep = -1;
			memdata = null;

		}

		/** コピーコンストラクタ */
		private Dhkpdf_Stream_Memory_Data(	Dhkpdf_Stream_Memory_Data source)	{
			basep = source.basep;
			endp = source.endp;
			posp = source.posp;
			size = source.size;
			
			memdata = null;
			if(source.memdata != null) {
				memdata = new byte [source.memdata.length];
				System.arraycopy(source.memdata, 0, memdata, 0, source.memdata.length);
			}
		}
		
		// -------------------------------------------------------------
	    // overrideのみ
	    // -------------------------------------------------------------
		public DeepCloneable deepClone() {
			return new Dhkpdf_Stream_Memory_Data(this);
		}
	}
	// ***************************************************************
	// ***************************************************************

	// ---------------------------------------------------------------
	// メンバー
	// ---------------------------------------------------------------
	Dhkpdf_Stream_Memory_Data data;		// want-freeフラグは無い


	private static String className = "T_StreamMemory";
	
	// ===============================================================
	// コンストラクタ,デストラクタ関連
	// ===============================================================
	/** コンストラクタ */
	protected T_StreamMemory(){
		data = null;		// メンバ変数初期化
	}/** コピーコンストラクタ */
	private T_StreamMemory(T_StreamMemory source){
		data = (Dhkpdf_Stream_Memory_Data)source.data.deepClone();
	}

	// ***************************************************************
	// 仮想関数
	// ***************************************************************
	public DeepCloneable deepClone(){
		return new T_StreamMemory(this);
	}			

	public int GetType(){
		// Type code 1 marks a memory stream, against 0 for T_StreamFile.
		return 1;
	}
	public int GetPos(){
		return (data.posp);
	}	
	public  int SetPos(int position){
		// Only positions from 0 to size - 1 are accepted, so seeking to exactly the end is
		// refused. Anything else returns -1 and leaves the position unchanged.
		if(!(0 <= position && position < data.size))
			return -1;
		data.posp = position;
		return 0;
	}
	public  int Length(){
		return data.size;
	}
	public  boolean Eof(){
		// End of stream is judged against endp, not the array length. A caller-supplied buffer
		// longer than size is therefore used only up to size.
		return (data.posp >= data.endp);
	}
	public  int Read(byte buf[],int len){
		if(data == null) {
			Error.error(0, -1, "null member in memory_read");
			return 0;
		}
		if(buf == null) {
			Error.error(0, -1, "null arg in memory_read");
			return 0;
    	}
		// A len of zero also returns -1 here, while the null checks return 0.
		if(len <= 0) {
			Error.error(0, -1, "negative buffer size in memory_read");
			return -1;
    	}
		int readsize;
		// The count is cut to the bytes left before endp. For example, with posp 90, endp 100 and
		// len 30, only 10 bytes are copied and posp becomes 100; a further read copies 0 bytes and
		// returns 0.
		if(data.posp+len > data.endp)
			readsize =  data.endp-data.posp;
		else 
			readsize = len;
    	System.arraycopy(data.memdata,data.posp,buf,0,readsize);
    	data.posp += readsize;
    	return  readsize;
	}

	public  int Write(byte buf[],int len){
		if(buf == null) {
			Error.error(0, -1, "null arg in memory_read");
			return 0;
    	}
		if(len <= 0) {
			Error.error(0, -1, "negative buffer size in memory_read");
			return -1;
    	}
		int writesize;
		// Writes are clipped the same way, so the array never grows: bytes past endp are dropped,
		// and the return value says how many were stored.
		if(data.posp+len > data.endp)		// for mem buffer
			writesize =  data.endp-data.posp;
		else 
			writesize = len;
		System.arraycopy(buf,0,data.memdata,data.posp,writesize);
    	data.posp += writesize;
    	return  writesize;
	}
	public  int  GetC(){
		if(!Eof()){
			try{
				// The byte goes through Clib.toUnsigned before it is returned; -1 comes back only
				// when Eof is true.
				return Clib.toUnsigned(data.memdata[data.posp++]);
			}catch(NullPointerException e){
				return 0;
			}
		}else
			return -1; 
	}
	public  int  PutC(int c){
		if(!Eof()){
			// PutC overwrites the byte at the position and advances; at the end it returns -1
			// without writing.
			data.memdata[data.posp++] = (byte)c;
			return  c;
    	}else
    		return -1;
	}
	public  int  UngetC(int c){
		// Push-back stops at basep and returns -1 there. Otherwise the given byte replaces the
		// stored one before the position, so the buffer contents change, not just the position.
		if(data.posp == data.basep) 
	  		return -1;
		data.memdata[--data.posp] = (byte)c;
		return  c;
	}
	public  int  Close(){
		// Once data is null, Read reports an error and returns 0, while GetPos, SetPos, Length,
		// Eof, Write, GetC, PutC, UngetC and Close throw NullPointerException.
		data.memdata = null;
		data = null;
		return  0;
	}


	// ***************************************************************
	// 補助
	// ***************************************************************
	/** 対象ストリームを作成し返す。bufferがnullの場合自らsizeの領域を確保。*/
	protected static final T_StreamMemory Create(byte buffer[],int size){
		T_StreamMemory stm = null;
		// A size of zero or less returns null before anything is allocated.
		if(size <= 0)
			return null;
		stm = allocate_memory();
		if(stm == null) {
			Error.error(0, -1, "error in allocating memory");
			return null;
		}
		// A caller-supplied buffer is used as is, not copied, so writes through the stream land in
		// the caller's array.
		if(buffer == null){
			try{
				buffer = new byte[size];
			} catch (OutOfMemoryError e) {
				Error.error(0, -1, "cannot allocate memory");
				return null;
			}
		}
		stm.data.basep = 0;
		stm.data.posp = 0;
		stm.data.endp = size;
		stm.data.size = size;
		stm.data.memdata = buffer;
		return stm;
    }

	/** 入力ストリームを読み取り、対象ストリームを作成し、返す */
	protected static final T_StreamMemory  Create_From_Stream(T_Stream stream,int size){
		T_StreamMemory stm = null;
		byte buffer[];
		if(size <= 0)
			return null;
		stm = allocate_memory();
		if(stm == null) {
			Error.error(0, -1, "error in allocating memory");
			return null;
		}
		try{
			buffer = new byte[size];
		} catch (OutOfMemoryError e) {
			Error.error(0, -1, "cannot allocate memory");
			return null;
		}
		// Takes up to size bytes through GetC, starting from the current position of stream and
		// stopping at its end.
		int n;
		// Each GetC advances the source stream, which is left just after the last byte taken.
		for(n=0;n<size;n++){
			int c = stream.GetC();
			if(c == -1)
				break;
			buffer[n] = (byte)c;
		}
		stm.data.basep = 0;
		stm.data.posp = 0;
		// endp and size take the count actually read, not the requested size. For example, size
		// 100 with 40 bytes left in the source gives endp and size 40, while the array keeps all
		// 100 slots.
		stm.data.endp = n;
		stm.data.size = n;
		stm.data.memdata = buffer;
		return stm;
    }

	/** 対象ストリームを確保して返す。*/
	private static final T_StreamMemory allocate_memory(){
		T_StreamMemory s = null;
		try{
			s = new T_StreamMemory();
			// Only the holder is created here; its offsets stay -1 until the caller attaches an
			// array.
			s.data = new Dhkpdf_Stream_Memory_Data();
		} catch (OutOfMemoryError e) {
			s = null;
			Error.error(0,-1,"cannot allocate memory");
		}
		return s;
	}	
}

/*
 * Implements T_Stream on top of a ComClib file handle. Open opens the file, builds the stream
 * through allocate_memory and stores the handle in the nested holder, whose methods each forward
 * to the matching C-style file function. The public operations dereference that holder. After
 * Close sets it to null, any further call other than GetType or deepClone throws
 * NullPointerException, except a Read or Write with a null buffer, which returns 0 before reaching
 * the holder.
 */
package jp.co.fentero.javacat.Mpdf;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;
import jp.co.fentero.javacommon.Cbase.ComClib;

public class T_StreamFile extends T_Stream	implements InterMpdf{
	
	private static String className = "T_StreamFile";
	
	/**
	 * Wraps the ComClib.FILE handle. fp stays null until Open assigns it, and every method here
	 * dereferences it.
	 */
	private static final class Dhkpdf_stream_file {


		//Pointer to FILE or NULL. 
		protected ComClib.FILE fp;
		// ---------------------------------------------------------------
		// コンストラクタ
		// ---------------------------------------------------------------
		protected Dhkpdf_stream_file(){
			fp = null;
		}
	    // ---------------------------------------------------------------
	    // protected メソッド
	    // ---------------------------------------------------------------
		protected int GetPos() {
			return fp.ftell();
		}	
		protected int SetPos(int position)
		{
			return fp.fseek(position);
		}
		protected int Length() 
		{
			return fp.fsize();
		}
		protected boolean Eof()
		{
			return fp.feof();
		}
		protected int Read(byte buf[],int len)
		{
			return fp.fread(buf,len);
		}	
		protected int Write(byte buf[],int len)
		{
			return fp.fwrite(buf,len);
		} 
		protected int GetC()
		{
			return fp.fgetc();
		} 
		protected int PutC(int c)
		{
			return fp.fputc(c);
		} 
		protected int UngetC(int c)
		{
			return fp.ungetc(c);
		} 
		protected int Close()
		{
			return fp.fclose();
		}

	}
	// ---------------------------------------------------------------
	// メンバー
	// ---------------------------------------------------------------
	private Dhkpdf_stream_file data;



	// ===============================================================
	// コンストラクタ,デストラクタ関連
	// ===============================================================
	/** コンストラクタ */
	T_StreamFile(){
		// The holder is created by allocate_memory, not here, so a stream made with this
		// constructor alone has no holder.
		data = null;		// null で初期化
	}
	
	/** 複製は未対応のため null を返す */
	public DeepCloneable deepClone()	{
		return null;
	}


	// ***************************************************************
	// 仮想関数
	// ***************************************************************
	/** ストリームタイプを返す */
	public int GetType() {
		// Type code 0 marks a file stream; T_StreamMemory returns 1.
		return 0;
	}
	public int GetPos()	{
		return data.GetPos();
	}
	public int SetPos(int position){
		return data.SetPos(position);
	}
	public int Length(){
		return data.Length();
	}
	public boolean Eof(){
		return data.Eof();
	}
	public int Read(byte buf[],int len)	{
		// A null buffer is reported through Error.error and counts as zero bytes read, without
		// touching the file.
		if(buf == null) {
			Error.error(0, -1, "null arg in file_read");
			return 0;
		}
		return data.Read(buf, len);
	}
	public int Write(byte buf[],int len){
		if(buf == null) {
			Error.error(0, -1, "null arg in file_read");
			return 0;
		}
		return data.Write(buf,len);
	}
	public int GetC(){
		return data.GetC();
	}
	public int PutC(int c){
		return data.PutC(c);
	}
	public int UngetC(int c){
		return data.UngetC(c);
	}
	public int Close() {
		int ret;
		ret = data.Close();
		// Dropping the holder after fclose makes later calls fail with NullPointerException
		// instead of acting on a closed handle.
		data = null;
		return ret;
	}



	// ***************************************************************
	// 補助関数
	// ***************************************************************

	/** 対象ストリームを作成し、返す */
	protected static final T_StreamFile Open(String path, int mode)	{
		int ret = 0;
		ComClib.FILE file = new ComClib.FILE();
		T_StreamFile stm = null;
		try {
			// fopen can fail by returning -1 or by throwing; both cases give a null result before
			// any stream is allocated.
			ret = file.fopen(path, mode);
			if(ret == -1)
				return null;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		stm = allocate_memory();
		if(stm != null){
			stm.data.fp = file;
		}else{
			// When allocation fails, the file that was already opened is closed before null is
			// returned, so no handle is left open.
			file.fclose();
			return null;
		}
		return stm;
	}

	/** メモリを作成して変数のポインタを返す */
	private static final T_StreamFile allocate_memory()
	{
		T_StreamFile stm = null;
		try{
			stm = new T_StreamFile();
			stm.data = new Dhkpdf_stream_file();
		} catch (OutOfMemoryError e) {
			stm = null;
			Error.error(0,-1,"cannot allocate memory");
		}
		return stm;
	}
	
}

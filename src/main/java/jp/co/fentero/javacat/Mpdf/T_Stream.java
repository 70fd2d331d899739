/*
 * Declares the stream operations that T_StreamFile and T_StreamMemory implement: positioning,
 * block and single-byte reads and writes, push-back and close. DHKPDF_STREAM_EOF (-1) is the
 * end-of-stream value.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

public abstract class T_Stream extends DeepCloneable 
							 {

	// ストリーム終端を示す値
	public static final int DHKPDF_STREAM_EOF = -1;
	
	
	
	abstract int GetType();
	abstract int GetPos();
	abstract int SetPos(int position); 
	abstract int Length();
	abstract boolean Eof();
	abstract int Read(byte buf[],int len);
	abstract int Write(byte buf[],int len);
	abstract int GetC();
	abstract int PutC(int c);		
	abstract int UngetC(int c);
	abstract int Close();
}

/*
 * Every method ignores its arguments and does nothing. The open and new calls return null and all
 * others return 0, so callers get no stream and no data.
 */
package jp.co.fentero.javacat.Mpdf;

import java.io.File;

public class StreamFile {
	public T_Stream fileOpen(String arg_path, String mode){
		T_Stream str = null;
		return str;	}
	public T_Stream fileOpen(char[] filename,String mode){
		T_Stream str = null;
		return str;	}
	public T_Stream fileNew(File file){
		T_Stream str = null;
		return str;	}
	public int fileGetpos(T_Stream stream){
		return 0;	}
	public int fileSetpos(T_Stream stream,int p){
		return 0;	}
	public int fileLength(T_Stream str){
		int length = 0;
		return length;	}
	public int file_Eof(T_Stream stream){
		int length = 0;
		return length;	}
	/**
	 * Reports 0 bytes read whatever the buffer or length.
	 */
	public int fileRead(byte[] arg_str,int len, T_Stream stream){
		int length =0;
		return length;	}
	public int fileWrite(byte[] output,int size,T_Stream stream){
		int length =0;
		return length;	}
	public int fileGetc(T_Stream str){
		int c = 0;
		return c;	}
	public int filePutc(int x,T_Stream fp){
		int c = 0;
		return c;	}
	public int fileUngetc(int c,T_Stream s){
		return 0;	}
	public int fileClose(T_Stream stream){
		return 0;	}
}

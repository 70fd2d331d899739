/*
 * All four create overloads ignore their arguments and return null, so no memory stream is built
 * here.
 */
package jp.co.fentero.javacat.Mpdf;

import java.util.ArrayList;

public class StreamMemory {

	protected T_Stream create(T_StreamMemoryData stream_data,int size){
		T_Stream stream = null;
		return stream;
	}
	protected T_Stream create(byte[] a_data,int l){
		T_Stream stream = null;
		return stream;
	}
	public T_Stream create(ArrayList stream_work,int alloc_size){
		T_Stream stream = null;
		return stream;	}
	protected T_Stream create(int alloc_size){
		T_Stream stream = null;
		return stream;	}

}

package jp.co.fentero.javacat.Lbase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Io {

	/**
	 * Returns the size in bytes. A missing file and an empty file both give -1, and the size is
	 * narrowed to int.
	 */
	public static int stat(String fname) {
		File fio = new File(fname);
		int  lenInt = -1;
		
		if(fio.exists()) {
			lenInt = (int)fio.length();
		}
		if(lenInt > 0) {
			return lenInt;
		}
		return -1;
	}
	/**
	 * Returns 0 for a directory and -1 for anything else, including a missing path.
	 */
	public static int is_dir(String fname) {
		File fio = new File(fname);
		
		if(!fio.isDirectory()) {
			return -1;
		}
		return 0;
	}

	/**
	 * A single read call, so it may return fewer than length bytes. An empty file returns -1, the
	 * same as an I/O error.
	 */
	public static int read(String fname, byte[] bufByte, int length) {
	    FileInputStream fis = null;
	    DataInputStream dis = null;
	    int retInt = 0;
	    
	    try {
	        fis = new FileInputStream(fname);
	        dis = new DataInputStream(fis);

	        retInt = dis.read(bufByte, 0, length);
	        
	        return retInt;
	        
	    } catch (IOException e) {
			Log.logWrite((e.toString() + ":VL:root_strage"), Io.class.getSimpleName(), "SEVERE");
	        return -1;
	    } finally {
	        if (dis != null) {
	            try {
	                dis.close();
	            } catch (IOException e) {
	            }
	            dis = null;
	        }
	        if (fis != null) {
	            try {
	                fis.close();
	            } catch (IOException e) {
	            }
	            fis = null;
	        }
	    }
	}
	/**
	 * Returns 1 if the file can be written and 0 otherwise, including when it does not exist.
	 */
	public static int writeable(String fname) {
		File fio = new File(fname);
		
		if(fio.canWrite()) {
			return 1;
		}
		return 0;
	}
}

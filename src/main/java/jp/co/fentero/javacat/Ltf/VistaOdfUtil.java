package jp.co.fentero.javacat.Ltf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacommon.Cbase.Tools;

public class VistaOdfUtil implements InterCommon {
	private static String className = "VistaUtil"; 
	
	// ファイル名から数値を取得する
	// 接頭辞と接尾辞に挟まれた部分が数値である必要あり
	public static int getFileNumber( String fname, String prefix, String postfix ){
		int id = -1;
		int pre_len = prefix.length();
		int post_len = postfix.length();
		int len	= fname.length();

		if( pre_len >= len - post_len){
			return -1;
		}
		if(!fname.startsWith(prefix)){
			return -1;
		}
		if(!fname.endsWith(postfix)){
			return -1;
		}

		String tmpId = fname.substring(pre_len, len - post_len);

		try{
			if(Tools.numCheck(tmpId)){
				id = Integer.parseInt(tmpId);
			}
		}
		catch(NumberFormatException e){
			id = -1;
		}
		return id;
	}	


	// ArrayListの要素数を拡張する
	public static void expandArrayList( ArrayList l, int id ){
		while(l.size() <= id){
			l.add(null);
		}
	}

	public static int safeSetArrayList( ArrayList l, int id, Object o ){
		expandArrayList(l, id);
		l.set(id, o);
		return 0;
	}


	//一桁の数値の場合、0で埋めた2桁の文字列に変換
	public static String formatTwoDigit(int number){
		String s = null;
		if(number < 10){
			s = "0" + String.valueOf(number);
		}
		else{
			s = String.valueOf(number);
		}
		return s;
	}

	//0-23の時刻を12時間表記の数字に変換
	public static String convertTo12Hours(int hour){
		String s = null;
		if(hour == 0){
			s = "12";	//午前12時
		}
		else{
			if(hour > 12){
				s = String.valueOf(hour - 12);
			}
			else{
				s = String.valueOf(hour);
			}
		}
		return s;
	}

	//24時間単位で午前か午後かの判定に使用
	public static String getAMPM(int hour, String []am_pm_tbl){
		String am_pm = null;
		if(hour >= 12){	//PM
			am_pm = am_pm_tbl[1]; 
		}
		else{
			am_pm = am_pm_tbl[0]; 
		}
		return am_pm;
	}

	
	public static ZipInputStream getZipStream(byte [] data){
		if(data == null){
			return null;
		}
		return new ZipInputStream(new ByteArrayInputStream(data));
	}
	
	public static ZipEntry getNextZipEntry(ZipInputStream zin)
	throws JavaCatExceptions
	{
		ZipEntry zEntry = null;
		for(;;){
			try{
				zEntry = zin.getNextEntry();
			}
			catch(Exception e)
			{
				JavaCatExceptions e1 = new JavaCatExceptions("the file is broken", -3);
				throw e1;
			}
			catch(OutOfMemoryError e)
			{
				JavaCatExceptions e1 = new JavaCatExceptions("the file is broken", -3);
				throw e1;
			}
			if(zEntry == null){
				return null;
			}
			if(!zEntry.isDirectory()){
				break;
			}
		}
		return zEntry;	
	}
	

	//Load the inner file of archive
	public static byte[] getZipData(ZipInputStream zin, ZipEntry zEntry){
		byte [] data = null;
		long 	fSize = zEntry.getSize();
		if(fSize > Integer.MAX_VALUE){
			return null;
		}
		else{
			int f_size = (int)fSize;
			if(f_size == -1){
				data = getByteData(zin);
			}
			else{
				data = readUpTo(zin, f_size);
			}
		}
		return data;
	}

	//Read at most limit bytes, growing the buffer only as data actually arrives
	private static byte[] readUpTo(InputStream in, int limit){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] temp = new byte[4096];
		int len = limit;
		try{
			while(len > 0){
				int read = in.read(temp, 0, Math.min(temp.length, len));
				if(read < 0){
					break;
				}
				baos.write(temp, 0, read);
				len -= read;
			}
		}
		catch(IOException e){
			return null;
		}
		return baos.toByteArray();
	}



	//Read the file
	public static int readFile
	(	File 		f
	,	byte [] 	data
	,	int 		fSize
	)
	{
		FileInputStream	fis	= null;
		int				ret	= 0;

		if(f == null){
			return -1;
		}
		if(!f.exists() || !f.isFile()){
			return -1;
		}

		try{
			//File open
			fis = new FileInputStream(f);
			ret = readStream(fis, data, fSize);
		}	
		catch(IOException e){
			ret = -1;
		}
		finally{
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}
			catch(IOException e){
			}
		}

		return ret;
	}



	//byte data(InputStream)
	public static byte[] getByteData(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int 					read = 0;
		int 					BUFFER_SIZE = 256;
		byte[] 					temp = new byte[BUFFER_SIZE];
		try{
			while((read = is.read(temp, 0, BUFFER_SIZE)) != -1){
				baos.write(temp, 0, read);
			}
		}
		catch(IOException e){
			return null;
		}
		return baos.toByteArray();
	}

	public static int readStream(InputStream in, byte [] data, int fSize){
		int read_len = 0;
		int read = 0;
		int len = fSize;
		try{
			for(;len > 0;){
				read = in.read(data, read_len, len);
				if(read < 0){
					break;
				}
				len -= read;
				read_len += read;
			}
		}
		catch(IOException | OutOfMemoryError e){
			read_len = -1;
		}
		return read_len;
	}

	
	//Output properties
	public static void outputProp(byte []data, String tag, Mp mp, Jis jis)
	{
		mp.mp_setstring(tag);
		mp.mp_setstring(": ");
		Lim.init(mp, data, data.length);
		jis.utf82ucs(data, 0, data.length);
		mp.mp_set('\n');
	}

	public static byte[] strnset(byte []dst, int dstOfs, byte [] src, int srcOfs, int n)
	{
		if(dst == null){
			return null;
		}
		if(dst.length <= n){
			dst = Clib.realloc(dst, n);
		}
		return Clib.strncpy(dst, dstOfs, src, srcOfs, n);
	}
	
}

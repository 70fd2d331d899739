/*
 * Provides static helpers over java.io.File that report results as int codes instead of
 * exceptions: file size, directory test, a single read into a buffer, and write permission.
 */
package jp.co.fentero.javacat.Lbase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Io 
{


	public  static int  stat( String s ) 
	{
		File f = new File( s );
		int size = -1;

		if (f.exists())
		{
			size = (int)f.length();
		}

		// A file that exists but is empty also gives -1, the same as a missing file.
		if ( size > 0 )
			return size ;
		else 
			return -1;
	}

	public static int  is_dir( String s) 
	{
		File f = new File( s );
		if ( f.isDirectory() == false )
			return -1;

		return 0;
	}

	public static int read ( String fileName , byte[] dst_buf, int dst_size )
	{
	  
		FileInputStream fis = null;
		DataInputStream dis = null;
		int read_cnt = 0;
	
		if (fileName == null)
		{
			return -1;
		}
	
		try {
			// ファイルの存在のチェック
			File f = new File(fileName);
			if (f.exists() == false || f.isFile() == false)
			{
				return -1;
			}
	  
			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
	
			// A single read call may fill less than dst_size even when the file is larger, and it
			// returns -1 for an empty file; the caller gets the count actually read.
			read_cnt = dis.read(dst_buf, 0, dst_size);
	  
		}
		catch (IOException e)
		{
			Log.logWrite((e.toString() + ":VL:root_strage"), Io.class.getSimpleName(), "SEVERE");
			read_cnt = -1;
		}
		finally
		{
			// dataInputStreamもfileInputStreamもcloseしてしまえは良い
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
	
				}
				dis = null;
			}
	
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
	
				}
				fis = null;
			}
		}
	 
		return read_cnt;
	}

	public static int writeable ( String sss) 
	{
		File f = new File( sss );
		int result = -1;

		// Returns 1 when writable and 0 otherwise, including for a path that does not exist.
		if (f.canWrite() )
			result = 1 ;
		else
			result = 0 ;
		return result;
	}
}

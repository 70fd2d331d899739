/*
 * Provides static helpers that treat a T_TextOutbuf as one growing sequence of ints. New values go
 * into a fixed 1024-slot buf, and when it nearly fills, textoutbufFlush appends its used part to
 * data and empties it. Positions count data first and then buf, so position data_size + k means
 * buf[k]. txtbufferInit must run before appending, because txtbufferAppend writes into buf, and
 * txtbufferPrep makes data hold the stored values.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class TextOutbuf implements InterMpdf{

	private static String className = "TextOutbuf";

	/** buf の内容を data の末尾へ移し、buf を空にする */
	public static int textoutbufFlush(T_TextOutbuf outbuf)
	{
		// buf の使用分を加えた新しい data のサイズ
		int newsize = outbuf.data_size + 1024 - outbuf.buf_left;

		// An empty buf leaves newsize equal to data_size, so nothing is copied or reset.
		if( newsize != outbuf.data_size )
		{
			outbuf.data = Util.expandTable(outbuf.data, outbuf.data_size, newsize);
			if (outbuf.data != null)
			{
				// コピーしているよ
				System.arraycopy(outbuf.buf, 0, outbuf.data, outbuf.data_size, 1024 - outbuf.buf_left);
				outbuf.data_size = newsize;
			}else
				outbuf.data_size = 0;
			outbuf.buf_pos = 0;
			outbuf.buf_left = 1024;
		}
		return 0;
	}

	/** バッファの残りが少なければフラッシュする */
	public static void txtbufferCheck( T_TextOutbuf ob)
	{
		// Flushing at two or fewer free slots means the append that follows always has room.
		if (ob.buf_left <= 2)
		{
			textoutbufFlush(ob);
		}
	}

	/** 現在の書き込み位置を返す */
	public static int txtbufferPos( T_TextOutbuf ob)
	{
		return (ob.data_size + ob.buf_pos);
	}

	/** 最後に追加された値を返す。無ければ -1 */
	public static int txtbufferTop( T_TextOutbuf ob){
		 if(ob.buf_pos != 0)
			return ob.buf[ob.buf_pos - 1];
		 else if(ob.data != null && ob.data_size > 0)
			 return ob.data[ob.data_size - 1];
		 return -1;
	}

	/** 指定位置の値を返す */
	public static int txtbufferGet(	T_TextOutbuf ob, int index){
		int result = 0;;

		// Negative indexes give 0; indexes below data_size read from data, and the rest read buf
		// at index - data_size.
		if(index < 0 )
			result = 0;
		else if (index < ob.data_size)
		{
			result = ob.data[index];
		}
		else
		{
			result = ob.buf[index -ob.data_size];
		}
		return result;
	}

	/**
	 * n is the start position and length[0] both carries the requested count and returns the count
	 * copied. The copy comes from data or from buf, never from both. For example, data_size 1000,
	 * n 990 and length 20 give 10 values from data.
	 */
	public static void txtbufferRead(T_TextOutbuf ob, int n, int[][] result, int[] length)
	{
		if (n < 0)
		{
			result[0] = null;
			length[0] = 0;
		}
		else if (n < ob.data_size)
		{
			if (n + length[0] > ob.data_size)
				length[0] = ob.data_size - n;
			int[] wbuf = new int[length[0]];
			System.arraycopy(ob.data, n, wbuf, 0, length[0]);
			result[0] = wbuf;
		}
		else
		{
			if (n + length[0] > ob.data_size + ob.buf_pos)
				length[0] = ob.data_size + ob.buf_pos - n;
			int[] wbuf = new int[length[0]];
			System.arraycopy(ob.buf, (n - ob.data_size), wbuf, 0, length[0]);
			result[0] = wbuf ;
		}
	}

	public static void txtbufferAppend(T_TextOutbuf ob, int ch)
	{
		txtbufferCheck(ob);
		ob.buf[ob.buf_pos] = ch;
		ob.buf_pos++;
		ob.buf_left--;
	}

	public static void txtbufferInit( T_TextOutbuf ob) {
		if (ob == null)
			ob = new T_TextOutbuf();
		ob.buf_left = 1024;
		ob.buf = new int[1024];
		ob.buf_pos  = 0;
		ob.data = null;
		ob.data_size = 0;
	}

	/** リソース解放 */
	public static void txtbufferDestroy( T_TextOutbuf ob)
	{
		if (ob.buf != null) {
			ob.buf = null;
		}
		if (ob.data != null) {
			ob.data = null;
		}
	}

	/** 読み出し前の準備。data が未使用なら buf をそのまま data とする */
	public static void txtbufferPrep( T_TextOutbuf ob)
	{
		// Taking buf as data avoids a copy, but the two fields then refer to the same array.
		if ( ob.data == null || ob.data == ob.buf ){ 
			ob.data = ob.buf;
			ob.data_size = ob.buf_pos;
		}else{
			textoutbufFlush(ob);
		}
	}
}

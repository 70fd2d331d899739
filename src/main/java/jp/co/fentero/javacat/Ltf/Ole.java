/*
 * Extracts text from OLE2 compound files. head recognizes a file by its first ten bytes. proc
 * rebuilds the file's tables in stages: header and extension blocks into roobuf, the block table
 * into re_buf, the directory into ebuf, then the mini stream and mini table. It cuts out each
 * entry's stream and passes it to select, which picks a handler by the stream's leading tag. prop
 * does the same walk but passes only the two summary streams to Prop. oleMp is shared: it is
 * pointed at the file for header reads and re-pointed at each stream by select, so header reads
 * must come first.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.Arrays;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Libconf;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOle;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Mpdf.Pdf;
import jp.co.fentero.javacat.Mpdf.Pdfctl;

/**
 * Handlers are built once in the constructor and reused for every stream of every file; Jis and
 * Visio are given oleMp itself rather than this instance.
 */
public class Ole implements InterOle
{
    Mp oleMp;
    Mcc oleMcc;
    Doc oleDoc=null;
    Xls oleXls=null;
    Jst oleJst=null;
    Jis oleJis=null;
    Prop oleProp=null;
    Ppt olePpt=null;
    Sw oleSw=null;
    Awd oleAwd=null;
    Ccc oleCcc=null;
    Visio oleVisio=null;
    Libconf oleLibconf=null;
    Pdf olePdf=null;						// 埋め込み PDF 用 (setPdf)
    Pdfctl olePdfctl=null;
    boolean odfAttFlag=false;				// ODF の添付として処理中
	public int doc_enable=0;
    /**
     * head compares only the first ten bytes of the buffer with this array.
     */
    private static final byte[] BOLE_TOP = {
          (byte)208,(byte)207,(byte)17,(byte)224,
          (byte)161,(byte)177,(byte)26,(byte)225,
          (byte)0, (byte)0
    };
	private String className="Ole";

//=============================================================================
public Ole(final Mp mp, final Mcc mcc, final Libconf libconf)
{
	// Output goes through this Mp; proc, prop and select also re-initialize it over whatever
	// buffer they are parsing.
	oleMp	= mp;					// 出力用MP
    oleMcc	= mcc;
    oleLibconf = libconf;
    oleDoc	= new Doc(this);		// Word
    oleXls	= new Xls(this);		// Excel
    oleJis	= new Jis(oleMp, oleMcc);
    oleJst	= new Jst(this);		// 一太郎
    olePpt	= new Ppt(this);		// PowerPoint
    oleProp	= new Prop(this);
    oleSw	= new Sw(this);
    oleAwd	= new Awd(this);
    oleCcc  = new Ccc();
    oleVisio = new Visio(oleMp, oleJis, this);	// Visio

} 
//=============================================================================
// PDF の受け渡し（\001Ole10Native ストリームの PDF 用）
//=============================================================================
public void setPdf(final Pdf pdf, final Pdfctl pdfctl)
{
	// Both stay null until this is called; proc takes the embedded-PDF path only when olePdf is
	// non-null, and native_pdf then reads the stored password values from olePdfctl.
	olePdf = pdf;
	olePdfctl = pdfctl;
}
public void onOdfAttFlag()
{
	odfAttFlag = true;
}
public void offOdfAttFlag()
{
	odfAttFlag = false;
}
//=============================================================================
// リトルエンディアンの数値 (2, 4, 8 バイト)
//=============================================================================
public static int get2byteNum(final byte[] buf, final int pos)
{
	return Str.retshort(buf, pos);
}
public static int get4byteNum(final byte[] buf, final int pos)
{
	return Str.retlong(buf, pos);
}
public static long get8byteNum(final byte[] buf, final int pos)
{
	// The low word is masked so a negative low int cannot spill sign bits into the high word;
	// bytes 01 00 00 00 02 00 00 00 give 0x0000000200000001.
	return (Str.retlong(buf, pos) & 0xFFFFFFFFL) | ((long)Str.retlong(buf, pos + 4) << 32);
}
//=============================================================================
// OLE2 シグネチャの判定
// 戻値	：6) OLE2 ファイル  0) それ以外
//=============================================================================
public int head(final byte[] buf, final int off, final int length)
{
	// At least one full 512-byte header block is required; shorter input returns 0 even when the
	// signature matches.
	if (  (length >= 512) &&
          (Clib.memcmp(buf,off, BOLE_TOP, 0, BOLE_TOP.length) == 0)  ) {
		return 6;
	}
	return 0;
}
//=============================================================================
// 戻値	：
//		-2)	 AL エラー
//		-6)	 VL エラー
//		-8)	 暗号化ファイル
//=============================================================================
public int proc(byte[] obuf, final int off, final int length)
{
	final int		root_strage_block;
	int				sub_strage_block, re_pos;
	int				root_entry_block,root_entry_size;
	byte			roobuf[];
	int				re_buf[];
	byte			ebuf[];
	int				count, ret=0;
	int				list_buf[];
	String			fname;
	byte[]			qbuf;
    int encryption = 0; //0:not encrypted
	
	if (off > 0) {
		// Every later offset (0x30, 0x38, 0x44, block arithmetic) counts from index 0, so a
		// non-zero off is cut away first; with off 0 the caller's array is used as is.
		obuf = Arrays.copyOfRange(obuf, off, off+length);
	}
	// Header fields and the table entries read in set_sub_strage_sub go through oleMp, so it must
	// point at the file until those reads are done; select re-points it later.
	Lim.init(oleMp, obuf, length);							// MPの初期化
	// An estimate from the file size; blocks past the real end of the extension chain are
	// zero-filled by set_root_strage.
	root_strage_block = root_strage_block(length);

	// Each block is 128 four-byte entries, so roobuf needs root_strage_block*512 bytes, which must
	// fit in the file.
	if (  (root_strage_block <= 0)								// VL エラー
        || (root_strage_block*128*4 > length)  ) {
		Log.logWrite("-6:VL:root_strage", className, "SEVERE");
		return -6;
	}

	try {
		roobuf = new byte[root_strage_block*128*4];
	} catch (OutOfMemoryError ex) {
		Log.logWrite("-2:AL:root_strage_mem", className, "SEVERE");
		Log.logWrite(ex.getMessage(), className, "SEVERE");
		return -2;															// AL エラー
	}
	if (0 > set_root_strage(roobuf, obuf, root_strage_block, length)) {	// ルートストレッジのセット
		Log.logWrite("-6:FN:set_root_strage", className, "SEVERE");
		return -6;
	}

	sub_strage_block = sub_strage_block(roobuf, root_strage_block);
	
	if (  (sub_strage_block <= 0)
		||(sub_strage_block*512 > length)  ) {				// AL エラー
		Log.logWrite("-2:AL:sub_strage", className, "SEVERE");
		return -2;
	}

	if (  (sub_strage_block*128*4 <= 0)
		||(sub_strage_block*128*4 > length)  ) {				// AL エラー
		Log.logWrite("-2:AL:sub_strage_size", className, "SEVERE");
		return -2;
	}

	try {
		// Each listed table block supplies 128 entries; the array is four times that, and
		// root_entry_block is given this size so it walks only the first sub_strage_block*128
		// entries.
		re_buf=new int[sub_strage_block*128*4];
	} catch (OutOfMemoryError ex) {
		Log.logWrite("-2:AL:sub_strage_mem", className, "SEVERE");
		Log.logWrite(ex.getMessage(), className, "SEVERE");
		return -2;															// AL エラー
	}
	if (0 > set_sub_strage(re_buf, roobuf, obuf, root_strage_block, length)) {
		Log.logWrite("-2:FN:sub_strage", className, "SEVERE");
		return -6;															// FN エラー
	}

	try {
		re_pos = (int)Lim.getlong(oleMp, 0x30);					// ルートエントリのスタートポイント
	} catch (JavaCatExceptions jlmec) {
		re_pos=-1;
	}

	if (  (re_pos < 0)
		||(re_pos*512 > length)  ) {						// VL エラー
		Log.logWrite("-2:VL:re_pos", className, "SEVERE");
		return -6;
	}

	root_entry_block = root_entry_block(re_buf, sub_strage_block*128*4, re_pos, length);
	if  (   (root_entry_block < 0)
		  ||(root_entry_block*512 > length)  ) {			// VL エラー
		Log.logWrite("-6:VL:root_entry_block", className, "SEVERE");
		return -6;
	}
	
	// Directory blocks are 512 bytes, so two blocks give 1024 bytes, which is eight 128-byte
	// entries.
	root_entry_size = root_entry_block*512;
	if (  (root_entry_size < 0)
		||(root_entry_size > length)  ) {				// VL エラー
		Log.logWrite("-6:VL:root_entry_size", className, "SEVERE");
		return -6;
	}
	
	try {
		ebuf=new byte[root_entry_size];
	} catch (OutOfMemoryError ex) {
		Log.logWrite("-2:AL:root_entry_mem", className, "SEVERE");
		Log.logWrite(ex.getMessage(), className, "SEVERE");
		return -2;														// AL エラー
	}

	// File blocks sit after the 512-byte header, so chain block n is copied from byte 512+n*512,
	// and the limit passed is length-512.
	if (0 > set_mem(ebuf, re_pos, obuf, 512, re_buf, root_entry_size, length-512, 512)) {
		Log.logWrite("-6:FN:set_mem", className, "SEVERE");
		return -6;
	}

	count = list_cnt(ebuf, root_entry_size);						// 開くファイルの数の数える
	// retlong returns 0 when the header is too short, and then no stream counts as mini and all
	// are read from file blocks.
	final int cutoff = retlong(obuf, 0x38);							// これ未満はミニストリーム
	final byte[] mini_buf = mini_stream(ebuf, obuf, re_buf, length);
	final int[] mini_fat = mini_fat(obuf, re_buf, length);
	list_buf = null;
	int		k;
	for (k = 0; k < count; k++) {
	    // A fresh zeroed buffer per entry; new String(name) keeps the trailing zero bytes, and
	    // trim() below removes them.
	    byte    name[] = new byte[128];
		list_buf = list_info(ebuf, name, k);
		if (list_buf != null) {
			// Byte 66 of a 128-byte entry is its object type; the root entry's data is the mini
			// stream, already read into mini_buf.
			if (ebuf[k*128+66] == OLEOBJ_TYPE_ROOT) {continue;}	// ミニストリームの入れ物
			// Mini-stream start positions count 64-byte units in a separate space, so for them 0
			// is passed as position and only the size is checked.
			if (posbuf_check((list_buf[1] < cutoff) ? 0 : list_buf[0], list_buf[1], length) != 0) {continue;}
			fname = new String(name);
			if ("Data".compareTo(fname.trim()) == 0) {
				continue;
			} else if ("EncryptedSummary".compareTo(fname.trim()) == 0) {
				encryption = 1;
				continue;
			} else if ("EncryptedPackage".compareTo(fname.trim()) == 0) {
				encryption = 1;
				continue;
			}

			Log.logWrite("cap.mp_qbuf in count", k, className, "INFO");
			try {
				// Zero-size entries are not extracted and leave ret at its previous value.
				if (list_buf[1] > 0) {
					qbuf = get_stream(list_buf, obuf, re_buf, length, mini_buf, mini_fat, cutoff);
					// The PDF path needs setPdf to have been called, the stream's second four-byte
					// word equal to ATT_PDF, and the entry's raw name bytes matching
					// OLE_NATIVESTREAM; all other streams go to select.
					if (  (olePdf != null) && (retlong(qbuf, 4) == ATT_PDF)
						&&(Clib.memcmp(ebuf, k*128, OLE_NATIVESTREAM, 0, OLE_NATIVESTREAM.length) == 0)  ) {
						ret = native_pdf(qbuf, list_buf[1]);
					} else {
						ret = select(qbuf, list_buf[1]);
					}
					Log.logWrite("proc ret", ret, className, "INFO");
					if (ret < 0) {
						Log.logWrite("proc FN:select ret", ret, className, "INFO");
					}
					qbuf = null;
				}
			} catch (OutOfMemoryError ex) {
				Log.logWrite("AL:loop", -2, className, "SEVERE");
				Log.logWrite(ex.getMessage(), className, "SEVERE");
				return -2;										// AL エラー
			}
			Log.logWrite("cap.mp_qbuf in count", k, className, "INFO");
			// The first negative handler result stops the walk and is returned, taking priority
			// over -8.
			if (ret < 0) { break; }
		}
	}
	if  (ret < 0)  {
		return ret;
	}
    if (encryption > 0) {
		return -8;
	}
	return 6;
} 

//=============================================================================
// 位置とサイズの妥当性チェック（0:正常 1:異常）
//=============================================================================
private int posbuf_check(final int pos, final int buf, final int length)
{
    if (pos < 0) {return 1;}
    if (pos > length) {return 1;}
    // pos is a block index, so it may not exceed the number of 512-byte blocks; for length 4096
    // the largest accepted pos is 8.
    if (pos > length/512) {return 1;}    
    // A size must lie in 1..length; zero-sized entries are rejected.
    if (buf == 0) {return 1;}
    if (buf < 0) {return 1;}
    if (buf > length) {return 1;}
    return 0;  
}
//=============================================================================
private int root_strage_block(final int length)
{
	int	root_strage_block=1;
	int	i;
	// Each table block maps 128 blocks of 512 bytes, 0x10000 bytes, and each extension block lists
	// 127 table blocks. Length 100000 gives i=1, one pass makes 2 and the final increment 3; any
	// length under 0x10000 gives 2.
	i=length / 0x10000;
	if  ( i > 0 ) {
		while	(i > 0) {
			i=i-127;
			root_strage_block++;
		}
	}
	root_strage_block ++;
	return root_strage_block;
}
//=============================================================================
// 先頭ブロックとそれに続くチェーンのブロックを roobuf にコピーする
//=============================================================================
private int set_root_strage(final byte[] roobuf, final byte[] ibuf, 
									  final int root_strage_block, final int length)
{
	int		ipos=0,k;
	int		cpos;			// コピー元ブロック
	
	for (k = 0; k < root_strage_block; k++) {
		switch(k) {
			case 0 :
			    // Block 0 is copied from file offset 0, the header, whose list of table blocks
			    // starts at entry 19.
			    cpos = 0;
				try {
					// 0x44 holds the first extension block's number; 1 is added because the file
					// block after the header holds block number 0.
					ipos = 1+(int)Lim.getlong(oleMp, 0x44);
				} catch (JavaCatExceptions jlmec) {
					ipos=-1;
				}
				break;
			default :
				// The next block's number is read from the last four bytes of the current block
				// (offset +508), again plus 1.
				cpos = ipos;
			   	if (  (ipos*512+512 >= length) 
			   		||(ipos*512+512 < 0) ) {
			   		return -1;
				} else {
		            if (ipos < 0) {ipos=0;}
		                try {
							ipos = 1+(int)Lim.getlong(oleMp, ipos*512+512-4);
						} catch(JavaCatExceptions jlmec) {
							ipos=-1;
						}
				}
		break;
		}
		
	    // An end-of-chain marker or a failed read's -1 leaves high bits set even after the +1, so
	    // such a block is zero-filled rather than copied.
	    if ((cpos & 0xFF000000) != 0) {
	        Arrays.fill(roobuf, k*512, k*512+512, (byte)0);
        } else if  (  (k*512 < 0)
		            ||(k*512 >= length)) {
		    return -1;
		} else if  (  (cpos*512+512 < 0)
				     ||(cpos*512+512 >= length)  ){
		    return -1;
		} else {
			System.arraycopy(ibuf, cpos*512, roobuf, k*512, 512);
		}
	}

	return 0;
}
//=============================================================================
// 最初のブロックは19番目から、以降のブロックは127個のエントリを数える
//=============================================================================
private int sub_strage_block(final byte[] ibuf, final int root_strage_block)
{
	// Entries 19..127 of block 0 are the header's list (from byte 76); later blocks use 0..126
	// because entry 127 is the chain link that set_root_strage follows.
	int a = 19, b = 128;
	int k, i;
    int sub_strage_block=0;
	
	for (k = 0; k < root_strage_block; k++) {
		for (i = a; i < b; i ++) {
		    int tmp = retlong(ibuf, 512*k+4*i);
		    switch(tmp){
		    default :
		        // Counting stops at the first negative entry.
		        if  (tmp < 0) {
		            return sub_strage_block;
		        }
		        sub_strage_block ++;
		    }
		}
		a=0;
		b=127;
	}
	return sub_strage_block;
} 

//=============================================================================
private int set_sub_strage(final int[] sibuf, final byte[] roobuf,
										 final byte[] ibuf, final int root_strage_block, final int length)
{
	int k, i;
	int ipos=0;
	int	aa = 19, bb = 128;
    int	count=0;
	
	for (k = 0; k < root_strage_block; k++) {
		for (i = aa; i < bb; i ++) {
			// Each listed block number has its 128 entries appended at count*128 in listing order,
			// so sibuf[n] becomes the link for block n.
			ipos=retlong(roobuf, 512*k+4*i);
		    switch(ipos){
		    default :
		        // The first negative entry ends the list and counts as success.
		        if  (ipos < 0) {
		            return 0;
		        }
			    int ret = 0;
			    ret = set_sub_strage_sub(sibuf, count*128, ibuf, ipos, length);
	            if (ret < 0) {
				    return -1;
				}
	            count ++;
		    }
		}
		aa=0;
		bb=127;
	}

	return 0;
} 
//=============================================================================
private int set_sub_strage_sub(final int[] sibuf, final int count, 
										   final byte[] ibuf, final int ipos, final int length) 
{
	if (ipos < 0) {
		return -1;
	}
	for (int k = 0; k < 128; k++) {

	    // (ipos+1)*512 skips the header: the entries of block 5 start at byte 3072.
	    int tmp = (ipos+1)*512+k*4;
	    if (  (tmp < 0)
	        ||(tmp > length)
	        ||(count+k >= sibuf.length)  ) {
	        return -1;
	    }
	    try {
		    tmp = (int)Lim.getlong(oleMp, tmp);
	    } catch (JavaCatExceptions jlmec) {
	        // A failed read stores -1, which the chain walkers treat as the end of a chain.
	        tmp=-1;
	    }

		sibuf[count+k] = tmp;
	}
	return 0;
}

//=============================================================================
// ルートエントリのチェーンをたどってブロック数を数える
//=============================================================================
private int root_entry_block(final int[] sibuf, final int count, 
										   final int re_pos, final int length)
{
	int 	ipos;
	int		loop_count=0;
	int		k;
	int 	win_tmp;
    ipos = re_pos;	
	// The walk stops after 1000 blocks, on a negative link, or when the index leaves the table;
	// count/4 equals sub_strage_block*128, the entries actually filled.
	for (k = 0; (  (k < 1000) 
				 &&(ipos>=0) 
				 &&(length>=ipos) 
				 &&(sibuf.length > ipos)
				 &&(ipos*512 <= length)
				 &&(ipos < count/4)  ); k++) {
		loop_count++;
		win_tmp = ipos;
 		ipos= sibuf[ipos];
		// A block that links to itself ends the walk after being counted once.
		if (ipos == win_tmp) {
			break;
		}
	}

	return loop_count;
}

//=============================================================================
// チェーンをたどってデータを qbuf に切り出す
// 戻値	：
//		-6)	 VL エラー
//=============================================================================
private int set_mem(final byte[] qbuf, final int qpos, 
										final byte[] sibuf, final int sibuf_pos, final int[] resbuf,
										final int qbuf_length, final int sibuf_length, final int unit)
{
	int 	ipos= qpos;
	int		rest= qbuf_length;
	int		k = 0;
	int		next;
	int		block_num = sibuf_length/unit;
	
	while (rest > 0) {
		int len = Math.min(rest, unit);
		// ipos is a block index into sibuf after sibuf_pos. Each step copies one unit (512 bytes,
		// or 64 for the mini stream), so 1300 bytes in 512-byte units are copied as 512, 512 and 276.
		if (  (ipos < 0)
			||(ipos > sibuf_length)  ) {
			// A chain that ends with a negative link before rest reaches 0 arrives here and
			// returns -6, keeping the bytes already copied in qbuf.
			return -6;
		} else if (block_num < ipos) {
			return -6;
		} else if  (ipos*unit+len > sibuf_length) {
			return -6;
		}

	    try {
            System.arraycopy(sibuf, sibuf_pos+ipos*unit, qbuf, k*unit, len);
		} catch (IndexOutOfBoundsException ex) {
			// An out-of-range copy ends the walk as success: qbuf keeps what was copied and the
			// rest stays zero.
			return 0;
		}

		k++;
		rest = rest-len;

		next=resbuf[ipos];
		if (next == ipos) {
			break;
		} 
		ipos = next;
	}
	return 0;
}

//=============================================================================
// ストリームを切り出す。カットオフ未満のものはミニストリームの 64 バイト単位の
// チェーン（ミニ FAT）をたどる
//=============================================================================
private byte[] get_stream(final int[] list_buf, final byte[] obuf, final int[] re_buf, final int length,
						  final byte[] mini_buf, final int[] mini_fat, final int cutoff)
{
	// set_mem's result is ignored here, so a broken chain gives a buffer of the entry's full size
	// with zeros where nothing was copied.
	byte[] qbuf = new byte[list_buf[1]];
	// Streams smaller than cutoff are in the mini stream, in 64-byte units from offset 0 linked by
	// mini_fat; larger ones are in the file's 512-byte blocks after the header.
	if (list_buf[1] < cutoff) {
		set_mem(qbuf, list_buf[0], mini_buf, 0, mini_fat, list_buf[1], mini_buf.length, 64);
	} else {
		set_mem(qbuf, list_buf[0], obuf, 512, re_buf, list_buf[1], length-512, 512);
	}
	return qbuf;
}
//=============================================================================
// ミニストリーム: ルートエントリの開始ブロックとサイズ
//=============================================================================
private byte[] mini_stream(final byte[] ebuf, final byte[] obuf, final int[] re_buf, final int length)
{
	// Entry 0 is the root entry, whose start and size locate the mini stream; if they fail the
	// check, the empty array makes every later mini-stream copy return -6 and those streams come
	// out all zero.
	if (posbuf_check(list_pos(ebuf, 0), list_buf(ebuf, 0), length) != 0) {
		return new byte[0];
	}
	byte[] mbuf = new byte[list_buf(ebuf, 0)];
	set_mem(mbuf, list_pos(ebuf, 0), obuf, 512, re_buf, mbuf.length, length-512, 512);
	return mbuf;
}
//=============================================================================
// ミニ FAT: ヘッダ 0x3C の開始ブロックから 0x40 のブロック数
//=============================================================================
private int[] mini_fat(final byte[] obuf, final int[] re_buf, final int length)
{
	// 0x40 holds the number of mini-table blocks; each 512-byte block carries 128 links.
	int		size = retlong(obuf, 0x40)*512;
	// Sized for every 64-byte block the file can hold, so a chain never indexes past the end.
	int[]	mfat = new int[length/64];
	// If the start or size fails the check, the all-zero table is returned.
	if (posbuf_check(retlong(obuf, 0x3C), size, length) != 0) {
		return mfat;
	}
	byte[] fbuf = new byte[size];
	set_mem(fbuf, retlong(obuf, 0x3C), obuf, 512, re_buf, size, length-512, 512);
	for (int k = 0; (k < size/4) && (k < mfat.length); k++) {
		mfat[k] = retlong(fbuf, k*4);
	}
	return mfat;
}
//=============================================================================
// \001Ole10Native ストリームの PDF（サイズ 4 バイトの後に "%PDF"）を Pdf に渡す
//=============================================================================
private int native_pdf(final byte[] qbuf, final int length)
{
	// A 1000-byte stream whose first word says 5000 gives 996, so the copy stays inside qbuf; zero
	// or a negative size returns 0 without calling Pdf.
	int size = Math.min(retlong(qbuf, 0), length-4);
	if (size <= 0) {
		return 0;
	}
	byte[] pdf = Arrays.copyOfRange(qbuf, 4, 4+size);
	// The CMap directory passed to Pdf is configuration string 4 with "/CMap/" appended.
	byte[] cmap = Clib.String2Bytes(oleLibconf.get_string(4) + "/CMap/");
	return olePdf.docDump(pdf, size, olePdfctl.getPrePw(), olePdfctl.getPrePwLen(),
						  olePdfctl.getPreO(), olePdfctl.getPreOLen(), cmap);
}
//=============================================================================
private int list_cnt(final byte[] buf, final int length)
{
	int k;
	// Counts leading 128-byte entries until one whose first two name bytes are both zero; both
	// callers pass buf.length as length, so the buf.length test never stops the count, and named
	// entries after an empty one are not counted.
	for (k = 0; ( (k < length / 128) 
			   &&( (1+k*128 >= buf.length)
			   ||(buf[k*128] != 0)
			   ||(buf[k*128+1] != 0) )); k++) {
	}

	return k;
}

//=============================================================================
// エントリ名を name に読み出し、{開始位置, サイズ} を返す
//=============================================================================
private int[] list_info(final byte[] buf, final byte[] name, final int count)
{
	final int	size = 128;
	int			k;
	int[]		buf2;
	int			posi=0;
    
	Log.logWrite("list_info start", className, "INFO");

	// A separate Mp over the directory leaves oleMp pointing at the buffer it was last set to.
	Mp mp=new Mp();
	Lim.init(mp, buf, buf.length);

	buf2 = new int[2];
	try {
		// Offsets 116 and 120 of each entry hold its start block and size; a failed read returns
		// null and proc skips the entry.
		buf2[0] = (int)Lim.getlong(mp, count*size+116);
		buf2[1] = (int)Lim.getlong(mp, count*size+120);
	} catch	(JavaCatExceptions jlmec) {
		return null;
	}

   for	(k = 0; k < size; ) {
        int tmp;
        try {
        	// Names use two bytes per character; only the first of each pair is kept (k += 2), and
        	// the zero terminator is written before stopping, so "Data" becomes D, a, t, a, 0.
        	tmp = (int)Lim.getchar(mp, count*size+k );
        } catch (JavaCatExceptions jlmec) {
        	// A failed read partway through still returns start and size, with the name as far as
        	// it was read.
        	return buf2;
        }
        name[posi] = (byte)tmp;
        posi ++;
        k += 2;
        if ((tmp == 0)) {
            break;
        }
    }
	return buf2;
}
//=============================================================================
private int list_pos(final byte[] buf, final int count)
{
	// Same fields as list_info reads, but through retlong, so an entry beyond the buffer reads as
	// 0.
	return retlong(buf, count*128+116);
}
//=============================================================================
private int list_buf(final byte[] buf, final int count)
{
	return retlong(buf, count*128+120);
}
//=============================================================================
protected void out_u2u(final byte[] s, final int pos, final int length)
{
	// Reads two-byte little-endian units and turns codes below 32 into newlines; with an odd
	// length the last pair includes one byte past length.
	for	 (int i = 0; i < length; i += 2) {
		int tmp = retshort(s, pos + i);
		if ((tmp) < 32) {
			tmp = '\n';
		}
		oleMp.mp_set(tmp);
	}
}
//=============================================================================
protected void out_a2u(final byte[] s, final int pos, final int length)
{
	for  (int i = 0; (i < length)&&(pos+i < s.length); i ++) {
		byte g = s[pos + i];
		// Java bytes are signed, so bytes 0x80 to 0xFF also test below 32 and are written as
		// newlines.
		if  (g < 32) {
			g = '\n';
		}
		oleMp.mp_set(g);
	}
}
//=============================================================================
public int prop(final byte[] obuf, final int length)
{
	final int			root_strage_block;
	int			sub_strage_block, re_pos;
	int			root_entry_block,root_entry_size;
	int			count;
	byte			roobuf[];
	int			re_buf[];
	byte			ebuf[];
	byte			qbuf[];
	int			ipos,k,opos;
	byte			name[] = new byte[128];
																	// ルートストレッジの数の計算
	Lim.init(oleMp, obuf, length);									// ヘッダはこのファイルから読む
	root_strage_block = root_strage_block(length);
	
	if (  (root_strage_block <= 0) 
		|| (root_strage_block*128*4 > length)  ) {
		Log.logWrite("VL:root_strage", -6, className, "SEVERE");
		return -6;
	}

	roobuf = new byte[root_strage_block*128*4];

	if (0 > set_root_strage(roobuf, obuf, root_strage_block, length)) {
		Log.logWrite("FN:set_root_strage", -6, className, "SEVERE");
		return -6;
	}

	sub_strage_block = sub_strage_block(roobuf, root_strage_block);

	if (  (sub_strage_block <= 0) 
		|| (sub_strage_block*512 > length)  ) {
		Log.logWrite("VL:strage_block", -6, className, "SEVERE");
		return -6;
	}

	if (  (sub_strage_block > 0)
		&&(sub_strage_block*128*4 <= length)  ) {
	} else {
		Log.logWrite("VL:sub_strage", -6, className, "SEVERE");
		return -6;
	}

	re_buf=new int[sub_strage_block*128*4];

	if (0 > set_sub_strage(re_buf, roobuf, obuf, root_strage_block, length)) {
		Log.logWrite("FN:sub_strage", -6, className, "SEVERE");
		return -6;
	}

	try {
		re_pos = (int)Lim.getlong(oleMp, 0x30);
	} catch (JavaCatExceptions jlmec) {
		re_pos=-1;
	}

	if  (   (re_pos < 0)
		  ||(re_pos*512 > length)  ) {
		Log.logWrite("VL:re_pos", -6, className, "SEVERE");
		return -6;
	}

	root_entry_block = root_entry_block(re_buf, sub_strage_block*128*4, re_pos, length);
	if  (   (root_entry_block < 0)
		  ||(root_entry_block*512 > length)  ) {
		Log.logWrite("VL:root_entry_block", -6, className, "SEVERE");
		return -6;
	}
	
	root_entry_size = root_entry_block*512;
	if (  (root_entry_size < 0)
	    ||(root_entry_size > length)  ) {
		Log.logWrite("VL:root_entry_size", -6, className, "SEVERE");
		return -6;
	}
	ebuf=new byte[root_entry_size];

	if (0 > set_mem(ebuf, re_pos, obuf, 512, re_buf, root_entry_size, length-512, 512)) {
		Log.logWrite("FN:set_mem", -6, className, "SEVERE");
		return -6;
	}

	count = list_cnt(ebuf, root_entry_size);		                // 開くファイルの数の数える
	final int cutoff = retlong(obuf, 0x38);
	final byte[] mini_buf = mini_stream(ebuf, obuf, re_buf, length);
	final int[] mini_fat = mini_fat(obuf, re_buf, length);
	for (k = 0; k < count; k++) {
		ipos = list_pos(ebuf, k);			                        // スタートの場所の読み出し
		opos = list_buf(ebuf, k);			                        // サイズの読み出し
		// name is reused across entries here; Clib.strlen stops at the zero that list_info writes,
		// so bytes left from a longer earlier name are ignored.
		list_info(ebuf, name, k);                          // ネームを読む
		
		// Zero or negative sizes are skipped before any bounds check or copy.
		if (opos <= 0) {continue;}
		if (posbuf_check((opos < cutoff) ? 0 : ipos, opos, length) != 0) {continue;}
		// The name is read with one byte per character, so "\005SummaryInformation" trims to
		// "SummaryInformation".
		String fname = new String(name, 0, Clib.strlen(name)).trim();
		int kind = "SummaryInformation".equals(fname) ? OLEP_SUMMARYINFO
				 : "DocumentSummaryInformation".equals(fname) ? OLEP_DUCUMENTSUMMARYINFO : 0;
		// Every other stream is ignored; kind tells Prop which of the two layouts it is parsing.
		if (kind == 0) {continue;}
		qbuf = get_stream(new int[] {ipos, opos}, obuf, re_buf, length, mini_buf, mini_fat, cutoff); // データを切り出し
		oleProp.stream(qbuf, 0, opos, kind);
	}

	return 6;
} 

//=============================================================================
// 先頭のタグで形式を判別して各解析処理へ振り分ける
//=============================================================================
private int select(final byte[] hbuf, final int length)
{
	int mtag;
	int ret=0;
	
	// Fewer than 4 bytes cannot hold a tag; 0 is returned, which proc treats as success.
	if  (length < 4) {
		return 0;
	}
	// From here oleMp points at this stream instead of the file, for the handlers that read
	// through it.
	Lim.init(oleMp, hbuf, length);
	try {
		mtag = (int)Lim.getlong(oleMp, 0);
	} catch (JavaCatExceptions jlmec) {
		mtag=-1;
	}
	
	// Several tags route to the same handler; an unmatched tag reaches Visio only when its head
	// check returns 0.
	switch	(mtag) {
	case	0x00009030: 										// 一太郎
	case	0x0000FFFE:
	case	0x02000100:
	case	0x5F414456:
	case	0x676D7353:
	case	0x746E6F46:
		ret = oleJst.taroanal(hbuf, length);
		break;
	case	0x0068A697:										// Word95
		ret = oleDoc.word95anal(hbuf, length);
		break;
	case	0x00080809:									 	// Excel
	case	0x00100809:
		ret = oleXls.biffanal(hbuf, 0, length);
		break;
	case	0x00C0A5EC:										// Word
		ret = oleDoc.wordanal(hbuf, length);
		break;
	case	0x00C1A5EC:										// Word
		ret = oleDoc.wordanal(hbuf, length);
		break;
	case	0x00C2A5EC:										// Word
		ret = oleDoc.wordanal(hbuf, length);
		break;
	case	T_W_FOOW:										// Word
		ret = oleDoc.wordanal(hbuf, length);
		break;
	case	0x02000001:
		ret = oleAwd.proc(hbuf, length);
		break;
	case	0x03E8000F:
		ret = olePpt.proc(hbuf, 0, length);
		break;
	case	0x3:
		Lim.init(oleMp, hbuf,length);
		ret = olePpt.proc95(hbuf, 0, length, 0, 0);
		break;
	default :
		if (oleVisio.head(hbuf, length) == 0) {				// Visio (0 で一致)
			ret = oleVisio.analize(hbuf, length);
		}
		break;
	}

	// Every 16-byte boundary from 16 is also checked for an embedded Excel or PowerPoint tag; each
	// hit runs its handler from that offset and overwrites ret, so the last hit decides the
	// result.
	for	(int k = 16; k < length-4; k += 16) {
	
		try {
			mtag=(int)Lim.getlong2(hbuf, k);
		} catch (JavaCatExceptions jlmec) {
			mtag = -1;
		}

		// Excel parsing is skipped once ret is -8, and runs only when olePpt.graph returns 0 for
		// that offset.
		if	 (mtag == 0x00100809 &&  ret != -8) {
			if (olePpt.graph(hbuf, k, length-k) == 0) {
				ret = oleXls.biffanal(hbuf, k, length-k);
		    }
		} else if (mtag == 0x03E8000F) {
			ret = olePpt.proc(hbuf, k, length-k);
		}
	}

	return ret;
}

//=============================================================================
public int retshort(final byte[] ibuf, final int position)
{
	int	n2 = 0, n3 = 0;
	// Reads past the buffer return 0 rather than failing, so a short buffer yields zero-valued
	// fields.
	if (position+1 >= ibuf.length) {return 0;}
	n2 = (int)((Str.abs(ibuf[position+0])) << 0);
	n3 = (int)((Str.abs(ibuf[position+1])) << 8);
	return((int)(n2 + n3));
}
//=============================================================================
public int retlong(final byte[] ibuf, final int position)
{
	if (position+3 >= ibuf.length) {return 0;}
	// Little-endian: bytes 10 00 00 00 give 16.
	return ((int)(
            (Str.abs(ibuf[position+0])) << 0) + 
				((Str.abs(ibuf[position+1])) << 8) + 
				((Str.abs(ibuf[position+2])) << 16) + 
				((Str.abs(ibuf[position+3])) << 24)
			);
}
//=============================================================================
protected int sjis2ucs(final byte[] s, final int pos, final int length)
{
	int uc;
	int	i = 0;
	int out = 0;
	int	g = 0;

	while  (i < length) {
		int n2 = 0;
		try {
			// Bytes are read through oleMp at pos+i, so oleMp must already point at the buffer
			// holding the text.
			n2 = (int)Lim.getchar(oleMp, pos+i);
		} catch (JavaCatExceptions jlmec) {
			n2 = -1;
		}
		// A failed read gives -1 and becomes a newline; CR is dropped so CR LF yields one newline,
		// and every other control code becomes a newline.
		if ((n2) < 32 ) {
			g = n2;
			switch (g) {
				case 13: 	// CR
					i++;
					continue;
				case 9: 	// TAB
				case 10: 	// LF
				case 12: 	// FF
				case 26:
					uc = '\n';
					break;
				default:
					uc = '\n';
					break;
			}
		} else if (  ((n2) < 129) 
				   ||(  ((n2) > 0xA0) 
				      &&((n2) < 0xE0)  )) {
			g = (n2);
			uc = oleCcc.sjis2ucs(g);
		} else {
			i++;
			int n3 = 0;
			try {
				n3 = (int)Lim.getchar(oleMp, pos+i);
			} catch (JavaCatExceptions jlmec) {
				n3 = -1;
			}
			g = ((n2) << 8)|(n3);
			uc = oleCcc.sjis2ucs(g);
		}

		oleMp.mp_set(uc);
	
		out ++;
		i += 1;
	}

	// Counts characters written: a two-byte pair counts once and a dropped CR not at all.
	return out;
} 
}

/*
 * Adds PDF codes on top of InterMpdf: single-bit element and object flags, font subtype bits, two
 * scan flags, a decryption flag, stream decode labels and font encoding numbers. The element,
 * object and subtype flags use separate bit ranges, so all of them can be OR-ed into one int and
 * tested with &.
 */
package jp.co.fentero.javacat.Include2;

//PDF関連
public interface InterPdf extends InterMpdf{
	
	//Pdfファイルのタイプ
	public final static int PDF_TYPE_NONE     			= 0x00000000;
	/**
	 * Each element flag is a single bit from bit 0 to bit 11. For example, HEAD | OBJ | ENDOBJ
	 * gives 0x0D, and (mask & PDF_TYPE_OBJ) != 0 tests one flag; PDF_TYPE_NONE sets no bit.
	 */
	public final static int PDF_TYPE_HEAD     			= 0x00000001;
	public final static int PDF_TYPE_COMMENT  			= 0x00000002;
	public final static int PDF_TYPE_OBJ      			= 0x00000004;
	public final static int PDF_TYPE_ENDOBJ   			= 0x00000008;
	public final static int PDF_TYPE_DBLA     			= 0x00000010;
	public final static int PDF_TYPE_DBLAEND  			= 0x00000020;
	public final static int PDF_TYPE_STREAM   			= 0x00000040;
	public final static int PDF_TYPE_ENDSTREAM			= 0x00000080;
	public final static int PDF_TYPE_STARTXREF			= 0x00000100;
	public final static int PDF_TYPE_XREF     			= 0x00000200;
	public final static int PDF_TYPE_TRAILER  			= 0x00000400;
	public final static int PDF_TYPE_EOF        		= 0x00000800;           //eofまで見つかっているかどうか
	
	/**
	 * Object kinds use bits 16 to 18, clear of the element bits.
	 */
	public final static int PDF_TYPE_CATALOG            = 0x00010000;           //catalog obj
	public final static int PDF_TYPE_PAGES              = 0x00020000;           //pages obj
	public final static int PDF_TYPE_PAGE               = 0x00040000;           //page obj
	
	//sub_type
	public final static int PDF_SUBTYPE_TYPE1         	= 0x01000000;
	/**
	 * Subtypes use bits 24 to 28; PDF_SUBTYPE_TYPE0, 0x10000000, is still positive as an int.
	 */
	public final static int PDF_SUBTYPE_MMTYPE1       	= 0x02000000;
	public final static int PDF_SUBTYPE_TYPE3         	= 0x04000000;
	public final static int PDF_SUBTYPE_TRUETYPE      	= 0x08000000;
	public final static int PDF_SUBTYPE_TYPE0         	= 0x10000000;
	
	// 数値はGet_Nextで選別するため注意
    public final static int FLAG_COUNT    				= 0;
    public final static int FLAG_COPY     				= 1;

    //trailerのflg用
	public final static int NO_DECRYPTION  				= 0;
	
	// EFLAG_のストリーム用ラベル
	public static final int FLATE_DECODE  				= 0x000010;
	/**
	 * The decode labels occupy bits 4 to 7, the same bits as PDF_TYPE_DBLA through
	 * PDF_TYPE_ENDSTREAM, so a decode mask and an element mask must be kept in separate ints.
	 */
	public static final int ASCII85_DECODE 				= 0x0020;
	public static final int DCT_DECODE					= 0x0040;
	public static final int LZW_DECODE					= 0x0080;
	
	// SubtypeSXwriterで参照
	public static final int FONT_MACROMAN	= 0;   	//フォント名macroman
	/**
	 * Encodings are 0 and 1, then 10 to 15; no constant here uses 2 to 9.
	 */
	public static final int FONT_WINANSI	= 1;   	//フォント名WinAnsi
	public static final int FONT_CID			= 10;	//フォント名CID
	public static final int FONT_SJIS			= 11;  	//フォント名SJIS
	public static final int FONT_UCS			= 12;  	//フォント名UCS2
	public static final int FONT_EUC			= 13;	
	public static final int FONT_JIS			= 14;  	//フォント名JIS
	public static final int FONT_UMEKOMI    	= 15;   // CDirect対応
}

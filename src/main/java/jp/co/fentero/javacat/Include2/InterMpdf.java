/*
 * Gathers the numeric codes, sizes and paths for PDF processing: object kinds, CMap and font
 * types, Flate decoder limits, log level slots, token kinds, stream kinds, encryption filters and
 * text-output settings. Within each group the codes are distinct small ints, so they can serve as
 * switch labels, although a few values repeat under a second name. As compile-time constants they
 * are copied into each class that uses them, and those classes must be recompiled after any
 * change.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

public interface InterMpdf extends InterCommon{
    public static final int BUFFER_SIZE = 1024;
    /* object types (the values of Types.O_*) */
    public static final int DHKPDF_OBJECT_BOOLEAN 		= 0;
    public static final int DHKPDF_OBJECT_INTEGER 		= 1;
    public static final int DHKPDF_OBJECT_REAL 			= 2;
    public static final int DHKPDF_OBJECT_STRING 		= 3;
    public static final int DHKPDF_OBJECT_NAME 			= 4;
    public static final int DHKPDF_OBJECT_ARRAY 		= 5;
    public static final int DHKPDF_OBJECT_DICTIONARY 	= 6;
    public static final int DHKPDF_OBJECT_STREAM 		= 7;
    public static final int DHKPDF_OBJECT_NULL 			= 8;
    public static final int DHKPDF_OBJECT_INDIRECT 		= 9;
    /**
     * No constant uses 10, so the object kind values run from 0 to 9 and then 11.
     */
    public static final int DHKPDF_OBJECT_COMMAND 		= 11;
    /**-------------CMap関係--------------------*/
    public static final int Dhkpdf_convert_8bit 				= 0;	
    public static final int Dhkpdf_convert_type0_identity 		= 1;	
    public static final int Dhkpdf_convert_type0 				= 2;	
    public static final int Dhkpdf_convert_16bit_identity 		= 3;	
    
    //フォントのタイプ
	public final static int FONT_HANDLER_UNKNOWN				= -1;
	/**
	 * Unknown is -1, below every real type number, and 1 to 4 name the font kinds.
	 */
	public final static int FONT_HANDLER_TYPE1					= 1;	// Type1,MMType1
	public final static int FONT_HANDLER_TRUETYPE				= 2;
	public final static int FONT_HANDLER_TYPE3					= 3;	// Type3
	public final static int FONT_HANDLER_TYPE0					= 4;	// Type0
	
    /* type of cmap */
    public final static int DHKPDF_CMAP_CID 				= 0;        //CMapがcidタイプの場合（frsize=2)
    public final static int DHKPDF_CMAP_SUB_RANGE 			= 1;        //CMapがsub_rangeタイプの場合（frsize=1)

    /* Filter */
    //フィルター関連定数
    public final static int DHKPDF_FLATE_MAX_HUFFMAN_SIZE 		= 15;         //ハフマンコードの最大bit数
    /**
     * These match the DEFLATE limits: code lengths of at most 15 bits, 19 code-length codes, 288
     * literal/length codes and 30 distance codes. Arrays sized from them hold one entry per code.
     */
    public final static int DHKPDF_FLATE_MAX_CODELEN_CODE_CNT 	= 19;        //符号長コード数の最大値
    public final static int DHKPDF_FLATE_MAX_LITERAL_CODE_CNT 	= 288;        //リテラル・長さコード数の最大値
    public final static int DHKPDF_FLATE_MAX_DISTANCE_CODE_CNT 	= 30;        //距離コード数の最大値

    /**
     * 65536 is 2^16 bytes.
     */
    public final static int DHKPDF_SWINDOW_BUFFER_SIZE 			= 65536;      //swindow_bufferサイズ

    public final static int DHKPDF_BITSTREAM_BUFSIZE 	= 32;
    public final static int DHKPDF_BITSTREAM_INPSIZE 	= 8;
    public final static int DHKPDF_RBITSTREAM_BUFSIZE 	= 32;
    public final static int DHKPDF_RBITSTREAM_INPSIZE 	= 8;

    public final static int DHKPDF_BUFFER_SIZE 			= 1024;
    /**
     * 4095 is 0xFFF, the largest value 12 bits can hold.
     */
    public final static int DHKPDF_MAX_VALUE 			= 4095;   // 12bitの最大値
    /**
     * As Java ints, both 0xffffffff literals hold -1, so comparisons with them are signed.
     */
    public final static int DHKPDF_MAX_CODE 			= 0xffffffff;   // codeの最大値
    public final static int MAX_VALUE 					= 0xffffffff;   // codeの最大値

    //log の時　error info によって配列要素を分けている
    public final static int Dhkpdf_N_Error 				= 0;
    /**
     * Slots 0 to 5 run Error, Warn, Info and then three Debug levels, so each one indexes a
     * six-element array.
     */
    public final static int Dhkpdf_N_Warn 				= 1;
    public final static int Dhkpdf_N_Info 				= 2;
    public final static int Dhkpdf_N_Debug1 			= 3;
    public final static int Dhkpdf_N_Debug2 			= 4;
    public final static int Dhkpdf_N_Debug3 			= 5;
    
    //dhkpdf_get_cmapname_cid/sub
    public static final int DHKPDF_CMAP_TOKEN_UNSET 	= 0;
    public static final int DHKPDF_CMAP_TOKEN_INTEGER 	= 1;
    public static final int DHKPDF_CMAP_TOKEN_NAME 		= 2;
    public static final int DHKPDF_CMAP_TOKEN_HEX 		= 3;
    public static final int DHKPDF_CMAP_TOKEN_STRING 	= 4;
    public static final int DHKPDF_CMAP_TOKEN_COMMAND 	= 5;
    public static final int DHKPDF_CMAP_TOKEN_COMMENT 	= 6;
    
    
	// Streamの終了パラメータ
	public static final int DHKPDF_STREAM_EOF 		= -1;
    /**
     * DHKPDF_STREAM_EOF and STREAM_EOF both equal -1, so neither can clash with a byte value
     * returned in the range 0 to 255.
     */
    public static final int Dhkpdf_Stream_File 		= 0;
    public static final int Dhkpdf_Stream_Memory 	= 1;

    //DhkpdfStream用
    public static final int STREAM_EOF 				= -1;

    //DhkpdfCommon用
    public static final String DHKPDF_LOG_FILE_NAME 		= "./dhklib/tmp/pdfcat.log";
    
    /**
     * Both paths are relative, so they resolve against the process working directory, not the
     * class path.
     */
    public final static String DHKPDF_CMAP_DEFAULT_PATH 	= "./dhklib/CMap/";

    public static final int DHKPDF_ENCRYPTION_FILTER_TYPE_NONE 		= 0;
    public static final int DHKPDF_ENCRYPTION_FILTER_TYPE_RC4 		= 1;
    public static final int DHKPDF_ENCRYPTION_FILTER_TYPE_AESV2 	= 2;
    public static final int DHKPDF_ENCRYPTION_FILTER_TYPE_AESV3 	= 3;
    
	/* Dhkpdf_TextOutbuf用 */
    /* dhkpdftxtoutbuf */
    public final static int TXTBUFFER_BUFFER_SIZE 	= 1024;     /* bufferサイズ */
    /**
     * TEXTSTATE_STACKSIZE and DHKPDF_TEXTSTATE_STACKSIZE are both 30; changing only one makes them
     * disagree.
     */
    public static final int TEXTSTATE_STACKSIZE 	= 30;    
    public static final int OUTPUT_MODE_NO_LAYOUT 	= 1;     /* 文字位置情報出力モード（NO_LAYOUT）[mpdf.conf]          */
    public static final int OUTPUT_MODE_LAYOUT 		= 2;     /* 文字位置情報出力モード（LAYOUT）[mpdf.conf]             */
    public static final int GLYPHLIST_BUFFER_SIZE 	= 1024;  /* glyphlistサイズ */
    public static final int NOLAYOUT_GLYPHLIST_SIZE = 20;
    
    public final static double DHKPDF_MULTIPLE_INSTANCE_RATIO 			= 0.01;
    public final static double DHKPDF_LINE_SEPERATION_RATIO 			= 0.25;

    
    public final static double DHKPDF_LAYOUT_SPACE_SEPARATING_RATIO 	= 0.3;
    public final static double DHKPDF_NOLAYOUT_SPACE_SEPARATING_RATIO 	= 0.4;
    public final static int DHKPDF_TEXTSTATE_STACKSIZE 					= 30;
    
    /**
     * 0x3000 is the Unicode ideographic space, U+3000.
     */
    public static final int ZENKAKU_BLANK = (int)0x3000;    //全角スペース
    
    public final static int DHKPDF_ERR_NOT_SUPPRTED = 702;
    /**
     * Three check kinds, 0 to 2, with 0 meaning unknown.
     */
    public final static int DHKPDF_ENCCHECK_UNKNOWN = 0;
    public final static int DHKPDF_ENCCHECK_DOCOPEN = 1;
    public final static int DHKPDF_ENCCHECK_EFOPEN  = 2; 
    
}

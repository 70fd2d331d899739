/*
 * Int constants for document processing: option bits for a flags word, document type and
 * character-code numbers, buffer sizes, return codes and property numbers. Each option flag is a
 * single bit, so several can be combined with OR in one int. Type numbers are plain values that
 * are compared by equality. Error codes are zero or negative. The interface extends
 * InterCommonDhktfVista, so archive, mail and package constants are also reachable through it.
 */
package jp.co.fentero.javacommon.InterFace;

public interface InterCommonDhktf extends InterCommonDhktfVista
{
	//CHECKSTYLE:OFF
	public static final		int				FLAG_PROPERTY				=  (  1  <<  0  );

	/**
	 * No flag here uses bits 2 or 3; FLAG_XML starts at bit 4, value 16. FLAG_XML |
	 * FLAG_TRIM_NEWLINE gives 16 + 512 = 528, and (flags & FLAG_XML) != 0 tests for a single bit.
	 */
	public static final		int				FLAG_CUSTOM_PROPERTY        =  (  1  <<  1  );
	public static final		int				FLAG_XML					=  (  1  <<  4  );
	public static final		int				FLAG_HTML					=  (  1  <<  5  );
	public static final		int				FLAG_DETECT_TYPE			=  (  1  <<  6  );
	public static final		int				FLAG_HTML_ENABLE			=  (  1  <<  7  );
	public static final		int				FLAG_ASSUME_TEXT			=  (  1  <<  8  );
	public static final		int				FLAG_TRIM_NEWLINE			=  (  1  <<  9  );
	public static final		int				FLAG_EXTRACT_FF				=  (  1  << 10  );
	public static final		int				FLAG_HTML_FLAG				=  (  1  << 11  );
	public static final		int				FLAG_WIN31J_FLAG			=  (  1  << 12  );
	public static final		int				FLAG_RETURN_DETECTTYPE      =  (  1  << 13  );
	public static final		int				FLAG_RETURN_MAXTEXTOVER		=  (  1  << 14  );
	/**
	 * Has the same value, 4096 (bit 12), as FLAG_WIN31J_FLAG, so a mask holding either one also
	 * tests true for the other.
	 */
	public static final		int				FLAG_WIN31J_CONVERT_FLAG	=  (  1  << 12  );
	/**
	 * Bit 15, value 32768, which is also the value of FLAG_QUICK_SAVED below.
	 */
	public static final		int				FLAG_WIN31J_STRICT_FLAG		=  (  1  << 15  );
	public static final		int				FLAG_NO_PASSWORD_EXIT_FLAG	=  (  1  << 16  );	//0x00010000=65536
	public static final		int				FLAG_DELIMITATIONBLANK_FLAG	=  (  1  << 17  );	//0x00020000 = 131072

	/**
	 * Plain switch values, 1 and 0.
	 */
	public static final		int				ON							=           1   ;
	public static final		int				OFF							=           0   ;
	public static final		int				DOC_WRITE_ON				=           1   ;
	public static final		int				DOC_WRITE_OFF				=           0   ;

	//
	//	Document type ......
	//
	public static final		int				DHK_TYPE_NO					=           0   ;
	public static final		int				DHK_TYPE_SJIS				=           1   ;
	public static final		int				DHK_TYPE_EUC				=           2   ;
	public static final		int				DHK_TYPE_JIS				=           3   ;
	public static final		int				DHK_TYPE_UCS2				=           4   ;
	public static final		int				DHK_TYPE_UTF8				=           5   ;
	public static final		int				DHK_TYPE_MS					=           6   ;
	public static final		int				DHK_TYPE_OAS				=           7   ;
	public static final		int				DHK_TYPE_JST				=           8   ;
	public static final		int				DHK_TYPE_LTS				=           9   ;
	public static final		int				DHK_TYPE_PDF				=          10   ;
	public static final		int				DHK_TYPE_JST6				=          11   ;
	public static final		int				DHK_TYPE_RTF				=          12   ;
	public static final		int				DHK_TYPE_NO_DETECT			=          13   ;
	public static final		int				DHK_TYPE_XML				=          14   ;
	public static final		int				DHK_TYPE_HTML				=          15   ;
	public static final		int				DHK_TYPE_SGML				=          16   ;
	public static final		int				DHK_TYPE_AS_SJIS			=          17   ;
	public static final		int				DHK_TYPE_AS_EUC				=          18   ;
	public static final		int				DHK_TYPE_AS_JIS				=          19   ;
	public static final		int				DHK_TYPE_AS_UCS2			=          20   ;
	public static final		int				DHK_TYPE_AS_UTF8			=          21   ;
	public static final		int				DHK_TYPE_DOCUWORKS			=          22   ;
	public static final		int				DHK_TYPE_LOTUS123			=          23   ;
	public static final		int				DHK_TYPE_FREELANCE			=          24   ;
	public static final		int				DHK_TYPE_HANAKO				=          25   ;
	/**
	 * Document type numbers run from 0 to 25, then resume at 32 to 34 for the NO_DETECT markup
	 * variants.
	 */
	public static final		int				DHK_TYPE_NO_DETECT_HTML		=          32   ;
	public static final		int				DHK_TYPE_NO_DETECT_XML		=          33   ;
	public static final		int				DHK_TYPE_NO_DETECT_SGML		=          34   ;

	//
	//	Code type ......
	//
	public static final		int				DHK_CODE_TYPE_UCS2			=           0   ;
	/**
	 * SJIS, EUC, JIS and UTF8 each take one bit (1, 2, 4, 8), while UCS2 is 0, so UCS2 cannot be
	 * found by a bit test. These fields hide the same-named ones in InterCommonDhktfVista. The
	 * values are equal, but a name reached through this interface resolves to these.
	 */
	public static final		int				DHK_CODE_TYPE_SJIS			=           1   ;
	public static final		int				DHK_CODE_TYPE_EUC			=           2   ;
	public static final		int				DHK_CODE_TYPE_JIS			=           4   ;
	public static final		int				DHK_CODE_TYPE_UTF8			=           8   ;

	public static final		int				DHK_BUFSIZE					=        1000   ;

	public static final		int				FLAG_QUICK_SAVED			=    32768      ;

	/**
	 * 1281 and the 2311 to 2320 group lie outside the 0 to 34 type range, next to the 1536 to 2309
	 * codes in InterCommonDhktfVista.
	 */
	public static final		int				DHK_TYPE_PDF_ATTERR			=        1281   ;

	public static final		int				DHK_TYPE_ODT				=        2311   ;
	public static final		int				DHK_TYPE_ODP				=        2312   ;
	public static final		int				DHK_TYPE_ODS				=        2313   ;
	public static final		int				DHK_TYPE_ODSG				=        2320   ;

	/**
	 * 1048576 is 1 << 20.
	 */
	public static final		int				DHK_MPQSIZE					=     1048576   ;

	public static final		int				LC_NUM						=           1   ;
	public static final		int				LC_STR						=           2   ;


	//
	//	System error ......
	//
	public static final		int				DHK_OK						=           0   ;
	/**
	 * All error codes are negative. The shift forms evaluate to -1, -2 and, for DHK_MS_PASSWD, -8,
	 * so the codes run from -1 to -8 and then jump to -10, -21 and -24.
	 */
	public static final		int				DHK_SYS_ERR		       	    =  (  0  - ( 1 << 0 ) );
	public static final		int				DHK_MEM_ERR		       	    =  (  0  - ( 1 << 1 ) );
	public static final		int				DHK_FILE_ERR		       	=          -3   ;
	public static final		int				DHK_ARG_ERR		       		=          -4   ;
	public static final		int				DHK_LIMIT_OVER				=          -5   ;

	//
	//	Format error ......
	//
	public static final		int				DHK_FMT_ERR					=          -6   ;
	public static final		int				DHK_PDF_PASSWD				=          -7   ;
	public static final		int				DHK_MS_PASSWD		      	=  (  0  - ( 1 << 3 ) );

	public static final		int				DHK_OP_PASSWD		      	=         -10   ;

	public static final		int				DHK_MS_IRM					=         -21   ;
	public static final		int				DHK_PDF_UNKNOWN_PROTECTED	=         -24   ;

	//
	//	プロパティ番号
	//
	public static final		int				MAX_FILE_SIZE				=           1   ;
	public static final		int				MAX_BUF_SIZE		      	=           2   ;
	public static final		int				LOG_FILE		      	    =	        3   ;
	public static final		int				DIRECTORY					=	        4   ;

	public static final		int				HTML_HEAD		      		=           5   ;
	public static final		int				HTML_FOOT		      		=           6   ;
	public static final		int				XML_HEAD		      		=           7   ;
	public static final		int				XML_FOOT		      		=           8   ;

	public static final		int				MAX_TEXT_SIZE		      	=           9   ;
	public static final		int				XDW_PATH		      		=          10   ;

	public static final		int				MAX_EXTRACT_SIZE			=          11   ;
	public static final		int				OFFICE_EXTRACT_CONTROL		=          12   ;
	/**
	 * Equals 13, one above the highest property number, 12. An array of this size can be indexed
	 * directly by property numbers 1 to 12, leaving slot 0 unused.
	 */
	public static final		int				PROP_NUM					=(OFFICE_EXTRACT_CONTROL+1)   ;

	//CHECKSTYLE:ON

}

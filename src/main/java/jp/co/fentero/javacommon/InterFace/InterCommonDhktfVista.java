/*
 * Root of the constant chain under InterCommonDhktf. It declares type numbers for archives, mail,
 * mailboxes and zip-based packages, the entry names found inside packages, character-code bits and
 * file suffixes. The type numbers sit in blocks of 256: for example, 1536 is 0x600 and 1792 is
 * 0x700, so value / 256 tells the blocks apart.
 */
package jp.co.fentero.javacommon.InterFace;

public interface InterCommonDhktfVista
{
		//
		//	Archive type ......
		//
		public static final		int				DHK_TYPE_TAR				=        1536   ;
		public static final		int				DHK_TYPE_PKZIP				=        1537   ;
		public static final		int				DHK_TYPE_GNUZIP				=        1538   ;
		public static final		int				DHK_TYPE_LZH				=        1539   ;
		public static final		int				DHK_TYPE_LZHSFX				=        1540   ;
		public static final		int				DHK_TYPE_RAR				=        1541   ;
		public static final		int				DHK_TYPE_BZIP2				=        1542   ;

		//
		//	Mail type ......
		//
		public static final		int				DHK_TYPE_EML		        =        1792   ;
		public static final		int				DHK_TYPE_EML_HEADER			=        1793   ;
		public static final		int				DHK_TYPE_EML_BODY			=        1794   ;

		//
		//	Mailbox type ......
		//
		public static final		int				DHK_TYPE_MCPX_DBX			=        2049   ;
		public static final		int				DHK_TYPE_MCPX_DSEP			=        2050   ;
		public static final		int				DHK_TYPE_MCPX_MBOX			=        2052   ;
		public static final		int				DHK_TYPE_MCPX_PST			=        2054   ;

		//
		//	Office Open XML / XPS type ......
		//
		public static final		int				DHK_TYPE_DOCX		    	=        2305   ;
		public static final		int				DHK_TYPE_XLSX	       		=        2306   ;
		public static final		int				DHK_TYPE_PPTX				=        2307   ;
		public static final		int				DHK_TYPE_XPS				=        2308   ;
		public static final		int				DHK_TYPE_XLSB				=        2309   ;

	//
	//	Entry names in the package ......
	//
	public static final 	String			DHK_TYPE_PRE_DOCX			=		"word/document.xml"							;
	public static final 	String			DHK_TYPE_PRE_XLSX			=		"xl/workbook.xml"							;
	public static final 	String			DHK_TYPE_PRE_PPTX_A			=		"ppt/slides/slide"							;
	public static final 	String			DHK_TYPE_PRE_PPTX_B			=		"ppt/notesSlides/notesSlide"				;
	public static final 	String			DHK_TYPE_PRE_XPS			=		".fpage"									;

	public static final 	String			DHK_TYPE_PRE_XLSB			=		"xl/workbook.bin"							;

	/**
	 * Same values as the code types in InterCommonDhktf, plus two more single bits, 16 and 32.
	 */
	public static final		int				DHK_CODE_TYPE_UCS2			=	  0	  ;
	public static final		int				DHK_CODE_TYPE_SJIS			=	  1	  ;
	public static final		int				DHK_CODE_TYPE_EUC			=	  2	  ;
	public static final		int				DHK_CODE_TYPE_JIS			=	  4	  ;
	public static final		int				DHK_CODE_TYPE_UTF8			=	  8	  ;
	public static final		int				DHK_CODE_TYPE_UCSR			=	 16	  ;

	public static final		int				DHK_CODE_TYPE_DUCS			=	 32	  ;

	public static final		String 			PPTX_SLIDES_TEXT			=   "ppt/slides/slide";
	
	/**
	 * "ppt/slides/slide" has 16 characters, so this value is 15, the index of its last character;
	 * the string equals DHK_TYPE_PRE_PPTX_A.
	 */
	public static final		int				PPTX_SLIDES_TEXT_LEN		=	(PPTX_SLIDES_TEXT.length())-1	;

	public static final		String 			PPTX_NOTES_TEXT				= "ppt/notesSlides/notesSlide";

	/**
	 * "ppt/notesSlides/notesSlide" has 26 characters, so this value is 25; the string equals
	 * DHK_TYPE_PRE_PPTX_B.
	 */
	public static final		int				PPTX_NOTES_TEXT_LEN			=	(PPTX_NOTES_TEXT.length())-1	;


	public static final		int				CONTENT		= 0	;
	public static final		int				ELEMENT		= 1	;

	/**
	 * Gathers the six entry names in declaration order, from index 0 (DHK_TYPE_PRE_DOCX) to index
	 * 5 (DHK_TYPE_PRE_XLSB).
	 */
	public static final		String			OUT_FILE_NAMES[]	=
	     { DHK_TYPE_PRE_DOCX, DHK_TYPE_PRE_XLSX, DHK_TYPE_PRE_PPTX_A, DHK_TYPE_PRE_PPTX_B, DHK_TYPE_PRE_XPS, DHK_TYPE_PRE_XLSB };

	/**
	 * Eight suffixes, written in lowercase with their leading dot.
	 */
	public static final		String 			INNER_ZIP_FILES[]	=
	     { ".docx", ".docm", ".xlsx", ".xlsm", ".pptx", ".pptm", ".xlsb", ".xps" };


	public static final		int				GET_NODE_TYPE				=        3   ;


	public static final		String			XML							=       ".xml";

}

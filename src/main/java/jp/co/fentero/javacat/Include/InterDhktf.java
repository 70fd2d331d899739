/*
 * Collects the fixed strings and numbers that implementing classes need. These are error texts
 * grouped by operation and prefixed with that operation's label, standard Java system property
 * keys, a properties file name, and configuration keys ending in '='. Most keys have a BASIC_
 * default with the same suffix beside them, such as STR_MAX_FILE_SIZE and BASIC_MAX_FILE_SIZE.
 * Every member is a compile-time constant, so its value is copied into each class that uses it,
 * and changing one means recompiling those classes.
 */
package jp.co.fentero.javacat.Include;

public interface InterDhktf extends InterCommon {
	
	/*
	 * エラーメッセージ文字列
	 */
	public static final String OPEN  			= "open: ";
	/**
	 * OPEN ends with ': ' while this string and the next begin with ' : '. They therefore read as
	 * a leading label and trailing texts placed around some other value.
	 */
	public static final String NO_SUCH_FILE_OR_DIRECTORY = " : No such file or directory";
	public static final String FILE_READ_SIZE_ERROR = " : File read size error";
	public static final String OPEN_LOG			= "Dhktf open MAX_FILE_SIZE over";

	//DhktfCommon.java用
	public static final String JAVA_CLASS_PATH  = "java.class.path";
	/**
	 * Both are standard Java system property keys. System.getProperty with the first returns the
	 * class path; with the second it returns the character that separates the class path entries,
	 * ':' on Unix-like systems and ';' on Windows.
	 */
	public static final String PATH_SEPARATOR 	= "path.separator";

	public static final String JAVACAT_PROPERTIES = "javacat.properties";
	
	
	/* メッセージテーブル */
	public static final String DHKTF_INIT_ERROR0 	= "init: init already called";
	/**
	 * Each message group follows one pattern: a numeric suffix counting up from 0 within the
	 * operation, and text starting with that operation's label. A new message takes the next free
	 * number in its group.
	 */
	public static final String DHKTF_INIT_ERROR1 	= "init: doccat.conf read error";
	public static final String DHKTF_INIT_ERROR2 	= "init: system init error";
	public static final String DHKTF_INIT_ERROR3 	= "init: license file read error";
	
	public static final String DHKTF_OPEN_ERROR0 	= "open: init not called";
	public static final String DHKTF_OPEN_ERROR1 	= "open: Malloc error";
	public static final String DHKTF_OPEN_ERROR2 	= "open: qb malloc error";
	public static final String DHKTF_OPEN_ERROR3 	= "open: argument error";
	public static final String DHKTF_OPEN_ERROR4 	= "open: limit over";
	public static final String DHKTF_OPEN_ERROR5 	= "open: internal buf alloc error";
	
	public static final String DHKTF_DETECT_ERROR0 	= "detect_type: init not called";
	public static final String DHKTF_DETECT_ERROR1 	= "detect_type: error fildes";
	public static final String DHKTF_DETECT_ERROR2 	= "detect_type: malloc error";
	public static final String DHKTF_DETECT_ERROR3 	= "detect_type: file I/O error";
	public static final String DHKTF_DETECT_ERROR4 	= "detect_type: format error(extract)";
	public static final String DHKTF_DETECT_ERROR5 	= "detect_type: pdf password need";
	public static final String DHKTF_DETECT_ERROR6 	= "detect_type: ms password protected";
	public static final String DHKTF_DETECT_ERROR7 	= "detect_type: unknown error";
	public static final String DHKTF_DETECT_ERROR8 	= "detect_type: xdw license error";
	
	public static final String DHKTF_READ_ERROR0 	= "read_text: Dhktf2_init not called";
	public static final String DHKTF_READ_ERROR1 	= "read_text: error fildes";
	public static final String DHKTF_READ_ERROR2 	= "read_text: malloc error";
	public static final String DHKTF_READ_ERROR3 	= "read_text: file I/O error";
	public static final String DHKTF_READ_ERROR4 	= "read_text: format error(extract)";
	public static final String DHKTF_READ_ERROR5 	= "read_text: any error";
	public static final String DHKTF_READ_ERROR6 	= "read_text: xdw license error";
	
	public static final String DHKTF_CLOSE_ERROR0 	= "close: init not called";
	public static final String DHKTF_CLOSE_ERROR1 	= "close: error fildes";
	
	public static final String DHKTF_END_ERROR0 	= "end: init not called";
	public static final String DHKTF_END_ERROR1 	= "end: Still Opened";
	
	public static final String DHKTF_CONTENT_ERROR0	= "check_content_type: content type read error";
	public static final String DHKTF_CONTENT_ERROR1	= "check_content_type: Malloc error";
	
	//設定値
	public static final String STR_MAX_FILE_SIZE 	= "MAX_FILE_SIZE=";
	/**
	 * 41943040 is 40 × 1048576, so the default file size limit is 40 MiB, forty times the buffer
	 * default below.
	 */
	public static final int BASIC_MAX_FILE_SIZE 	= 41943040;
	
	public static final String STR_MAX_BUF_SIZE 	= "MAX_BUF_SIZE=";
	/**
	 * 1048576 is 2^20 bytes, 1 MiB.
	 */
	public static final int BASIC_MAX_BUF_SIZE 		= 1048576;
	/* ログファイル設定 */
	public static final String STR_LOG_FILE 		= "LOG_FILE=";
	public static final String BASIC_LOG_FILE     	= "";

	public static final String STR_DIRECTORY 		= "DIRECTORY=";
	public static final String BASIC_DIRECTORY 		= "";
	
	public static final String STR_HTML_HEAD     = "HTML_HEAD=";
	/**
	 * Each HTML and XML default holds one %s, so it needs a formatter such as String.format with
	 * exactly one argument; 'html/%s.head' with 'x' gives 'html/x.head'.
	 */
	public static final String BASIC_HTML_HEAD   = "html/%s.head";
	
	public static final String STR_HTML_FOOT     = "HTML_FOOT=";
	public static final String BASIC_HTML_FOOT   = "html/%s.foot";
	
	public static final String STR_XML_HEAD     	= "XML_HEAD=";
	public static final String BASIC_XML_HEAD   	= "xml/%s.head";
	
	public static final String STR_XML_FOOT     	= "XML_FOOT=";
	public static final String BASIC_XML_FOOT   	= "xml/%s.foot";
	
	/**
	 * Unlike most keys above, MAX_TEXT_SIZE= and XDW_PATH= have no BASIC_ default here.
	 */
	public static final String STR_MAX_TEXT_SIZE   = "MAX_TEXT_SIZE=";
	
	public static final String STR_XDW_PATH		    = "XDW_PATH=";

}

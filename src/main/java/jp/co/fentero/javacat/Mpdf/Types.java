/*
 * Integer codes shared across the package for parsed object kinds, cross-reference entry states,
 * tokenizer token kinds, status results and stream sources, plus default path strings. ToUnicode
 * compares CMap tokens against the T_ values and Differences elements against the O_ values.
 */
package jp.co.fentero.javacat.Mpdf;

class Types{
    /**
     * Kinds of parsed objects, read from an object's type field.
     */
    public static final int O_Boolean = 0;
    public static final int O_Integer = 1;
    public static final int O_Real = 2;
    public static final int O_String = 3;
    public static final int O_Name = 4;
    public static final int O_Array = 5;
    public static final int O_Dictionary = 6;
    public static final int O_Stream = 7;
    public static final int O_Null = 8;
    public static final int O_Indirect = 9;
    public static final int O_Unknown = 10;
    public static final int O_Command = 11;


    // xref entry status
    public static final int R_Free = 1;
    public static final int R_In_Use = 2;
    public static final int R_Compressed = 3;

    /**
     * Kinds of tokens from the CMap tokenizer; T_Unset is zero.
     */
    public static final int T_Unset = 0;
    public static final int T_Integer = 1;
    public static final int T_Name = 2; 
    public static final int T_Hex = 3; 
    public static final int T_String = 4;
    public static final int T_Command = 5;
    public static final int T_Comment = 6;
    
    /**
     * Zero is success and each negative value a distinct failure.
     */
    public static final int DHK_OK = 0;
    public static final int DHK_SYS_ERR = -1;
    public static final int DHK_MEM_ERR = -2;
    public static final int DHK_FILE_ERR = -3;
    public static final int DHK_ARG_ERR = -4;
    public static final int DHK_LIMIT_OVER = -5;
    public static final int DHK_FMT_ERR = -6;
    public static final int DHK_PDF_PASSWD = -7;
    public static final int DHK_MS_PASSWD = -8;
    
    /**
     * Marker returned at the end of a stream.
     */
    public static final int DHKPDF_STREAM_EOF = -1;

    /**
     * Whether a stream reads from a file or from memory.
     */
    public static final int S_FILE = 0;
    public static final int S_MEMORY = 1;
    
    /**
     * The CMap directory paths end with a slash so a file name can be appended directly.
     */
    public static final String DHKPDF_CMAP_DEFAULT_PATH0 = new String("/usr/local/lib/dhklib/CMap/");
    public static final String DHKPDF_CMAP_DEFAULT_PATH1 = new String("c:/acmesoft/dhklib/CMap/");
    public static final String DHKPDF_LOG_FILE_NAME = new String("/tmp/pdfcat.log");
}

/*
 * Gathers constants for compound-file (OLE) handling: a signature byte array, special sector id
 * values, directory entry type codes and sizes, fixed stream names in byte and String form,
 * several numeric tags, and property-set type tags and property ids. The interface extends both
 * InterCommon and InterPpt, so implementing classes receive those constants too. Ints written in
 * hex above 0x7fffffff are stored as negative numbers, and property ids repeat across the two
 * property-set groups.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

//Ole用
public interface InterOle extends InterCommon,InterPpt{
    /**
     * Bytes above 127 must be written as negative values with a cast because Java byte is signed.
     * The array has ten elements, and the last two are zero.
     */
    public static final byte[] OLE_SIG_STR = { (byte)-48, (byte)-49, 17, (byte)-32, (byte)-95, (byte)-79, 26, (byte)-31,0,0 };
    public final static byte OLE_GET_PROPERTY        = 0;
    public final static byte OLE_GET_TEXT            = 1;

    /**
     * As Java ints these four hold -1, -2, -3 and -4. A signed id equal to any of them would throw
     * if used directly as an array index.
     */
    public static final int OLE_FREE_ENTRY           = 0xffffffff;
    public static final int OLE_END_OF_CHAIN         = 0xfffffffe;
    public static final int OLE_FAT_SEC              = 0xfffffffd;
    public static final int OLE_DIF_SEC              = 0xfffffffc;

    /*--dir_type--*/
    public static final byte OLEOBJ_TYPE_UNNOWN      = 0;
    /**
     * Type codes 0, 1, 2 and 5; no constant here uses 3 or 4.
     */
    public static final byte OLEOBJ_TYPE_STRAGE      = 1;
    public static final byte OLEOBJ_TYPE_STREAM      = 2;   
    public static final byte OLEOBJ_TYPE_ROOT        = 5;

    public static final int OLE_HEADER_LEN       =  0x0200;
    public static final int MAX_ENTRYNAME        =  0x40;
    public static final int OLE_SECID_LEN        =  4;
    /**
     * 128 bytes per directory entry means four entries fill 512 bytes, the OLE_HEADER_LEN value of
     * 0x0200.
     */
    public static final int OLE_ONEDIR_LEN       =  128;
    
    /**
     * 128 ids of OLE_SECID_LEN (4 bytes each) take 128 × 4 = 512 bytes, the same size as
     * OLE_HEADER_LEN.
     */
    public static final int ENTRYNUM_PER_SEC     =  128;
    
    /**
     * Kept as raw byte arrays rather than Strings, so using them involves no character decoding.
     * Every byte, including each zero, is part of the value.
     */
    public final static byte[] OLE_NATIVESTREAM = { 1,0,79,0,108,0,101,0,49,0,48,0,78,0,97,0,116,0,105,0,118,0,101,0 };
    public final static byte[] OLE_ENCRYPTNAME1 = { 69,00,110,00,99,00,114,00,121,00,112,00,116,00,105,00,111,00, 110,00,73,00,110,00,102,00,111,00};
    public final static byte[] OLE_ENCRYPTNAME2 = { 69,00,110,00,99,00,114,00,121,00,112,00,116,00,101,00,100,00, 80,00,97,00,99,00,107,00,97,00,103,00,101,00};
    public final static byte[] OLE_ENCRYPTNAME3 = { 69,00,110,00,99,00,114,00,121,00,112,00,116,00,101,00,100,00, 83,00,117,00,109,00,109,00,97,00,114,00,121,00};

    public static final int TARO_V7         = 0x02000100;
    public static final int TARO_V7_2       = 0x0000fffe;
    public static final int TARO_V8         = 0x746e6f46;
    public static final int TARO_V8_2       = 0x5f414456;
    public static final int TARO_V9         = 0x00009030;
    public static final int TARO_V10        = 0x676d7353;

    /**
     * TARO_ATT, TARO_ATT2 and T_ANO_WORD all equal 0x02000001. A switch therefore cannot use two
     * of them as case labels, and a match on one is a match on all.
     */
    public static final int TARO_ATT        = 0x02000001;
    public static final int TARO_ATT2       = 0x02000001;
    
    /**
     * T_W97, T_W98 and T_WNAZO differ only in their top byte (0xC0, 0xC1, 0xC2), and T_W_FOOW
     * shares their low 16 bits, 0xA5EC.
     */
    public static final int T_W95          =  0x68A697;
    public static final int T_W97          =  0xC0A5EC;
    public static final int T_W98          =  0xC1A5EC;
    public static final int T_WNAZO        =  0xC2A5EC;
    public static final int T_W_FOOW       =  0x0101A5EC;
    
    public static final int T_X95         =  0x80809;
    public static final int T_X97         =  0x100809;
    
    public static final int T_P97          =  0x03E8000F;
    public static final int T_P95          =  3;


    public static final int SOLID_WORKS    = 0xFFFE;
    
    public static final int T_ANO_WORD    = 0x02000001;    

    public static final int ATT_PDF        = 0x46445025;
    
    /*--PPTX--*/
    public static final int PROP_NUM       = 3;
    public static final int MAX_PROP_NUM   = 20;
    public static final int MAX_PROP_BUF   = 200;
    
    /**
     * Byte selectors 1 and 2 tell the two property-set kinds apart.
     */
    public final static byte OLEP_SUMMARYINFO           = 0x01;
    public final static byte OLEP_DUCUMENTSUMMARYINFO   = 0x02;
    
    /**
     * Plain String names, unlike the byte-array names above; matching is exact and case-sensitive.
     */
    public final static String DATA                       = "Data";
    public final static String ENCRYPTED_SUMMARY          = "EncryptedSummary";
    public final static String ENCRYPTED_PACKAGE          = "EncryptedPackage";

    //MSによる型定義 summaryinfoのタイプ
    public final static int OLEP_VT_EMPTY                 = 0x0000;
    /**
     * Property type tags by value. No constant here has 0x0009, 0x000c, 0x000d or 0x000f, so a tag
     * with one of those values matches none of them.
     */
    public final static int OLEP_VT_NULL                  = 0x0001;
    public final static int OLEP_VT_I2                    = 0x0002;
    public final static int OLEP_VT_I4                    = 0x0003;
    public final static int OLEP_VT_R4                    = 0x0004;
    public final static int OLEP_VT_R8                    = 0x0005;
    public final static int OLEP_VT_CY                    = 0x0006;
    public final static int OLEP_VT_DATE                  = 0x0007;
    public final static int OLEP_VT_BSTR                  = 0x0008;
    public final static int OLEP_VT_ERROR                 = 0x000a;
    public final static int OLEP_VT_BOOL                  = 0x000b;
    public final static int OLEP_VT_DECIMAL               = 0x000e;
    public final static int OLEP_VT_I1                    = 0x0010;
    public final static int OLEP_VT_UI1                   = 0x0011;
    public final static int OLEP_VT_UI2                   = 0x0012;
    public final static int OLEP_VT_UI4                   = 0x0013;
    public final static int OLEP_VT_I8                    = 0x0014;
    public final static int OLEP_VT_UI8                   = 0x0015;
    public final static int OLEP_VT_INT                   = 0x0016;
    public final static int OLEP_VT_UINT                  = 0x0017;
    public final static int OLEP_VT_LPSTR                 = 0x001e;
    public final static int OLEP_VT_LPWSTR                = 0x001f;
    public final static int OLEP_VT_FILETIME              = 0x0040;
    public final static int OLEP_VT_BLOB                  = 0x0041;
    public final static int OLEP_VT_STREAM                = 0x0042;
    public final static int OLEP_VT_STORAGE               = 0x0043;
    public final static int OLEP_VT_CF                    = 0x0047;

    //identifier
    public static final int OLEP_CODEPAGE                 =      0x00000001; //property
    //SummaryInformation側インタフェース
    public static final int OLEP_TITLE                    =      0x00000002; // property
    public static final int OLEP_SUBJECT                  =      0x00000003; // property
    public static final int OLEP_AUTHOR                   =      0x00000004; // property
    public static final int OLEP_KEYWORD                  =      0x00000005; // property
    public static final int OLEP_COMMENTS                 =      0x00000006; // property
    public static final int OLEP_TEMPLATE                 =      0x00000007; // property
    public static final int OLEP_LASTAUTHOR               =      0x00000008; // property
    public static final int OLEP_REVNUMBER                =      0x00000009; // property
    public static final int OLEP_EDITTIME                 =      0x0000000a; // property
    public static final int OLEP_LASTPRINTED              =      0x0000000b;
    public static final int OLEP_CREATEDTM                =      0x0000000c;
    public static final int OLEP_LASTSAVEDTM              =      0x0000000d;
    public static final int OLEP_PAGECOUNT                =      0x0000000e;
    public static final int OLEP_WORDCOUNT                =      0x0000000f;
    public static final int OLEP_CHARCOUNT                =      0x00000010;
    public static final int OLEP_THUMBNAIL                =      0x00000011;
    public static final int OLEP_APPNAME                  =      0x00000012;
    public static final int OLEP_DOC_SECURITY             =      0x00000013;
    //DocumentSummaryinformation側インターフェース
    public static final int OLEP_CATEGORY                 =      0x00000002;
    /**
     * These ids reuse numbers from the SummaryInformation group: OLEP_CATEGORY equals OLEP_TITLE
     * (2), OLEP_FORM equals OLEP_SUBJECT (3), OLEP_MANAGER equals OLEP_PAGECOUNT (0x0e), and
     * OLEP_COMPANY equals OLEP_WORDCOUNT (0x0f). An id alone therefore names a property only once
     * it is known which set it came from.
     */
    public static final int OLEP_FORM                     =      0x00000003;
    public static final int OLEP_MANAGER                  =      0x0000000e;
    public static final int OLEP_COMPANY                  =      0x0000000f;
}

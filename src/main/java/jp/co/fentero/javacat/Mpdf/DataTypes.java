package jp.co.fentero.javacat.Mpdf;

/**
 * PDFでは ASCLL 形式、バイナリ形式の両方で情報を保存することが出来ます。つまり文字、数値を保存することが出来ます。
 */
public class DataTypes {

    /**
     * PDF Object type Boolean
     */
    protected static final int O_Boolean = 0;
    /**
     * PDF Object type Integer
     */
    protected static final int O_Integer = 1;
    /**
     * PDF Object type Real
     */
    protected static final int O_Real = 2;
    /**
     * PDF Object type String
     */
    protected static final int O_String = 3;

    /**
     * PDF Object type Name
     */
    protected static final int O_Name = 4;
     /**
     * PDF Object type Array
     */
    protected static final int O_Array = 5;
    /**
     * PDF Object type Dictionary
     */
    protected static final int O_Dictionary = 6;
    /**
     * PDF Object type stream
     */
    protected static final int O_Stream = 7;
    /**
     * PDF Object type NUll
     */
    protected static final int O_Null = 8;
    /**
     * PDF Object type Indirect
     */
    protected static final int O_Indirect = 9;
    /**
     * PDF Object type Unknown
     */
    protected static final int O_Unknown = 10;
    /**
     * PDF Object type command
     */
    protected static final int O_Command = 11;

    /**
     * The R_* constants carry the same values as the Reference_* constants. Keep the two sets
     * equal if either one changes.
     */
    public static final int Reference_Free = 0;
    public static final int Reference_In_Use = 1;
    public static final int Reference_Compressed = 2;

    public static final int R_Free = 0;
    public static final int R_In_Use = 1;
    public static final int R_Compressed = 2;

}

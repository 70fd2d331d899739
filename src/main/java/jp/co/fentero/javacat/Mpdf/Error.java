package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

/**
 * Class Error は、深刻度に準じたエラーメッセージを組み立てます。
 *
 */
public class Error implements InterMpdf {
    /**
     * Error Message
     */
    public static final int ERROR_TYPE_ERROR = 1;
    /**
     * Warning Message
     */
    public static final int ERROR_TYPE_WARNING = 2;
    /**
     * Info Message
     */
    public static final int ERROR_TYPE_INFO = 3;
    /**
     * Debug Message
     */
    public static final int ERROR_TYPE_DEBUG1 = 4;
    /**  debug message
     *  Debug2 Message
     */
    public static final int ERROR_TYPE_DEBUG2 = 5;
    /**
     * Debug3 Message
     */
    public static final int ERROR_TYPE_DEBUG3 = 6;

    private static String className = "Error";


    /**
     * type is used directly as an index here, so it must be 0 to 5. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] ERROR_STRINGS = {
        new String("Error"),
        new String("Warning"),
        new String("Info"),
        new String("Debug1"),
        new String("Debug2"),
        new String("Debug3")

    };

    //
    // *** メソッド用引数説明 ***
    //
    // 1．エラーレベル
    // 2．pdf オブジェクトの番号 (-1 を渡すと省略される)
    // 3．エラーメッセージ
    // 4．引数１
    // 5．引数２
    // 6．引数３
    // 7．引数４
    // 8．引数５
    //

   /**
    * error
    * @param type
    * @param object_nr
    * @param msg
    * @return ret
    */
    public static final int error(int   type, int   object_nr, String msg ) {

        int ret = 0;
        String str = ERROR_STRINGS[type];
        StringBuffer stringBuffer = new StringBuffer()   ;
        stringBuffer.append(str);

        // A negative object number leaves out the parentheses. For example, type 0, object 12 and
        // msg "x" give "Error(12): x", while object -1 gives "Error: x".
        if (object_nr >= 0) {
            stringBuffer.append("(");
            stringBuffer.append(object_nr);
            stringBuffer.append(")");
        }
        stringBuffer.append(": ");
        stringBuffer.append(msg);

        // The message is built, but 0 is always returned.
        return ret;
    }


    /**
     * error
     * @param type
     * @param object_nr
     * @param msg
     * @param arg1
     * @return ret
     */
    public static final int error(int   type, int   object_nr, String msg, int arg1) {
        int ret = 0;
        return ret;
    }


    /**
     * error
     * @param type
     * @param object_nr
     * @param msg
     * @param arg1
     * @param arg2
     * @return ret
     */
    public static final int error(int   type, int   object_nr, String msg, int arg1, int arg2) {
        int ret = 0;
        return ret;
    }


    /**
     * error
     * @param type
     * @param object_nr
     * @param msg
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @return ret
     */
    public static final int error(int type, int object_nr, String  msg, int arg1, byte[] arg2, byte[] arg3, int arg4, int arg5){
        int ret = 0;
        return ret;
    }


    /**
     * error
     * @param type
     * @param object_nr
     * @param msg
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @return ret
     */
    public static final int error(int type, int object_nr, String  msg, int arg1, int arg2, byte[] arg3, int arg4, int arg5){
        int ret = 0;
        return ret;
    }

}

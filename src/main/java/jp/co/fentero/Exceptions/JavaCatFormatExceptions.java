package jp.co.fentero.Exceptions;

/**
 * JavaCatの形式判定例外
 */
public class JavaCatFormatExceptions extends JavaCatExceptions {
	 /**
	  * 形式判定例外オブジェクトを生成する。
	  * @param str 例外メッセージ
	  */
    public JavaCatFormatExceptions(String str) {
        // Only the message is passed up; this class adds no state of its own.
        super(str);
    }

	 /**
	  * 形式判定例外オブジェクトを生成する。
	  * @param str 例外メッセージ
	  * @param errNo エラー番号
	  */
    public JavaCatFormatExceptions(String str, int errNo) {
        // The error number goes to the parent unchanged; no other state is added here.
        super(str, errNo);
    }
}

package jp.co.fentero.Exceptions;

/**
 * JavaCatの容量制限例外
 */
public class JavaCatLimitOverExceptions extends JavaCatExceptions {
	 /**
	  * 容量制限例外オブジェクトを生成する。
	  * @param str 例外メッセージ
	  */
    public JavaCatLimitOverExceptions(String str) {
        // Only the message is passed up; this class adds no state of its own.
        super(str);
    }

	 /**
	  * 容量制限例外オブジェクトを生成する。
	  * @param str 例外メッセージ
	  * @param errNo エラー番号
	  */
    public JavaCatLimitOverExceptions(String str, int errNo) {
        // The error number goes to the parent unchanged; no other state is added here.
        super(str, errNo);
    }
}

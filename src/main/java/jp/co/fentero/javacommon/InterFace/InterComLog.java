/*
 * Log constants: seven class names listed for the debug log format, and LOG_MAX_SIZE of
 * 100,000,000.
 */
package jp.co.fentero.javacommon.InterFace;

public interface InterComLog extends InterBasicCommon {

	//	DebugLogフォーマットに変更するクラス(Common系)
	public static	final String []		COMMON_FORMAT_DEBUG_CLASSES =
	{ "Common",
	  "ComLog",
	  "ComGetopt",
	  "ComString",
	  "ComZip",
	  "ComBinPrint",
	  "ComSaxHandler"
	};

	/* 内部で共通に使う定数をセット */
    public static final     int             LOG_MAX_SIZE    =  100000000;
}
